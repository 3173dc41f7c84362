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

import com.facebook.e_2;
import com.facebook.g;
import com.facebook.i;
import com.facebook.login.m;
import com.facebook.login.o;
import com.google.android.gms.auth.api.a_2;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.common.api.f_2;

import f.Call;
import f.Callback;

public class SocialLoginController implements g<o> {
    private final LoginHost host;
    private final CircularProgressButton facebookButton;
    private final CircularProgressButton googleButton;
    private f_2 googleClient;
    private e_2 callbackManager;
    private ProgressDialog progressDialog;

    public SocialLoginController(LoginHost host, CircularProgressButton facebookButton,
                                 CircularProgressButton googleButton) {
        this.host = host;
        this.facebookButton = facebookButton;
        this.googleButton = googleButton;
        facebookButton.setLeftDrawable(R.drawable.ic_facebook);
        googleButton.setLeftDrawable(R.drawable.ic_google);

        setupFacebookButton();
        setupGoogleButton();
    }

    private void setupFacebookButton() {
        facebookButton.setOnClickListener(view -> {
            // One progress dialog is created lazily and shared by both login buttons.
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(host.getHostActivity());
            }
            progressDialog.show();

            com.facebook.m.a(host.getHostActivity().getApplicationContext(),
                    () -> {
                        callbackManager = e_2.a_2.a();
                        m.a().a(callbackManager, SocialLoginController.this);
                        m.a().a(host.getHostActivity(),
                                ConfigLoader.facebookPermissions);
                    }
            );
        });
    }

    /**
     * Callback from social login.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.a(requestCode, resultCode, data);

        // Result for Google login
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                ZalridexApp.getInstance().getAnalytics().logEvent("and_GOOGLE_login", null);
                b_2 result = a_2.h.a(data);
                if (result.c()) {
                    String s = result.a().b();
                    Call<LoginResponse> call = ApiClient.getInstance().getService()
                            .loginWithGoogle(new TokenRequest(s));
                    call.enqueue(host.getLoginCallback());
                } else {
                    String message = result.b().a();
                    host.showError(message.trim());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel only the dialog is dismissed, and no error is shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public void onStop() {
        if (googleClient != null && googleClient.j()) {
            googleClient.g();
        }
    }

    public void logOut() {

        com.facebook.m.a(host.getHostActivity().getApplicationContext(),
                () -> {
                    m.a().b();
                }
        );

        if (googleClient != null && googleClient.j()) {
            a_2.h.b(googleClient);
        }
    }

    private void setupGoogleButton() {
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .b()
                .a(Credentials.getGBackend())
                .d();

        if (googleClient == null) {
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleClient = new f_2.a_2(host.getHostActivity())
                    .a(a_2.e, gso)
                    .b();
        }

        googleButton.setOnClickListener(view -> {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createProgressDialog(host.getHostActivity());
            }
            progressDialog.show();

            // Created on the UI thread inside the click listener, so the runnables it posts run
            // back on the UI thread.
            final Handler handler = new Handler();
            final Runnable onGoogleClientReady = () -> {
                Intent signInIntent = a_2.h.a(googleClient);
                // The result comes back through the host activity, which must forward it to
                // onActivityResult.
                host.getHostActivity().startActivityForResult(signInIntent, 10);
            };

            // connect on a background thread, then start the sign-in on the UI thread
            new Thread(() -> {
                com.google.android.gms.common.a_2 result = googleClient.f();
                if (result.b()) {
                    handler.post(onGoogleClientReady);
                } else {
                    // Show google service update window.
                    handler.post(() -> {
                        // The same request code 10 is passed here, so a result from this dialog
                        // also reaches the Google branch of onActivityResult.
                        com.google.android.gms.common.c_2.a().a(
                                host.getHostActivity(), result.c(), 10).show();

                        progressDialog.dismiss();
                        host.showError(host.getHostActivity().getString(R.string.error_generic));
                    });
                }
            }).start();
        });
    }

    @Override
    public void a(o result) {
        String s = result.a().b();
        Call<LoginResponse> call = ApiClient.getInstance().getService()
                .loginWithFacebook(new TokenRequest(s));
        call.enqueue(host.getLoginCallback());
    }

    @Override
    public void c() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void a(i error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        String msg = error.getMessage();
        // Keeps the text after "message:" and drops the last character. For example, "{...
        // message: Invalid token}" becomes "Invalid token".
        int resultCodeIndex = msg.indexOf("message:");
        try {
            msg = msg.substring(resultCodeIndex + "message:".length(), msg.length() - 1);
            host.showError(msg.trim());
        } catch (Exception ex) {
            // ignore if parsing fails
        }
    }

    /**
     * Implemented by the screen hosting the buttons. It supplies the activity, the callback for
     * the backend login and error display.
     */
    public interface LoginHost {
        Activity getHostActivity();

        Callback<LoginResponse> getLoginCallback();

        void showError(String msg);
    }
}
