/*
 * Shared Locale constants for US English and Swiss German.
 */
package ch.zalridex.android.util;

import java.util.Locale;

public class Locales {

    public static final Locale englishUs = new Locale("en", "US");
    public static final Locale germanSwiss = new Locale("de", "CH");

}
