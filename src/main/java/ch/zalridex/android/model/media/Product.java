/*
 * Concrete product type that carries only the id and name it inherits.
 */
package ch.zalridex.android.model.media;

public class Product extends BaseProduct {}
