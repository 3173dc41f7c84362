/*
 * Holds one shared default value, the Integer 1.
 */
package ch.zalridex.android;

public final class Constants {

    public static final Integer DEFAULT_VALUE = 1;
}
