// Stand-in for the Facebook SDK (not served to this build): starts FacebookActivity for a login and
// reports its result (through the CallbackManager the host feeds its activity results to) as
// success with the access token, or as cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    private AccessToken currentToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> {
                    String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
                    if (resultCode == Activity.RESULT_OK && token != null) {
                        currentToken = new AccessToken(token);
                        callback.onSuccess(new LoginResult(currentToken));
                    } else {
                        callback.onCancel();
                    }
                    return true;
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN);
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        currentToken = null;
    }
}
