// Stand-in for the Intercom SDK (not served to this build): recognises Intercom's own pushes (data
// key "receiver" = "intercom_sdk"); with no Intercom service the token is only kept and Intercom
// pushes are dropped.
package io.intercom.android.sdk.push;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class IntercomPushClient {

    private String token;

    public void sendTokenToIntercom(Application application, String token) {
        this.token = token;
    }

    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
        Log.d("Intercom", "push dropped: " + message);
    }
}
