/*
 * Drives Facebook and Google sign-in for a host activity. Each button shows a shared progress
 * dialog, runs the provider's login flow, and sends the returned token to the backend, whose reply
 * goes to the host's login callback. Facebook results return through this class's FacebookCallback
 * methods once onActivityResult passes them to the callback manager; Google results arrive in
 * onActivityResult under request code 10. The host must forward onActivityResult and onStop.
 * logOut signs out of both providers. Cancels and errors dismiss the progress dialog, and errors
 * also show a message through the host.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import ch.zalridex.android.ConfigLoader;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.auth.LoginResponse;
import ch.zalridex.android.auth.TokenRequest;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import retrofit2.Call;
import retrofit2.Callback;

public class SocialLoginController implements FacebookCallback<LoginResult> {
    private final LoginHost host;
    private final CircularProgressButton facebookButton;
    private final CircularProgressButton googleButton;
    /**
     * Built once in setupGoogleButton, connected on each Google click and disconnected in onStop.
     */
    private GoogleApiClient googleClient;
    /**
     * Created only inside the first Facebook login, so it stays null until then.
     */
    private CallbackManager callbackManager;
    /**
     * Created lazily on the first click and shared by both buttons; paths that hand a token to the
     * backend leave it showing.
     */
    private ProgressDialog progressDialog;

    public SocialLoginController(LoginHost host, CircularProgressButton facebookButton,
                                 CircularProgressButton googleButton) {
        this.host = host;
        this.facebookButton = facebookButton;
        this.googleButton = googleButton;
        facebookButton.setLeftDrawable(R.drawable.ic_facebook);
        googleButton.setLeftDrawable(R.drawable.ic_google);

        // Setup only builds the Google client and registers click listeners; nothing connects
        // until a button is clicked.
        setupFacebookButton();
        setupGoogleButton();
    }

    private void setupFacebookButton() {
        facebookButton.setOnClickListener(view -> {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(host.getHostActivity());
            }
            progressDialog.show();

            // The SDK is initialised on every click, and the callback manager is created and
            // registered in the completion callback, so login starts only after initialisation.
            com.facebook.FacebookSdk.sdkInitialize(host.getHostActivity().getApplicationContext(),
                    () -> {
                        callbackManager = CallbackManager.Factory.create();
                        LoginManager.getInstance().registerCallback(callbackManager, SocialLoginController.this);
                        LoginManager.getInstance().logInWithReadPermissions(host.getHostActivity(),
                                ConfigLoader.facebookPermissions);
                    }
            );
        });
    }

    /**
     * Callback from social login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on so the Facebook SDK can pick out its own request codes; before
        // any Facebook login there is no manager to pass to.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);

        // Result for Google login
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                ZalridexApp.getInstance().getAnalytics().logEvent("and_GOOGLE_login", null);
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // On a failed sign-in, the status message is shown trimmed, or the generic error
                // if the message is null.
                if (result.isSuccess()) {
                    // The Google ID token is exchanged with the backend; the host's login callback
                    // handles the reply.
                    String s = result.getSignInAccount().getIdToken();
                    Call<LoginResponse> call = ApiClient.getInstance().getService()
                            .googleLogin(new TokenRequest(s));
                    call.enqueue(host.getLoginCallback());
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String message = result.getStatus().getStatusMessage();
                    host.showError(message != null ? message.trim()
                            : host.getHostActivity().getString(R.string.error_generic));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the Google picker only hides the progress dialog, with no error
                // shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public void onStop() {
        // After a disconnect, the next Google click connects again through blockingConnect.
        if (googleClient != null && googleClient.isConnected()) {
            googleClient.disconnect();
        }
    }

    public void logOut() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Facebook log-out also waits for SDK initialisation; Google sign-out runs only while the
        // client is connected.
        com.facebook.FacebookSdk.sdkInitialize(host.getHostActivity().getApplicationContext(),
                () -> {
                    LoginManager.getInstance().logOut();
                }
        );

        if (googleClient != null && googleClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleClient);
        }
    }

    private void setupGoogleButton() {
        // requestIdToken with the id from Credentials makes the sign-in result carry the ID token
        // that is later sent to googleLogin.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(Credentials.getGBackend())
                .build();

        if (googleClient == null) {
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleClient = new GoogleApiClient.Builder(host.getHostActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        googleButton.setOnClickListener(view -> {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(host.getHostActivity());
            }
            progressDialog.show();

            // The Handler is created on the click's thread, the main thread, so runnables posted
            // from the worker thread run there.
            final Handler handler = new Handler();
            final Runnable onGoogleClientReady = () -> {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
                // Request code 10 must match the check in onActivityResult.
                host.getHostActivity().startActivityForResult(signInIntent, 10);
            };

            // connect on a background thread, then start the sign-in on the UI thread
            new Thread(() -> {
                com.google.android.gms.common.ConnectionResult result = googleClient.blockingConnect();
                if (result.isSuccess()) {
                    handler.post(onGoogleClientReady);
                } else {
                    // Show google service update window.
                    handler.post(() -> {
                        // A failed connection shows the Play services error dialog for its error
                        // code, also under request code 10, then the generic error.
                        com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(
                                host.getHostActivity(), result.getErrorCode(), 10).show();

                        progressDialog.dismiss();
                        host.showError(host.getHostActivity().getString(R.string.error_generic));
                    });
                }
            }).start();
        });
    }

    @Override
    public void onSuccess(LoginResult result) {
        // The Facebook access token goes to facebookLogin; the progress dialog stays up while the
        // host's callback handles the reply.
        String s = result.getAccessToken().getToken();
        Call<LoginResponse> call = ApiClient.getInstance().getService()
                .facebookLogin(new TokenRequest(s));
        call.enqueue(host.getLoginCallback());
    }

    @Override
    public void onCancel() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onError(FacebookException error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The part of the error text after "message:", minus its last character, is shown trimmed:
        // "{code: 1, message: Bad token}" shows "Bad token". Without the marker, indexOf gives -1
        // and the cut starts at index 7. If the substring throws, the exception is swallowed and
        // no message is shown.
        String msg = error.getMessage();
        if (msg == null) {
            host.showError(host.getHostActivity().getString(R.string.error_generic));
            return;
        }
        int resultCodeIndex = msg.indexOf("message:");
        try {
            msg = msg.substring(resultCodeIndex + "message:".length(), msg.length() - 1);
            host.showError(msg.trim());
        } catch (Exception ex) {
            // ignore if parsing fails
        }
    }

    /**
     * Supplies the activity used for dialogs and sign-in intents, the callback for backend login
     * replies, and a way to show errors.
     */
    public interface LoginHost {
        Activity getHostActivity();

        Callback<LoginResponse> getLoginCallback();

        void showError(String msg);
    }
}
