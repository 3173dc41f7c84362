package ch.zalridex.android.job.util;

import ch.zalridex.android.ZalridexApp;

import com.b.a.a.j.a_2;
import com.b.a.a.k_2;

/**
 * The clean, copy/paste way to have a {@link com.b.a.a.j.a_2} with
 * your own JobManager.
 */
public class MyJobService extends a_2 {

    /**
     * Returns the JobManager held by ZalridexApp, the same source MyGcmJobService uses.
     */
    @Override
    protected k_2 a() {
        return ZalridexApp.getInstance().getJobManager();
    }

}
