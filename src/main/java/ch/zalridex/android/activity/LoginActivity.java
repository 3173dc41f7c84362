/*
 * Signs the user in with a username and password or through the social login controller, and on
 * success stores the access token and moves on to the main tabs. When a token is already stored,
 * onCreate skips the form and goes straight to completeLogin. Otherwise it builds the form, whose
 * two fields share one text watcher and feed attemptLogin, which validates them and calls
 * requestLogin. Password and social logins both end in the shared loginCallback, which saves the
 * username and token and calls completeLogin on a 200 response. A successful signup hands back a
 * token through onActivityResult, which saves it, fetches the config for the nickname and also
 * ends in completeLogin.
 */
package ch.zalridex.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.FontPaths;
import ch.zalridex.android.R;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.auth.LoginRequest;
import ch.zalridex.android.auth.LoginResponse;
import ch.zalridex.android.navigation.NavigationSection;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.ApiEnvironment;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.SocialLoginController;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.IntercomHelper;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.widget.fixed.TextInputLayoutFix;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.crashlytics.android.Crashlytics;
import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;

public class LoginActivity extends NavigationActivity implements SocialLoginController.LoginHost {

    public static final NavigationSection LOGIN_SCREEN = NavigationSection.Login;
    /**
     * Only created for a signup result; both the login callback and the config callback there
     * dismiss it when it is set.
     */
    private ProgressDialog progressDialog;
    /**
     * Username of the request in flight, written by requestLogin before the call is queued and
     * read on success to save it and to tag analytics in completeLogin.
     */
    private String username;
    /**
     * UNCHANGED tells setIconStates to leave that field's icon alone, TRUE shows the orange icon
     * and FALSE the translucent one.
     */
    private enum IconState {
        UNCHANGED,
        TRUE,
        FALSE
    }

    // UI references.
    private TextInputEditText usernameField;
    private TextInputEditText passwordField;
    private CircularProgressButton signInButton;
    private TextView errorView;
    private SocialLoginController socialLoginHelper;
    private TextInputLayoutFix usernameLayout;
    private TextInputLayoutFix passwordLayout;
    /**
     * The same callback is returned from getLoginCallback as well as used by requestLogin. The success
     * branch logs "and_FACEBOOK_login" for every 200 response, however the login was started.
     */
    private final Callback<LoginResponse> loginCallback = new RetryCallback<LoginResponse>() {
        // On a network failure this clears loading, shows the connection error, resets the button
        // and dismisses the progress dialog if one was shown.
        @Override
        public void onFailure(Throwable throwable) {
            setLoading(false);
            errorView.setText(R.string.error_internet_connection);
            errorView.setVisibility(View.VISIBLE);
            signInButton.setProgress(0);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (response.code() == HttpURLConnection.HTTP_OK) {
                ZalridexApp.getInstance().getAnalytics().logEvent("and_FACEBOOK_login", null);
                AppPreferences.setUsername(LoginActivity.this, username);
                String accessToken = response.body().token;
                // The token is kept both in the static credential override and in preferences.
                Credentials.backendOverride = accessToken;
                AppPreferences.setAccessToken(getApplicationContext(), accessToken);
                IntercomHelper.initIntercom(getApplication());
                completeLogin();
            } else {
                // Every non-200 response signs out of the social login controller before the error
                // is shown.
                if(socialLoginHelper != null){
                    socialLoginHelper.logOut();
                }
                try {
                    // The error body is parsed with Retrofit's converter for LoginResponse and its
                    // errorMessage shown. If conversion throws, the generic error appears instead,
                    // and either way both icons turn active.
                    LoginResponse error = ApiClient.getInstance().getRetrofit()
                            .<LoginResponse>responseBodyConverter(LoginResponse.class, new Annotation[0])
                            .convert(response.errorBody());
                    errorView.setText(error.errorMessage);
                    errorView.setVisibility(View.VISIBLE);
                    signInButton.setProgress(0);
                    setIconStates(IconState.TRUE, IconState.TRUE);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorView.setText(R.string.error_generic);
                    errorView.setVisibility(View.VISIBLE);
                    signInButton.setProgress(0);
                    setIconStates(IconState.TRUE, IconState.TRUE);
                }
            }
        }
    };
    private Drawable personIconActive;
    private Drawable personIconInactive;
    private Drawable lockIconActive;
    private Drawable lockIconInactive;

    /**
     * Runs after every successful sign-in and on start with a stored token. It waits for the
     * config fetch, then opens the top-articles tab and finishes whatever config comes back, even
     * null. Analytics get the user id, api url and login event only when the app and its analytics
     * exist.
     */
    private void completeLogin() {
        ConfigManager.fetchConfig(config -> {
            openTabsFragment("FRAGMENT_TAG_TOP_ARTICLES");
            if (ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
                ZalridexApp.getInstance().getAnalytics().setUserId(username);
                ZalridexApp.getInstance().getAnalytics().setUserProperty("api_url",
                        ApiEnvironment.getServiceUrl());
                Bundle bundle = new Bundle();
                bundle.putString("user_name", username);
                ZalridexApp.getInstance().getAnalytics().logEvent("android_login", bundle);
            }
            finish();
        });
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public Callback<LoginResponse> getLoginCallback() {
        return loginCallback;
    }

    /**
     * Part of the host interface the social login controller receives; the message is trimmed
     * before it is shown.
     */
    @Override
    public void showError(String message) {
        errorView.setText(message.trim());
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // socialLoginHelper stays null when onCreate took the stored-token path, hence the check
        // here and in onActivityResult.
        if (socialLoginHelper != null) {
            socialLoginHelper.onStop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a stored token no layout is set and no view is looked up, so the form fields stay
        // null on this path.
        if (!AppPreferences.getAccessToken(getApplicationContext()).isEmpty()) {
            completeLogin();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // App shortcuts exist only from API 25, so they are removed only there when the
                // form is shown.
                ZalridexApp.getInstance().removeShortcuts();
            }
            // Set up the login form.
            setContentView(R.layout.activity_login);
            // fall back to a gradient when the background image runs out of memory
            try {
                findViewById(R.id.login_root).setBackgroundResource(R.drawable.login_bg);
            } catch (OutOfMemoryError error) {
                findViewById(R.id.login_root).setBackgroundResource(R.drawable.green_gradient);
                Crashlytics.log("Showed gradient login background");
                Crashlytics.logException(error);
            }
            TypefaceHelper.typeface(this);
            final CircularProgressButton facebookLoginButton = (CircularProgressButton)
                    findViewById(R.id.facebook_login_button);
            final CircularProgressButton googleLoginButton = findViewById(R.id.google_login_button);
            socialLoginHelper = new SocialLoginController(this, facebookLoginButton, googleLoginButton);

            // Set up the login form.
            usernameField = findViewById(R.id.username);

            passwordField = findViewById(R.id.password);
            passwordField
                    .setOnEditorActionListener((textView, id, keyEvent) -> {
                        // Submits on the custom login action id or on a hardware enter key, which
                        // arrives as IME_NULL.
                        if (id == R.id.login || id == EditorInfo.IME_NULL) {
                            attemptLogin();
                            return true;
                        }
                        return false;
                    });

            errorView = findViewById(R.id.login_error);
            errorView.setVisibility(View.GONE);

            final TextWatcher editTextWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit in either field clears both errors, hides the message, makes the
                    // button clickable again and turns both icons inactive. signInButton is
                    // null-checked because the watcher is attached to the fields before the button
                    // is looked up.
                    usernameLayout.setError(null);
                    passwordLayout.setError(null);
                    if (signInButton != null) {
                        signInButton.setProgress(0);
                        errorView.setVisibility(View.GONE);
                        signInButton.setClickable(true);
                    }
                    setIconStates(IconState.FALSE, IconState.FALSE);
                }
            };
            usernameLayout = findViewById(R.id.username_layout);
            passwordLayout = findViewById(R.id.password_layout);
            Typeface tf = Typeface.createFromAsset(getAssets(), FontPaths.getLightFontPath());
            usernameLayout.setTypeface(tf);
            passwordLayout.setTypeface(tf);
            // The layouts are looked up before the watcher is attached, because it writes to them
            // on every change.
            usernameField.addTextChangedListener(editTextWatcher);
            passwordField.addTextChangedListener(editTextWatcher);

            signInButton = findViewById(R.id.sign_in_button);
            signInButton.setOnClickListener(view -> attemptLogin());
            // Prefilling the saved username fires the shared watcher, so both icons start in their
            // inactive state.
            usernameField.setText(AppPreferences.getUsername(this));

            final View signupButton = findViewById(R.id.signup_button);
            signupButton.setOnClickListener(view -> openSignup());

            final View forgotPasswordButton = findViewById(R.id.forgot_password_button);
            forgotPasswordButton.setOnClickListener(view -> {
                findViewById(R.id.email_login_form).requestFocus();
                DialogUtils.showForgotPasswordDialog(this, dialogInterface -> {
                    // The keyboard is hidden 100 ms after the dialog's listener fires, posted on
                    // the username field.
                    usernameField.postDelayed(() -> {
                        KeyboardUtils.hideKeyboard(usernameLayout);
                    }, 100);
                });
            });
            // Opens signup at once when the starting intent carries the register flag.
            if (getIntent() != null && getIntent().getBooleanExtra("ch.zalridex.android.extre_show_register", false)) {
                openSignup();
            }
        }
    }

    private void openSignup() {
        final Intent signupIntent = new Intent(this, SignupDialogActivity.class);
        // Request code 13 is the one onActivityResult matches for a signup result.
        startActivityForResult(signupIntent, 13);
    }

    private void setIconStates(IconState usernameState, IconState passwordState) {
        // The four tinted drawables are built lazily on the first call and then cached. mutate
        // gives each its own state, so the orange and translucent filters set on copies of the
        // same resource do not leak into each other.
        if (personIconActive == null) {
            personIconActive = getResources().getDrawable(R.drawable.ic_person_white_padded_24dp).mutate();
            personIconActive.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_IN);
            personIconActive.invalidateSelf();
        }
        if (personIconInactive == null) {
            personIconInactive = getResources().getDrawable(R.drawable.ic_person_white_padded_24dp).mutate();
            personIconInactive.setColorFilter(getResources().getColor(R.color.white_translucent), PorterDuff.Mode.SRC_IN);
            personIconInactive.invalidateSelf();
        }
        if (lockIconActive == null) {
            lockIconActive = getResources().getDrawable(R.drawable.ic_lock_white_24dp).mutate();
            lockIconActive.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_IN);
            lockIconActive.invalidateSelf();
        }
        if (lockIconInactive == null) {
            lockIconInactive = getResources().getDrawable(R.drawable.ic_lock_white_24dp).mutate();
            lockIconInactive.setColorFilter(getResources().getColor(R.color.white_translucent), PorterDuff.Mode.SRC_IN);
            lockIconInactive.invalidateSelf();
        }

        // UNCHANGED matches neither branch, so that field keeps its current drawable.
        if (usernameState == IconState.TRUE) {
            usernameField.setCompoundDrawablesWithIntrinsicBounds(null, null, personIconActive, null);
        }
        if (usernameState == IconState.FALSE) {
            usernameField.setCompoundDrawablesWithIntrinsicBounds(null, null, personIconInactive, null);
        }
        if (passwordState == IconState.TRUE) {
            passwordField.setCompoundDrawablesWithIntrinsicBounds(null, null, lockIconActive, null);
        }
        if (passwordState == IconState.FALSE) {
            passwordField.setCompoundDrawablesWithIntrinsicBounds(null, null, lockIconInactive, null);
        }
    }

    /**
     * Validates the login form and starts a login request.
     * If a field is empty, it is marked and focused and no login
     * attempt is made.
     */
    private void attemptLogin() {
        KeyboardUtils.hideKeyboard(passwordField);
        KeyboardUtils.hideKeyboard(usernameField);
        // Reset errors.
        usernameLayout.setError(null);
        passwordLayout.setError(null);
        setIconStates(IconState.FALSE, IconState.FALSE);

        // Store values at the time of the login attempt.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // Password is checked before username, so when both are empty the later username check
        // wins and focus lands on the username field.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            // An empty error string flags the field without showing a message, and only that
            // field's icon turns active.
            passwordLayout.setError("");
            setIconStates(IconState.UNCHANGED, IconState.TRUE);
            focusView = passwordField;
            cancel = true;
        }

        // Check that a username was entered.
        if (TextUtils.isEmpty(username)) {
            usernameLayout.setError("");
            setIconStates(IconState.TRUE, IconState.UNCHANGED);
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the login request.
            setLoading(true);
            requestLogin(username, password);
        }
    }

    private void setLoading(boolean loading) {
        if (loading) {
            signInButton.setClickable(false);
            signInButton.setIndeterminateProgressMode(true);
            signInButton.setProgress(50);
        } else {
            signInButton.setClickable(true);
            signInButton.setProgress(0);
        }
    }

    private void requestLogin(String username, String password) {
        // Sets loading itself and records the username before queueing, because the shared
        // callback reads this.username when the response arrives.
        final LoginRequest loginRequest = new LoginRequest(username, password);
        final Call<LoginResponse> call = ApiClient.getInstance().getService().login(loginRequest);
        setLoading(true);
        this.username = username;
        call.enqueue(loginCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus registration is held only while the activity is resumed; onPause unregisters,
        // keeping the two calls paired.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is forwarded to the social login controller
        // first.
        if (socialLoginHelper != null) {
            socialLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            progressDialog = DialogUtils.createProgressDialog(this);
            progressDialog.show();
            // The signup screen returns a token that is stored the same way as a login token. The
            // config fetch then supplies the nickname, which becomes the saved username and the
            // analytics user id before completeLogin runs. If the config is null, only the dialog
            // is dismissed and the user stays on the form.
            final String accessToken = data.getStringExtra("ch.zalridex.android.extra_token");
            AppPreferences.setAccessToken(LoginActivity.this, accessToken);
            Credentials.backendOverride = accessToken;
            ConfigManager.fetchConfig(config -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (config != null) {
                    if (ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
                        ZalridexApp.getInstance().getAnalytics().setUserId(config.nickname);
                    }
                    AppPreferences.setUsername(LoginActivity.this, config.nickname);
                    if (ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
                        ZalridexApp.getInstance().getAnalytics().setUserProperty("api_url",
                                ApiEnvironment.getServiceUrl());
                        ZalridexApp.getInstance().getAnalytics().logEvent("and_EMAIL_signup", null);
                    }
                    completeLogin();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
