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

import com.b.a.a.k_2;
import com.crashlytics.android.Crashlytics;
import com.facebook.a.g;
import com.facebook.m;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.util.Arrays;
import java.util.Locale;

public class ZalridexApp extends MultiDexApplication {

    private static ZalridexApp instance;

    public ZalridexApp() {
        instance = this;
    }

    private k_2 jobManager;
    private FirebaseAnalytics analytics;
    private final com.akexorcist.localizationactivity.a.d_2 localeDelegate =
            new com.akexorcist.localizationactivity.a.d_2(this);

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(localeDelegate.b(context));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        localeDelegate.a(this);
    }

    @Override
    public Context getApplicationContext() {
        return localeDelegate.c(super.getApplicationContext());
    }

    @Override
    public void onCreate() {
        com.akexorcist.localizationactivity.a.a_2.a(Locale.getDefault());
        super.onCreate();
        if (!com.e.a.a_2.a((Context) this)) {
            com.e.a.a_2.a(this);
            Fabric.with(this, new Crashlytics());
            m.a(getApplicationContext());
            g.a(this);
            Intercom.initialize(this, Credentials.IntercomCredentials.getIntercomKey(), Credentials.IntercomCredentials.getIntercomId());
            this.initJobManager();
            this.initServices();
        }
    }

    private void initJobManager() {
        com.b.a.a.c.a_2.a_3 builder = new com.b.a.a.c.a_2.a_3(this);
        builder.c(1).b(3).d(3).a(120);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.a(com.b.a.a.j.a_2.a(this, MyJobService.class), true);
        } else if (com.google.android.gms.common.c_2.a().a(this) == 0) {
            builder.a(com.b.a.a.j.c_2.a(this, MyGcmJobService.class), true);
        }

        this.jobManager = new k_2(builder.a());
    }

    private void initServices() {
        this.initAnalytics();
        ViewUtils.init2(this.getResources().getDisplayMetrics());
        this.initFonts();
    }

    private void initAnalytics() {
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    private void initFonts() {
        com.d.a.c_2.a((new com.d.a.b_2.a_2()).a(0, Typeface.createFromAsset(this.getAssets(), FontPaths.getLightFontPath())).a(1, Typeface.createFromAsset(this.getAssets(), FontPaths.getMediumFontPath())).a());
    }

    public static ZalridexApp getInstance() {
        return instance;
    }

    public k_2 getJobManager() {
        if (this.jobManager == null) {
            this.initJobManager();
        }

        return this.jobManager;
    }

    public FirebaseAnalytics getAnalytics() {
        return this.analytics;
    }

    public static void requestConfig(f.d_2<VersionInfo> callback) {
        ApiClient.getInstance().getService().getVersionInfo("Android").a(callback);
    }

    public void onReady() {
    }

    private boolean pendingShortcut = false;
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
