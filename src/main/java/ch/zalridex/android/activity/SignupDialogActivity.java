/*
 * Shows a sign-up dialog that checks an email and nickname, posts them through ApiClient and, on
 * success, finishes with RESULT_OK and the returned token in an extra. Facebook and Google buttons
 * are handed to a SocialLoginController, which gets this activity back as its host and its
 * LoginResponse callback. So any call completed with that callback ends in the same onResponse and
 * onFailure as the sign-up call. The create button's progress, the error text and the
 * finish-on-touch-outside flag form the shared dialog state that every path resets.
 */
package ch.zalridex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import ch.zalridex.android.FontPaths;
import ch.zalridex.android.R;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.auth.LoginResponse;
import ch.zalridex.android.model3.SignupRequest;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.ui.SocialLoginController;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.widget.fixed.TextInputLayoutFix;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;

public class SignupDialogActivity extends LocalizedBaseActivity implements View.OnClickListener,
        SocialLoginController.LoginHost, Callback<LoginResponse> {

  /**
   * Set in onCreate; the null checks in the lifecycle and result methods guard calls that could
   * arrive before it exists.
   */
  private SocialLoginController socialLogin;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, so this order is required.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.signup_form_layout);

    final CircularProgressButton facebookButton =
        (CircularProgressButton) findViewById(R.id.facebook_login_button);
    final CircularProgressButton googleButton =
        (CircularProgressButton) findViewById(R.id.google_login_button);
    socialLogin = new SocialLoginController(this, facebookButton, googleButton);

    // The light font is set on both input layouts here; TypefaceHelper.typeface(this) below
    // handles the rest of the view tree.
    final Typeface typeface = Typeface.createFromAsset(getAssets(), FontPaths.getLightFontPath());
    ((TextInputLayoutFix) findViewById(R.id.email_layout)).setTypeface(typeface);
    ((TextInputLayoutFix) findViewById(R.id.username_layout)).setTypeface(typeface);

    final EditText email = findViewById(R.id.email);
    final EditText nickname = findViewById(R.id.username);
    // Posting with a 100 ms delay moves the keyboard request until after onCreate has returned and
    // the field is on screen.
    email.postDelayed(() -> KeyboardUtils.showKeyboard(email), 100L);

    final CircularProgressButton button =
        (CircularProgressButton) findViewById(R.id.create_account_button);
    // In indeterminate mode, setLoading switches only between progress 10 for busy and 0 for idle.
    button.setIndeterminateProgressMode(true);
    button.setOnClickListener(this);

    // One watcher on both fields, so typing in either clears both field errors, hides the message,
    // allows outside-touch dismissal again and resets the button.
    final TextWatcher clearErrors = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        ((TextInputLayoutFix) findViewById(R.id.email_layout)).setError(null);
        ((TextInputLayoutFix) findViewById(R.id.username_layout)).setError(null);
        setErrorMessage(null);
        setFinishOnTouchOutside(true);
        setLoading(false);
      }
    };
    nickname.addTextChangedListener(clearErrors);
    email.addTextChangedListener(clearErrors);

    TypefaceHelper.typeface(this);

    setFinishOnTouchOutside(true);
    // RESULT_CANCELED is the default, so closing the dialog any other way reports a cancel; only a
    // successful response replaces it.
    setResult(RESULT_CANCELED);
  }

  /**
   * Every activity result is passed on to the social login controller.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (socialLogin != null) {
      socialLogin.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Checks run in a fixed order and stop at the first failure, which sets that field's error and
   * returns null, so only one error shows at a time. For example, a valid email with nickname "ab"
   * passes both email checks and then fails the length check.
   */
  private SignupRequest readSignupForm() {
    final EditText email = findViewById(R.id.email);
    final EditText nickname = findViewById(R.id.username);
    final String emailString = email.getText().toString();
    final String nicknameString = nickname.getText().toString();

    if (TextUtils.isEmpty(emailString)) {
      ((TextInputLayoutFix) findViewById(R.id.email_layout)).setError(
          getString(R.string.signup_email_error));
      return null;
    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
      ((TextInputLayoutFix) findViewById(R.id.email_layout)).setError(
          getString(R.string.signup_email_error));
      return null;
    } else if (TextUtils.isEmpty(nicknameString)) {
      ((TextInputLayoutFix) findViewById(R.id.username_layout)).setError(
          getString(R.string.signup_nickname_short_error));
      return null;
    } else if (nicknameString.length() < 3) {
      ((TextInputLayoutFix) findViewById(R.id.username_layout)).setError(
          getString(R.string.signup_nickname_short_error));
      return null;
    } else {
      return new SignupRequest(emailString, nicknameString);
    }
  }

  private void setLoading(boolean loading) {
    if (loading) {
      ((CircularProgressButton) findViewById(R.id.create_account_button)).setProgress(10);
    } else {
      ((CircularProgressButton) findViewById(R.id.create_account_button)).setProgress(0);
    }
  }

  /**
   * Null hides the message. Either way the button goes back to idle, so showing an error always
   * ends the loading state.
   */
  private void setErrorMessage(String error) {
    final TextView errorMessage = findViewById(R.id.error_message);
    if (error == null) {
      errorMessage.setVisibility(View.GONE);
    } else {
      // The message may carry markup, so it goes through HtmlUtils.toHtml before being rendered
      // with Html.fromHtml.
      final String htmlError = HtmlUtils.toHtml(error);
      errorMessage.setVisibility(View.VISIBLE);
      errorMessage.setText(Html.fromHtml(htmlError));
    }
    setLoading(false);
  }

  /**
   * While a request runs, outside touches can't close the dialog, so the response still finds the
   * activity. A form that fails validation returns the dialog to idle instead.
   */
  @Override public void onClick(View v) {
    if (v == findViewById(R.id.create_account_button)) {
      KeyboardUtils.hideKeyboard(findViewById(R.id.email));
      final SignupRequest credentials = readSignupForm();
      if (credentials != null) {
        setFinishOnTouchOutside(false);
        setLoading(true);
        ApiClient.getInstance()
            .getService()
            .signUp(credentials)
            .enqueue(this);
      } else {
        setLoading(false);
        setFinishOnTouchOutside(true);
      }
    }
  }

  @Override protected void onStop() {
    super.onStop();

    if (socialLogin != null) {
      socialLogin.onStop();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Hides the keyboard so it doesn't stay open over whatever screen comes next.
    KeyboardUtils.hideKeyboard(findViewById(R.id.email));
  }

  /**
   * This activity is the host for the social login flow, and it is also the callback passed back
   * from getLoginCallback.
   */
  @Override public Activity getHostActivity() {
    return this;
  }

  @Override public Callback<LoginResponse> getLoginCallback() {
    return this;
  }

  /**
   * Errors reported by the social login controller appear in the same message view as the sign-up
   * errors.
   */
  @Override public void showError(String message) {
    setErrorMessage(message);
  }

  /**
   * On success, the token from the body goes into the result extra before finish. On failure, the
   * error body is converted into ApiResponse with Retrofit's own converter, and its message is
   * shown. If conversion throws, the generic message is shown instead; with no error body, the
   * dialog is left unchanged. The controller is logged out after either outcome.
   */
  @Override public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
    if (response.isSuccessful()) {
      final Intent result = new Intent();
      result.putExtra("ch.zalridex.android.extra_token", response.body().token);
      setResult(Activity.RESULT_OK, result);
      finish();
    } else {
      setResult(RESULT_CANCELED);
      if (response.errorBody() != null) {
        try {
          final ApiResponse apiResponse = (ApiResponse) ApiClient.getInstance()
              .getRetrofit()
              .responseBodyConverter(ApiResponse.class, new Annotation[0])
              .convert(response.errorBody());
          setErrorMessage(apiResponse.getMessage());
          setLoading(false);
          setFinishOnTouchOutside(true);
        } catch (Exception e) {
          e.printStackTrace();
          setErrorMessage(getString(R.string.error_generic));
          setLoading(false);
          setFinishOnTouchOutside(true);
        }
      }
    }
    if (socialLogin != null) {
      socialLogin.logOut();
    }
  }

  /**
   * Cancelled calls are ignored. A NoInternetException gets the connection message and any other
   * error gets the generic one, and both return the dialog to idle.
   */
  @Override public void onFailure(Call<LoginResponse> call, Throwable t) {
    if (!call.isCanceled()) {
      if (t instanceof NoInternetException) {
        setErrorMessage(getString(R.string.error_internet_connection));
      } else {
        setErrorMessage(getString(R.string.error_generic));
      }
      setLoading(false);
      setFinishOnTouchOutside(true);
    }
  }
}
