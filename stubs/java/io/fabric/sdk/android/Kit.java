// Stand-in for the Fabric SDK (not served to this build): a component that Fabric.with() starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with(). */
    protected void onStart(Context context) {
    }
}
