// Stand-in for the akexorcist localization-activity library (not served to this build): makes the
// application's contexts use the stored language (the application context keeps its identity).
package com.akexorcist.localizationactivity.core;

import android.app.Application;
import android.content.Context;

public class LocalizationApplicationDelegate {

    private final Application application;

    public LocalizationApplicationDelegate(Application application) {
        this.application = application;
    }

    public Context attachBaseContext(Context context) {
        return LocalizationUtility.applyLocalizationContext(context);
    }

    public void onConfigurationChanged(Context context) {
        LocalizationUtility.applyLocale(context);
    }

    /** Brings the application context's resources to the stored language and returns that same context. */
    public Context getApplicationContext(Context applicationContext) {
        if (!LanguageSetting.getLanguage(applicationContext).equals(
                applicationContext.getResources().getConfiguration().getLocales().get(0))) {
            LocalizationUtility.applyLocale(applicationContext);
        }
        return applicationContext;
    }
}
