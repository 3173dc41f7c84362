// Stand-in for Crashlytics (not served to this build): there is no crash-reporting service, so
// reports only go to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }
}
