/*
 * Retries a failed Retrofit call up to three times, 300 ms apart, then passes the error to
 * onFailure(Throwable). Cancelled calls end without any report.
 */
package ch.zalridex.android.network;

import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class RetryCallback<T> implements Callback<T> {

    /**
     * Every retry enqueues this same callback, so the count is shared: failures 1 to 3 retry and
     * the 4th reports.
     */
    private int retryCount = 0;

    @Override
    public void onFailure(final Call<T> call, final Throwable e) {
        if (!call.isCanceled()) {
            retryCount++;
            if (retryCount <= 3) {
                // The no-argument Handler binds to the current thread's Looper, so this must run
                // on a thread that has one.
                new Handler().postDelayed(()->retry(call), 300);
            } else {
                onFailure(e);
            }
        }
    }

    private void retry(Call<T> call) {
        // A Retrofit Call can execute only once, so a clone is enqueued.
        call.clone().enqueue(this);
    }

    public abstract void onFailure(Throwable t);

}
