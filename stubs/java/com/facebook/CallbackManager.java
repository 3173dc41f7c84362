// Stand-in for the Facebook SDK (not served to this build): routes the activity results of the
// SDK's own request codes (login, share) to the callbacks registered for them.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
