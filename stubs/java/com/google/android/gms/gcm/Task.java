// Stand-in for the Google Play services GCM network manager (not served to this build; used by the
// job queue's GCM scheduler below API 21): a task to run in a GcmTaskService.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    final String tag;
    final Class<? extends GcmTaskService> service;
    final Bundle extras;

    Task(String tag, Class<? extends GcmTaskService> service, Bundle extras) {
        this.tag = tag;
        this.service = service;
        this.extras = extras;
    }
}
