// Stand-in for the Fabric SDK (not served to this build): starts the given kits once; there is no
// crash-reporting service behind it.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext());
            }
        }
        return singleton;
    }
}
