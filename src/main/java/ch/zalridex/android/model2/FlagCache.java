/*
 * Process-wide map from strings to Boolean flags; getFlags returns the live map so callers can
 * fill it, and getFlag returns null for unknown keys.
 */
package ch.zalridex.android.model2;

import java.util.HashMap;

public class FlagCache {
    private static final HashMap<String, Boolean> flags = new HashMap<>();

    public static HashMap<String, Boolean> getFlags() {
        return flags;
    }

    public static Boolean getFlag(String value) {
        return flags.get(value);
    }
}
