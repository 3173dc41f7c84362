// Stand-in for the Google Play services GCM network manager (not served to this build; the job
// queue's GCM scheduler, used below API 21 only, is built against it): the parameters of a task run.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

    private final String tag;
    private final Bundle extras;

    public TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
