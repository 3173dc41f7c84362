// Stand-in for the Facebook SDK (not served to this build): marks the SDK initialized and calls
// back at once; there is no Facebook service behind it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile boolean initialized;

    public static synchronized void sdkInitialize(Context applicationContext) {
        sdkInitialize(applicationContext, null);
    }

    public static synchronized void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
