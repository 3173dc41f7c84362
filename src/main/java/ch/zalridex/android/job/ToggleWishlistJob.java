/*
 * Asks the backend to toggle an offer's wishlist state and posts a WatchlistChange with the
 * outcome. onRun only enqueues the call, so the job completes at once and the callback alone
 * reports success or failure.
 */
package ch.zalridex.android.job;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.WatchlistChange;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import retrofit2.Call;
import retrofit2.Response;

public class ToggleWishlistJob extends Job {

    private final long offerId;
    private Call<ApiResponse> call;
    /**
     * Echoed back in every event; the request itself carries only offerId, so this is the caller's
     * own view of the new state.
     */
    private boolean wishlisted = false;

    public ToggleWishlistJob(long offerId, boolean wishlisted) {
        // For offer 42 the group is "42_ToggleWishlistJob", which keeps repeated toggles of one
        // offer in order.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(offerId) + "_ToggleWishlistJob"));
        this.wishlisted = wishlisted;
        this.offerId = offerId;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        call = ApiClient.getInstance().getService().toggleWishlist(offerId, Credentials.backendOverride);
        call.enqueue(new RetryCallback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Success requires a response with a body whose isSuccess is true; a missing body
                // and a transport failure both give false.
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    MainThreadBus.getInstance().post(new WatchlistChange(offerId, true, wishlisted));
                } else {
                    MainThreadBus.getInstance().post(new WatchlistChange(offerId, false, wishlisted));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainThreadBus.getInstance().post(new WatchlistChange(offerId, false, wishlisted));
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
