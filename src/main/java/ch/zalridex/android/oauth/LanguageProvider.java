package ch.zalridex.android.oauth;

import java.util.Locale;

/**
 * The language in which the external app's pages are shown. DEFAULT follows the device language.
 */
public enum LanguageProvider {
    DEFAULT;

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
