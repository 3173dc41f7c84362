/*
 * Sets up localization, crash reporting, social login, messaging, background jobs, analytics,
 * fonts and launcher shortcuts when the process starts. The constructor stores the instance in a
 * static field, so code such as ItemCache can reach the application without a Context.
 * attachBaseContext, onConfigurationChanged and getApplicationContext all go through a
 * LocalizationApplicationDelegate so the stored language applies. onCreate skips all setup in
 * LeakCanary's analyzer process. The class also keeps a one-shot pending-shortcut flag.
 */
package ch.zalridex.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.job.util.MyGcmJobService;
import ch.zalridex.android.job.util.MyJobService;
import ch.zalridex.android.model2.VersionInfo;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.ViewUtils;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration.Builder;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norbsoft.typefacehelper.TypefaceCollection;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.util.Arrays;
import java.util.Locale;

public class ZalridexApp extends MultiDexApplication {

    private static ZalridexApp instance;

    public ZalridexApp() {
        // Assigned during construction, before onCreate, so getInstance returns this object once
        // the framework has created the application.
        instance = this;
    }

    private JobManager jobManager;
    private FirebaseAnalytics analytics;
    private final LocalizationApplicationDelegate localeDelegate =
            new LocalizationApplicationDelegate(this);

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(localeDelegate.attachBaseContext(context));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        localeDelegate.onConfigurationChanged(this);
    }

    @Override
    public Context getApplicationContext() {
        return localeDelegate.getApplicationContext(super.getApplicationContext());
    }

    @Override
    public void onCreate() {
        // The default language is set from the device locale before super.onCreate.
        LanguageSetting.setDefaultLanguage(Locale.getDefault());
        super.onCreate();
        // The SDKs, job manager and services are set up only outside LeakCanary's separate
        // analyzer process.
        if (!LeakCanary.isInAnalyzerProcess((Context) this)) {
            LeakCanary.install(this);
            Fabric.with(this, new Crashlytics());
            // Receives the delegate-wrapped context from the getApplicationContext override.
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            Intercom.initialize(this, Credentials.IntercomCredentials.getIntercomKey(), Credentials.IntercomCredentials.getIntercomId());
            this.initJobManager();
            this.initServices();
        }
    }

    private void initJobManager() {
        Builder builder = new Builder(this);
        // Runs between one and three consumer threads and keeps idle consumers alive for 120
        // seconds. The load factor of 3 adds consumers as pending jobs grow per consumer.
        builder.minConsumerCount(1).maxConsumerCount(3).loadFactor(3).consumerKeepAlive(120);
        // API 21 and above use the framework JobScheduler. Older devices use GCM only when Play
        // Services reports success (0); otherwise no scheduler is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class), true);
        } else if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
            builder.scheduler(GcmJobSchedulerService.createSchedulerFor(this, MyGcmJobService.class), true);
        }

        this.jobManager = new JobManager(builder.build());
    }

    private void initServices() {
        this.initAnalytics();
        ViewUtils.init(this.getResources().getDisplayMetrics());
        this.initFonts();
        // Dynamic shortcuts need API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) this.addShortcuts();
    }

    private void initAnalytics() {
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    private void initFonts() {
        TypefaceHelper.init((new TypefaceCollection.Builder()).set(0, Typeface.createFromAsset(this.getAssets(), FontPaths.getLightFontPath())).set(1, Typeface.createFromAsset(this.getAssets(), FontPaths.getMediumFontPath())).create());
    }

    public static ZalridexApp getInstance() {
        return instance;
    }

    public JobManager getJobManager() {
        // Builds the manager on demand when onCreate skipped setup, as it does in the analyzer
        // process.
        if (this.jobManager == null) {
            this.initJobManager();
        }

        return this.jobManager;
    }

    public FirebaseAnalytics getAnalytics() {
        return this.analytics;
    }

    public static void requestConfig(retrofit2.Callback<VersionInfo> callback) {
        // Requests version info for the "Android" platform. The result arrives on the supplied
        // callback, not as a return value.
        ApiClient.getInstance().getService().getVersion("Android").enqueue(callback);
    }

    public void onReady() {
    }

    private boolean pendingShortcut = false;
    /**
     * Replaces all dynamic shortcuts with a single one that opens TabsActivity with the action
     * "action_sell_item". ShortcutManager exists only from API 25, so callers must check the API
     * level as initServices does.
     */
    public void addShortcuts() {
        ShortcutManager shortcutManager = (ShortcutManager)this.getSystemService(ShortcutManager.class);
        Intent intent = new Intent(this, TabsActivity.class);
        intent.setAction("action_sell_item");
        ShortcutInfo[] shortcuts = new ShortcutInfo[]{(new ShortcutInfo.Builder(this, "verkaufen")).setShortLabel(this.getString(R.string.create_first_offer)).setLongLabel(this.getString(R.string.create_first_offer)).setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_ic_plus_24dp)).setIntent(intent).build()};
        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcuts));
    }

    @TargetApi(25)
    public void removeShortcuts() {
        this.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
    }

    /**
     * Returns true at most once for each setPendingShortcut(true), clearing the flag as it reads
     * it.
     */
    public boolean consumePendingShortcut() {
        boolean consumed = false;
        if(pendingShortcut) {
            pendingShortcut = false;
            consumed = true;
        }
        return consumed;
    }

    public void setPendingShortcut(boolean pending) {
        pendingShortcut = pending;
    }
}
