// Stand-in for the akexorcist localization-activity library (not served to this build): an
// AppCompatActivity whose resources use the stored language; when the stored language changes
// while the activity is in the background, it is recreated on return.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.core.LocalizationUtility;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {

    private Locale createdLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalizationUtility.applyLocalizationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdLanguage = LanguageSetting.getLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (createdLanguage != null && !createdLanguage.equals(LanguageSetting.getLanguage(this))) {
            createdLanguage = LanguageSetting.getLanguage(this);
            recreate();
        }
    }
}
