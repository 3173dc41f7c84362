package ch.zalridex.android.network;

import android.os.Handler;

public abstract class RetryCallback<T> implements f.d_2<T> {

    /**
     * The count is per callback instance and never resets, so one instance allows three retries in
     * total.
     */
    private int retryCount = 0;

    @Override
    public void a(final f.b_2<T> call, final Throwable e) {
        if (!call.b()) {
            retryCount++;
            // This allows up to three retries, 300 ms apart, before onFailure gets the last error.
            if (retryCount <= 3) {
                new Handler().postDelayed(()->retry(call), 300);
            } else {
                onFailure(e);
            }
        }
    }

    private void retry(f.b_2<T> call) {
        call.c().a(this);
    }

    public abstract void onFailure(Throwable t);

}
