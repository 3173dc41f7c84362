/*
 * Connects the app to Intercom. initIntercom forwards the Firebase push token and, once the remote
 * config arrives, registers the member as an identified Intercom user with custom attributes. The
 * push client is created lazily and kept in a static field for reuse. IntercomEvents forwards
 * named events whenever an Intercom client exists.
 */
package ch.zalridex.android.util;

import android.app.Application;

import ch.zalridex.android.model2.ConfigManager;

import com.google.firebase.iid.FirebaseInstanceId;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.HashMap;
import java.util.Map;

public class IntercomHelper {

    private static IntercomPushClient pushClient = null;


    public static IntercomPushClient getPushClient() {
        if (pushClient == null) {
            pushClient = new IntercomPushClient();
        }

        return pushClient;
    }

    public static void initIntercom(Application app) {
        // send the Firebase token to Intercom
        String token = FirebaseInstanceId.getInstance().getToken();
        // getToken returns null until Firebase has issued a token, and in that case no token is
        // sent here.
        if (token != null) {
            getPushClient().sendTokenToIntercom(app, token);
        }

        // register the current user with Intercom, except for the US
        ConfigManager.fetchConfig(config -> {
            // This runs in the fetchConfig callback, so registration can happen after initIntercom
            // has returned. A null config, or a country of us in any letter case, skips
            // registration.
            if (config != null && !config.country.equalsIgnoreCase("us")) {
                Map<String, Object> attribs = new HashMap<>();
                if (config.intercom != null) {
                    for (Map.Entry<String, String> entry : config.intercom.entrySet()) {
                        attribs.put(entry.getKey(), entry.getValue());
                    }
                }
                // Written after the config.intercom entries, so it overrides any entry that uses
                // the same key.
                attribs.put("nickname", config.nickname);

                UserAttributes attr = new UserAttributes.Builder()
                        .withCustomAttributes(attribs)
                        .withEmail(config.fullAddress.email)
                        .withUserId(String.valueOf(config.memberId))
                        .build();

                // memberId as a string is the user id both here and in the attributes.
                Registration reg = Registration.create().withUserId(String.valueOf(config.memberId)).withUserAttributes(attr);
                Intercom.client().registerIdentifiedUser(reg);
            }
        });
    }


    public static class IntercomEvents {
        public static void logEvent(String eventName, Map<String, String> params) {
            if (eventName == null) {
                return;
            }

            if (Intercom.client() != null) {
                // A null params map selects the logEvent overload that takes no parameters.
                if (params != null) {
                    Intercom.client().logEvent(eventName, params);
                } else {
                    Intercom.client().logEvent(eventName);
                }
            }
        }
    }

}
