// Stand-in for the Facebook SDK (not served to this build): the SDK's screen for login and share.
// There is no Facebook service, so it finishes at once as cancelled, unless a test has handed it a
// login result first (setTestResult; used by the next login only).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.FacebookActivity.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.FacebookActivity.access_token";

    private static String testAccessToken;

    /** For tests: the next login answers success with this access token. */
    public static synchronized void setTestResult(String accessToken) {
        testAccessToken = accessToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = null;
        synchronized (FacebookActivity.class) {
            if (ACTION_LOGIN.equals(getIntent().getAction())) {
                token = testAccessToken;
                testAccessToken = null;
            }
        }
        if (token != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
