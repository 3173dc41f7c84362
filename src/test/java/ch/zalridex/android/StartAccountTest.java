/*
 * Robolectric tests of starting the app and managing the account: first-run onboarding with
 * sign-up, password login, password reset, sign-in through the two external providers, logout, and
 * restart with the backend replaced by an error page. launch builds the launcher activity and
 * returns the intent it starts, and loginScreen turns that intent into a live LoginActivity.
 * answer relays a result from a started-for-result screen back to its host, as the system would.
 * awaitTabs checks that the tabs were started and that the saved access token equals
 * Credentials.backendOverride.
 */
package ch.zalridex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.activity.LoginActivity;
import ch.zalridex.android.activity.OnboardingActivity;
import ch.zalridex.android.activity.SignupDialogActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.device.DeviceIdentifier;
import ch.zalridex.android.model.payment.SessionToken;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.widget.fixed.TextInputLayoutFix;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;
import ch.zalridex.backend.BackendServer;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAccountTest extends AppTest {

    private static ZalridexApp app() {
        return ZalridexApp.getInstance();
    }

    /** Launches the app's launcher and returns what it starts once its delay has passed. */
    private static Intent launch() {
        Robolectric.buildActivity(Zalridex.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor("next screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static LoginActivity loginScreen() {
        // Marking the first-run screen as consumed makes the launcher skip onboarding and open the
        // login screen. The onboarding test leaves it unconsumed.
        AppPreferences.consumeFirstRunInfoScreen(app());
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the screen the host started for a result and hands its result back, as Android does. */
    private static void answer(Activity host, Class<? extends Activity> screen) {
        // The request is peeked before follow, so it is still available as the key for
        // receiveResult. The result code and intent are then read from the shown screen.
        waitFor(screen.getSimpleName(), () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent request = shadowOf(host).peekNextStartedActivity();
        Activity shown = follow(host, screen);
        shadowOf(host).receiveResult(request, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    private static void awaitTabs() {
        waitFor("tabs", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(TabsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The token must be saved and non-empty, and the network layer must use the same value.
        assertFalse(AppPreferences.getAccessToken(app()).isEmpty());
        assertEquals(AppPreferences.getAccessToken(app()), Credentials.backendOverride);
    }

    @Test
    public void firstRunShowsThreeOnboardingPagesAndEndsInSignUp() {
        ActivityController<Zalridex> launcher = Robolectric.buildActivity(Zalridex.class).setup();
        OnboardingActivity onboarding = follow(launcher.get(), OnboardingActivity.class);
        launcher.pause().stop().destroy();  // finished in onCreate: Android never resumes it
        ViewPager pager = onboarding.findViewById(R.id.pager);
        CircularProgressButton next = onboarding.findViewById(R.id.next);
        // The pager is checked only after 2000 ms of fake time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two clicks move from page 0 to page 2. There the button reads as sign up, and a third
        // click opens the login screen.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(onboarding.getString(R.string.action_sign_up), next.getIdleText());
        next.performClick();

        LoginActivity login = follow(onboarding, LoginActivity.class);
        // The sign-up request is peeked before follow, so its result can be delivered to the login
        // screen later.
        Intent request = shadowOf(login).peekNextStartedActivity();
        SignupDialogActivity signup = follow(login, SignupDialogActivity.class);
        TextView error = signup.findViewById(R.id.error_message);
        type(signup, R.id.email, "neu@zalridex.local");
        // A two-character nickname is refused locally, with the error on the nickname layout.
        type(signup, R.id.username, "ne");
        signup.findViewById(R.id.create_account_button).performClick();
        assertEquals(signup.getString(R.string.signup_nickname_short_error),
                ((TextInputLayoutFix) signup.findViewById(R.id.username_layout)).getError().toString());
        // The server refuses "demo" because it is already taken, and its message is shown as
        // returned.
        type(signup, R.id.username, "demo");
        signup.findViewById(R.id.create_account_button).performClick();
        waitFor("server's message", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("The e-mail or nickname is already taken", error.getText().toString());
        type(signup, R.id.username, "neu");
        signup.findViewById(R.id.create_account_button).performClick();
        waitFor("sign-up", signup::isFinishing);

        // The sign-up's result is handed back to login by hand. Login then finishes the sign-in
        // and opens the tabs.
        shadowOf(login).receiveResult(request, shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
        awaitTabs();
        assertEquals("neu", AppPreferences.getUsername(app()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensTabsWithTheProfile() {
        LoginActivity login = loginScreen();
        TextView error = login.findViewById(R.id.login_error);
        type(login, R.id.username, USER);
        login.findViewById(R.id.sign_in_button).performClick();
        // Without a password the button only moves focus to the password field, and its progress
        // stays 0.
        assertTrue(login.findViewById(R.id.password).hasFocus());  // nothing sent without a password
        assertEquals(0, ((CircularProgressButton) login.findViewById(R.id.sign_in_button)).getProgress());
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor("server's message", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong user name or password", error.getText().toString());
        // After a refused login no token is saved.
        assertTrue(AppPreferences.getAccessToken(app()).isEmpty());

        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.sign_in_button).performClick();
        awaitTabs();
        // the profile comes through ApiClient with the address the stand-in puts together
        assertEquals("Seestrasse 1, 8002 Zürich", ConfigManager.getConfig().address);
        assertEquals(USER, AppPreferences.getUsername(app()));
    }

    @Test
    public void forgotPasswordSendsANewOneAndTheOldOneNoLongerWorks() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgot_password_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog forgot = ShadowDialog.getLatestDialog();
        EditText ident = forgot.findViewById(R.id.username);
        CircularProgressButton confirm = forgot.findViewById(R.id.forgot_password_dialog_confirm_button);
        ident.setText("dem");
        // Three characters keep the confirm button disabled; the full user name enables it.
        assertFalse(confirm.isEnabled());  // nothing sent below four characters
        ident.setText(USER);
        confirm.performClick();
        // Progress 100 marks a finished reset. After 3 s the form dialog is closed and the latest
        // dialog shows the success message.
        waitFor("reset", () -> confirm.getProgress() == 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(forgot.isShowing());
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(login.getString(R.string.forgot_password_success_message)));

        // The old password is now rejected with the same message as a wrong one.
        TextView error = login.findViewById(R.id.login_error);
        type(login, R.id.username, USER);
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor("server's message", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong user name or password", error.getText().toString());
    }

    @Test
    public void forgotPasswordForAnUnknownAddressReportsNoNewPassword() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgot_password_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.username)).setText("nobody@zalridex.local");
        forgot.findViewById(R.id.forgot_password_dialog_confirm_button).performClick();
        // An unknown address closes the form. 3 s later no new dialog has replaced it as the
        // latest one.
        waitFor("refused", () -> !forgot.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertSame(forgot, ShadowDialog.getLatestDialog());
    }

    @Test
    public void facebookAndGoogleSignInGoThroughTheStandIns() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.google_login_button).performClick();
        answer(login, SignInHubActivity.class);  // no account chosen: cancelled, nothing is sent
        assertEquals(View.GONE, login.findViewById(R.id.login_error).getVisibility());
        FacebookActivity.setTestResult("");  // a token the server refuses: its message, and the screen is free again
        login.findViewById(R.id.facebook_login_button).performClick();
        answer(login, FacebookActivity.class);
        waitFor("refusal", () -> login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With a token the server accepts, the tabs open. The asserted nickname f_fbtoken1 is
        // derived from "fb-token-1".
        FacebookActivity.setTestResult("fb-token-1");
        login.findViewById(R.id.facebook_login_button).performClick();
        answer(login, FacebookActivity.class);
        awaitTabs();
        assertEquals("f_fbtoken1", ConfigManager.getConfig().nickname);

        // Clearing the token makes the next launch go to login again, this time for the second
        // provider.
        AppPreferences.setAccessToken(app(), null);
        LoginActivity again = loginScreen();
        SignInHubActivity.setTestResult("google-id-1");
        again.findViewById(R.id.google_login_button).performClick();
        answer(again, SignInHubActivity.class);
        awaitTabs();
        assertEquals("g_googleid1", ConfigManager.getConfig().nickname);
    }

    @Test
    public void startWithTokenOpensTabsAndLogOutUnregistersAndReturnsToLogin() throws Exception {
        String token = login();
        String device = DeviceIdentifier.getDeviceId(app());
        // A push token is registered for this device, so that logout has something to unregister.
        ApiClient.getInstance().getService().register(new SessionToken(device, "push-1"), token).execute();
        assertEquals(1, stored("devices").size());
        Intent next = launch();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, next).setup().get();
        View root = tabs.getWindow().getDecorView();
        tabs.findViewById(R.id.bottom_bar_button_profile).performClick();
        waitFor("log out row", () -> visibleTexts(root).contains(tabs.getString(R.string.logout)));
        // The log-out text is found among all views. Parents are then climbed until one has a
        // click listener, which is clicked.
        ArrayList<View> hits = new ArrayList<>();
        root.findViewsWithText(hits, tabs.getString(R.string.logout), View.FIND_VIEWS_WITH_TEXT);
        View logout = hits.get(0);
        while (!logout.hasOnClickListeners()) {
            logout = (View) logout.getParent();
        }
        logout.performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.getAccessToken(app()).isEmpty());
        // Logout clears the network token, the stored access token and the cached categories. The
        // device registration is removed asynchronously.
        assertEquals("", Credentials.backendOverride);
        assertTrue(AppPreferences.getCategoriesFull(app()).isEmpty());
        waitFor("device unregistered", () -> stored("devices").isEmpty());
    }

    @Test
    public void restartWithTheServerDownOpensTabsFromTheCacheAndConfigurationReportsTheErrorPage() throws Exception {
        login();
        assertEquals(TabsActivity.class.getName(), launch().getComponent().getClassName());
        // The backend's port is kept, so the error page and later the restarted backend listen on
        // the same address.
        int port = backend.getPort();
        backend.stop();
        // a proxy in front of the server answers with its own page
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path answers 502 with a small HTML page instead of the API's responses.
        proxy.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        proxy.start();
        try {
            // Even with the error page, the launch still goes to the tabs from cached data and
            // shows no dialog.
            assertEquals(TabsActivity.class.getName(), launch().getComponent().getClassName());
            assertNull(ShadowDialog.getLatestDialog());

            List<String> errors = new ArrayList<>();
            // onMessage records the text and onDismiss records null. A non-null first entry
            // therefore means the error message came first.
            ConfigLoader.loadConfiguration(new MessageCallback() {
                @Override
                public void onMessage(String message) {
                    errors.add(message);
                }

                @Override
                public void onDismiss() {
                    errors.add(null);
                }
            });
            waitFor("configuration error", () -> !errors.isEmpty());
            assertNotNull(errors.get(0));
        } finally {
            // The error-page server is stopped, and a new backend is started on the same port even
            // if an assertion failed, so later tests have a server.
            proxy.stop(0);
            backend = BackendServer.start(port);
        }
    }

}
