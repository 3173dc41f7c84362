// Stand-in for Google Play services (not served to this build): the Google sign-in screen. There
// is no Google account service, so it finishes at once as cancelled, unless a test has handed it
// an ID token first (setTestResult; used by the next sign-in only).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.id_token";

    private static String testIdToken;

    /** For tests: the next sign-in answers success with this ID token. */
    public static synchronized void setTestResult(String idToken) {
        testIdToken = idToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token;
        synchronized (SignInHubActivity.class) {
            token = testIdToken;
            testIdToken = null;
        }
        if (token != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, token));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
