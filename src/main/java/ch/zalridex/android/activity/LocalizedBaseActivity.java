package ch.zalridex.android.activity;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Base of the screens that follow the app's chosen language; the localization library's activity
 * applies the stored locale to the screen.
 */
public abstract class LocalizedBaseActivity extends LocalizationActivity {
}
