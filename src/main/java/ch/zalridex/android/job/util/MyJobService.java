package ch.zalridex.android.job.util;

import ch.zalridex.android.ZalridexApp;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;

/**
 * The clean, copy/paste way to have a {@link FrameworkJobSchedulerService} with
 * your own JobManager.
 */
public class MyJobService extends FrameworkJobSchedulerService {

    /**
     * Returns the JobManager held by ZalridexApp, the same source MyGcmJobService uses.
     */
    @Override
    protected JobManager getJobManager() {
        return ZalridexApp.getInstance().getJobManager();
    }

}
