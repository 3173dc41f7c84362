// Stand-in for the akexorcist localization-activity library (not served to this build): keeps the
// app's chosen language in SharedPreferences, with a default for when none was chosen.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguageSetting {

    private static final String PREFERENCE_LANGUAGE = "pref_language";
    private static final String KEY_LANGUAGE = "key_language";

    private static Locale defaultLanguage = Locale.getDefault();

    public static void setDefaultLanguage(Locale locale) {
        defaultLanguage = locale;
    }

    public static void setLanguage(Context context, Locale locale) {
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    /** The stored language, or the default language when none is stored. */
    public static Locale getLanguage(Context context) {
        String tag = preferences(context).getString(KEY_LANGUAGE, null);
        return tag == null ? defaultLanguage : Locale.forLanguageTag(tag);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_LANGUAGE, Context.MODE_PRIVATE);
    }
}
