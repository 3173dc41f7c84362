// Stand-in for the Google Play services GCM network manager (not served to this build; used by the
// job queue's GCM scheduler, below API 21 only): starts each scheduled task once on its service
// when its window opens; tasks cancelled before then do not run.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Task> pending = new ArrayList<>();

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context);
        }
        return instance;
    }

    public synchronized void schedule(final Task task) {
        pending.add(task);
        long delayMs = task instanceof OneoffTask ? ((OneoffTask) task).windowStart * 1000 : 0;
        handler.postDelayed(() -> run(task), delayMs);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        pending.removeIf(task -> task.service == service);
    }

    private void run(final Task task) {
        synchronized (this) {
            if (!pending.remove(task)) {
                return;
            }
        }
        context.startService(new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setClass(context, task.service)
                .putExtra(GcmTaskService.EXTRA_TAG, task.tag)
                .putExtra(GcmTaskService.EXTRA_EXTRAS, task.extras));
    }
}
