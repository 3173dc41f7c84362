/*
 * Push payloads are fed straight into the Firebase messaging service, and the tests check the
 * notifications that result, their content intents and the screens those intents open. push builds
 * the message data from alternating key and value strings. opens and assertOpens read the intents
 * saved in a notification's PendingIntent, where the last intent is the screen on top. Other tests
 * cover push settings that suppress notifications, opening a trade notification, registering a
 * refreshed token only for a logged-in user, job service registration and the published sell
 * shortcut. Settings and the Firebase token are reset at the end of their tests because they
 * persist beyond a single test.
 */
package ch.zalridex.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;

import ch.zalridex.android.activity.FreeGiftActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.RatingsActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.device.DeviceIdentifier;
import ch.zalridex.android.job.util.MyGcmJobService;
import ch.zalridex.android.job.util.MyJobService;
import ch.zalridex.android.service.firebase.ZalridexFirebaseId;
import ch.zalridex.android.service.firebase.ZalridexFirebaseMessaging;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.backend.BackendServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /**
     * The application context serves the notification manager, preferences, package manager and
     * shortcut lookups.
     */
    private final Context app = ZalridexApp.getInstance();

    /** Delivers a push as Firebase would: to the created messaging service's onMessageReceived. */
    private static void push(String... keyValues) {
        Bundle extras = new Bundle();
        // Arguments pair up as key then value; for example ("type", "1", "tradeID", "201") gives
        // type=1 and tradeID=201. An odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) extras.putString(keyValues[i], keyValues[i + 1]);
        // Each call creates a new service instance and runs its onCreate before the message is
        // delivered.
        Robolectric.setupService(ZalridexFirebaseMessaging.class).onMessageReceived(new RemoteMessage(extras));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The intents the notification posted under the id opens (the last is the screen on top). */
    private List<Intent> opens(int id) {
        Notification notification = notifications().getNotification(id);
        // The null check gives a clear failure when no notification was posted under that id.
        assertNotNull("notification " + id, notification);
        return Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
    }

    private static void assertOpens(List<Intent> intents, Class<? extends Activity> screen, String key, long id) {
        Intent top = intents.get(intents.size() - 1);
        assertEquals(screen.getName(), top.getComponent().getClassName());
        // Extras carry the "ch.zalridex.android.extra_" prefix. The default of -1 makes a missing
        // extra fail; with a null key only the component is checked.
        if (key != null) assertEquals(id, top.getLongExtra("ch.zalridex.android.extra_" + key, -1));
    }

    @Test
    public void eachPushTypeShowsItsNotificationThatOpensItsScreen() {
        push("type", "0", "title", "Sold", "body", "Homo faber was sold", "tradeID", "202");
        push("type", "1", "title", "Sent", "body", "on its way", "tradeID", "201");
        push("type", "2", "title", "Received", "body", "rate the seller");
        push("type", "3", "title", "Address", "body", "changed", "tradeID", "203");
        push("type", "4", "title", "Cheaper", "body", "price cut", "articleID", "7");
        push("type", "5", "title", "Proposal", "body", "new price", "offerID", "114");
        push("type", "6", "title", "Gift", "body", "a free gift");
        push("type", "0", "title", "Sold", "body", "no trade id");  // harmless mistake: dropped
        push("receiver", "intercom_sdk", "title", "Intercom", "body", "a reply");  // to Intercom, not shown here

        // Seven notifications come from types 0 to 6; the type-0 push without a trade id and the
        // Intercom push add none.
        assertEquals(7, notifications().getAllNotifications().size());
        // The Intercom push is only logged, under its own tag.
        assertEquals(1, ShadowLog.getLogsForTag("Intercom").size());
        assertEquals("Sold", notifications().getNotification(645).extras.getString(Notification.EXTRA_TITLE));
        assertOpens(opens(645), TabsActivity.class, "trade_id", 202);
        assertOpens(opens(649), TabsActivity.class, "trade_id", 201);
        assertOpens(opens(646), RatingsActivity.class, null, 0);
        // The ratings notification puts the tabs screen beneath the ratings screen in its intent
        // stack.
        assertEquals(TabsActivity.class.getName(), opens(646).get(0).getComponent().getClassName());
        assertOpens(opens(648), TabsActivity.class, "trade_id", 203);
        assertOpens(opens(647), OffersForArticleActivity.class, "article_id", 7);
        assertOpens(opens(651), TabsActivity.class, "offer_id", 114);
        assertOpens(opens(652), FreeGiftActivity.class, null, 0);
    }

    private void setAllPushSettings(boolean on) {
        // The master switch and every per-type setting are changed together.
        AppPreferences.PushSettings.setPushEnabled(app, on);
        AppPreferences.PushSettings.setSentEnabled(app, on);
        AppPreferences.PushSettings.setReceptionEnabled(app, on);
        AppPreferences.PushSettings.setAddressChangeEnabled(app, on);
        AppPreferences.PushSettings.setPriceReductionEnabled(app, on);
        AppPreferences.PushSettings.setProposalEnabled(app, on);
        AppPreferences.PushSettings.setFreeGiftEnabled(app, on);
    }

    @Test
    public void pushWithItsSettingOffShowsNothing() {
        setAllPushSettings(false);
        try {
            // Types 0 to 7 are sent, each with every id extra, so no push is dropped for a missing
            // id; only the settings suppress them.
            for (int type = 0; type <= 7; type++) {
                push("type", String.valueOf(type), "title", "t", "body", "b", "tradeID", "202", "articleID", "7", "offerID", "114");
            }
            assertEquals(0, notifications().getAllNotifications().size());

            AppPreferences.PushSettings.setSentEnabled(app, true);
            // With the master switch still off, turning on only the sent setting lets the type-1
            // push through.
            push("type", "1", "title", "Sent", "body", "on its way", "tradeID", "201");
            assertEquals(1, notifications().getAllNotifications().size());
        } finally {
            setAllPushSettings(true);  // the preferences object is cached statically across tests
        }
    }

    @Test
    public void openingATradePushShowsTheTradeAndRemovesTheNotification() {
        login();
        push("type", "0", "title", "Sold", "body", "Homo faber was sold", "tradeID", "202");
        // The first saved intent is the one for the tabs screen, which is then built with it.
        Intent intent = opens(645).get(0);
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
        waitFor("trade details", () -> visibleTexts(tabs.getWindow().getDecorView()).contains("Trade 202"));
        // Opening the trade cancels its notification.
        assertNull(notifications().getNotification(645));
    }

    @Test
    public void newPushTokenIsRegisteredOnlyForALoggedInUser() throws Exception {
        // The private token field of the FirebaseInstanceId singleton is set by reflection, so
        // onTokenRefresh reads the token chosen here.
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(FirebaseInstanceId.getInstance(), "push-token-1");
        Robolectric.setupService(ZalridexFirebaseId.class).onTokenRefresh();
        // Idling 300 ms gives any registration time to happen; with no user logged in, no device
        // is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, stored("devices").size());

        login();
        token.set(FirebaseInstanceId.getInstance(), "push-token-2");
        Robolectric.setupService(ZalridexFirebaseId.class).onTokenRefresh();
        waitFor("registration", () -> stored("devices").size() == 1);
        assertTrue(stored("devices").get(0).toString().contains("push-token-2"));
        // The registration holds both the new token and this device's identifier.
        assertTrue(stored("devices").get(0).toString().contains(DeviceIdentifier.getDeviceId(app)));
        token.set(FirebaseInstanceId.getInstance(), null);  // the stand-in's instance outlives the test
    }


    @Test
    public void jobSchedulerServicesAreRegisteredAndUseTheAppsJobManager() throws Exception {
        PackageManager pm = app.getPackageManager();
        assertEquals("android.permission.BIND_JOB_SERVICE",
                pm.getServiceInfo(new ComponentName(app, MyJobService.class), 0).permission);
        // The GCM task-ready action, limited to this package, must resolve to MyGcmJobService as
        // its first match.
        assertEquals(MyGcmJobService.class.getName(), pm.queryIntentServices(new Intent("com.google.android.gms.gcm.ACTION_TASK_READY")
                .setPackage(app.getPackageName()), 0).get(0).serviceInfo.name);

        MyJobService service = Robolectric.setupService(MyJobService.class);
        Object scheduler = ZalridexApp.getInstance().getJobManager().getScheduler();
        // The scheduler's private jobService field is read by reflection to show that creating the
        // service attached that same instance to the app's job manager.
        Field jobService = scheduler.getClass().getDeclaredField("jobService");
        jobService.setAccessible(true);
        assertSame(service, jobService.get(scheduler));
    }

    @Test
    public void sellShortcutIsPublishedAndOpensTheSellTab() {
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Exactly one dynamic shortcut is published, without any screen being opened.
        assertEquals(1, shortcuts.size());
        Intent intent = shortcuts.get(0).getIntent();
        assertEquals("action_sell_item", intent.getAction());

        login();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
        // The sell tab counts as open once the category selection fragment is registered under its
        // tag.
        waitFor("sell tab", () -> tabs.getSupportFragmentManager().findFragmentByTag("CATEGORY_SELECTION_FRAGMENT") != null);
    }
}
