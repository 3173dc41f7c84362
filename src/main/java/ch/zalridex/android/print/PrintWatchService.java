/*
 * Background service that watches the system print queue and stops itself once printing has been
 * idle for a while. onCreate starts a timer that calls run every three seconds. Each run records
 * the current time as the last activity while any print job is created, queued or started. It
 * stops the service once more than six seconds have passed since then, and onDestroy stops the
 * timer.
 */
package ch.zalridex.android.print;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PrintWatchService extends Service implements Runnable {
    private PrintManager printManager = null;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set when the service object is built, so a service that never sees a job still waits out the
     * idle limit counted from its start.
     */
    private long lastActivityTime = SystemClock.elapsedRealtime();

    @Override
    public void onCreate() {
        super.onCreate();
        this.printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        // The first check comes after 3 seconds and then every 3 seconds, on the executor's single
        // thread.
        executor.scheduleAtFixedRate(this, 3, 3, TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    // Stops the service once no print job is waiting or running
    @Override
    public void run() {

        for (PrintJob printJob : printManager.getPrintJobs()) {
            if ((printJob.getInfo().getState() == PrintJobInfo.STATE_CREATED) || printJob.isQueued() || printJob.isStarted()) {
                lastActivityTime = SystemClock.elapsedRealtime();
            }
        }

        // With no jobs from the start, the check at about 3 seconds is below the limit, and the
        // service stops at the check near 6 or 9 seconds, depending on whether the elapsed time
        // has just passed 6000 ms.
        if ((SystemClock.elapsedRealtime() - lastActivityTime) > 6000) {
            stopSelf();
        }
    }
}
