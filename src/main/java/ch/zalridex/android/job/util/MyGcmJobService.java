package ch.zalridex.android.job.util;

import ch.zalridex.android.ZalridexApp;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

/**
 * The clean, copy/paste way to have a {@link GcmJobSchedulerService} with
 * your own JobManager.
 */
public class MyGcmJobService extends GcmJobSchedulerService {

    /**
     * Returns the JobManager held by ZalridexApp, the same source MyJobService uses.
     */
    @Override
    protected JobManager getJobManager() {
        return ZalridexApp.getInstance().getJobManager();
    }

}
