// Stand-in for the Facebook SDK (not served to this build): app-activation events; there is no
// Facebook service, so nothing is sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
