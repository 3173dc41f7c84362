// Stand-in for the akexorcist localization-activity library (not served to this build): wraps a
// Context so that its resources use the stored language.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationUtility {

    public static Context applyLocalizationContext(Context baseContext) {
        Locale locale = LanguageSetting.getLanguage(baseContext);
        Configuration configuration = new Configuration(baseContext.getResources().getConfiguration());
        if (locale.equals(configuration.getLocales().get(0))) {
            return baseContext;
        }
        configuration.setLocale(locale);
        return baseContext.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Locale locale = LanguageSetting.getLanguage(context);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        Locale.setDefault(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
