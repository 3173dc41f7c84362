// Stand-in for the Intercom SDK (not served to this build). There is no Intercom service: the
// client keeps the registered user and the in-app message visibility, logs events to the Android
// log, has no conversations (so nothing unread) and opens no messenger.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {

    public enum Visibility {
        GONE, VISIBLE
    }

    private static final String TAG = "Intercom";
    private static Intercom client;

    private Registration registration;
    private Visibility inAppMessageVisibility = Visibility.VISIBLE;

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom();
        }
    }

    /** The client; also usable before initialize(). */
    public static synchronized Intercom client() {
        if (client == null) {
            client = new Intercom();
        }
        return client;
    }

    public void registerIdentifiedUser(Registration userRegistration) {
        registration = userRegistration;
    }

    public void logout() {
        registration = null;
    }

    public void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    public void displayMessenger() {
        Log.i(TAG, "messenger not available");
    }

    public int getUnreadConversationCount() {
        return 0;
    }

    public void handlePushMessage() {
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    public void logEvent(String name, Map<String, ?> metaData) {
        if (registration != null) {
            Log.d(TAG, "event " + name + (metaData == null ? "" : " " + metaData));
        }
    }
}
