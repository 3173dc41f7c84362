package ch.zalridex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.auth.LoginRequest;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.backend.BackendServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Base of the app's tests: the backend stand-in runs in-process with a fresh store for each test,
 * always on the same port, and the system property zalridex.serviceUrl points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected static final String USER = "demo@zalridex.local";
    protected static final String PASSWORD = "secret123";

    private static int port;
    protected static BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(port);
        port = backend.getPort();
        System.setProperty("zalridex.serviceUrl", backend.getBaseUrl());
        Credentials.backendOverride = null;
        // AppPreferences keeps the first preferences file it opened in a static field: each test starts afresh
        try {
            java.lang.reflect.Field preferences = AppPreferences.class.getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, while network and job threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until every request the app's HTTP client has sent is answered and the answers have run on the
     * main looper; a request an answer sends is waited for too. A late answer would replace what came after it.
     */
    protected static void answered() {
        Dispatcher calls = ((OkHttpClient) ApiClient.getInstance().getRetrofit().callFactory()).dispatcher();
        waitFor("answers", () -> {
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return false;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    /** Logs the demo user in through the app's login route, and stores the token as the login screen does. */
    protected static String login() {
        return login(USER, PASSWORD);
    }

    /** Logs a seeded member in, as login() does the demo user. */
    protected static String login(String user, String password) {
        String token;
        try {
            token = ApiClient.getInstance().getService().login(new LoginRequest(user, password)).execute().body().token;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        AppPreferences.setAccessToken(ZalridexApp.getInstance(), token);
        Credentials.backendOverride = token;
        return token;
    }

    /** Follows the launcher to the tabs screen, which it opens for a stored login. */
    protected static TabsActivity openTabs() {
        return openTabsScreen().get();
    }

    /** As openTabs, keeping the screen's controller (to pause, restart or recreate the screen). */
    protected static ActivityController<TabsActivity> openTabsScreen() {
        Activity launcher = Robolectric.buildActivity(Zalridex.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor("tabs", () -> Shadows.shadowOf(ZalridexApp.getInstance()).peekNextStartedActivity() != null);
        return followScreen(launcher, TabsActivity.class);
    }

    /** Logs the demo user in, starts the app and waits for the home tab's articles. */
    protected static TabsActivity startTabs() {
        return startTabs(USER, PASSWORD);
    }

    /** Logs a seeded member in, starts the app and waits for the home tab's articles. */
    protected static TabsActivity startTabs(String user, String password) {
        login(user, password);
        TabsActivity tabs = openTabs();
        waitFor("articles", () -> visibleTexts(tabs.getWindow().getDecorView()).contains("Homo faber"));
        return tabs;
    }

    /** Starts the activity that the given one started last (as Android would), and returns it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return followScreen(from, expected).get();
    }

    /** As follow, returning the started activity's controller. */
    public static <T extends Activity> ActivityController<T> followScreen(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Taps the text where the user would: on its nearest clickable container. */
    protected static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitFor(text, () -> find(root, text) != null);
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** A list the backend stand-in holds, such as its devices or tickets (no route lists them). */
    protected static List<?> stored(String list) {
        try {
            java.lang.reflect.Field store = BackendServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object s = store.get(backend);
            java.lang.reflect.Method all = s.getClass().getDeclaredMethod("all", String.class);
            all.setAccessible(true);
            return (List<?>) all.invoke(s, list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible TextView below the view that shows the text, or null. */
    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the visible TextViews below the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
