/*
 * Asks the backend to change one offer's status and reports the outcome as an OfferPausedEvent on
 * the main-thread bus. onRun only enqueues the Retrofit call and returns, so the job queue sees
 * the job finish at once and the result reaches listeners only through the callback. The call is
 * kept in a field so onCancel can cancel it.
 */
package ch.zalridex.android.job;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.OfferPausedEvent;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeStatusJob extends Job {
    private final long itemId;
    private final boolean updateList;
    private Call<ApiResponse> call;

    public ChangeStatusJob(long offerId, boolean updateList) {
        // Priority 500, runs only when a network is present; for offer 42 the group is
        // "42_ChangeStatusJob", so status changes for one offer run one after another and never
        // overlap.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(offerId) + "_ChangeStatusJob"));
        itemId = offerId;
        this.updateList = updateList;
    }

    public ChangeStatusJob(long offerId, long delay, boolean updateList) {
        // Same as the first constructor, but the queue holds the job back for delay milliseconds
        // before it may run.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(offerId) + "_ChangeStatusJob").delayInMs(delay));
        itemId = offerId;
        this.updateList = updateList;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Only itemId goes into the request. updateList is never sent; it is only echoed back in each
        // event.
        call = ApiClient.getInstance().getService().changeOfferStatus(itemId, Credentials.backendOverride);
        call.enqueue(new RetryCallback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The two leading flags follow the outcome: (true, true) when the body reports
                // success, (true, false) when a response came without a successful body, and
                // (false, false) from onFailure.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    MainThreadBus.getInstance().post(new OfferPausedEvent(itemId, true, true, updateList));
                } else {
                    MainThreadBus.getInstance().post(new OfferPausedEvent(itemId, true, false, updateList));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainThreadBus.getInstance().post(new OfferPausedEvent(itemId, false, false, updateList));
            }
        });
    }

    @Override
    protected void onCancel(int attempt, Throwable throwable) {
        call.cancel();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int host, int maxHost) {
        return null;
    }
}
