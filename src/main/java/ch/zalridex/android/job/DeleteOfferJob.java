/*
 * Deletes one offer on the backend through a queued job and reports progress on the main-thread
 * bus. The ArticleRef comes from onAdded when remoteId is 0 and from onRun otherwise, so listeners
 * hear of the deletion either as soon as it is queued or only when the job starts. The request is
 * enqueued in onRun, and its callback builds an OfferDraft from the body, from the parsed error
 * body or from neither.
 */
package ch.zalridex.android.job;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.ArticleRef;
import ch.zalridex.android.events.tracking.items.OfferDraft;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.lang.annotation.Annotation;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Deletes an offer on the backend. An ArticleRef is posted first, then an OfferDraft with the
 * outcome.
 */
public class DeleteOfferJob extends Job {
    private final long offerId;
    private final long remoteId;
    private Call<ApiResponse> call;

    public DeleteOfferJob(long offerId, long remoteId) {
        // For offer 42 the group is "42DeleteOfferJob", which keeps deletions of the same offer
        // from overlapping.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(offerId) + "DeleteOfferJob").delayInMs(remoteId));
        this.offerId = offerId;
        this.remoteId = remoteId;
    }

    @Override
    public void onAdded() {
        // With remoteId 0 the ArticleRef goes out as soon as the job is added to the queue, before
        // the job ever runs.
        if (remoteId == 0) {
            MainThreadBus.getInstance().post(createEvent());
        }
    }

    private ArticleRef createEvent() {
        return new ArticleRef(offerId);
    }

    @Override
    public void onRun() throws Throwable {
        if (remoteId != 0) {
            MainThreadBus.getInstance().post(createEvent());
        }
        call = ApiClient.getInstance().getService().deleteOffer(offerId, Credentials.backendOverride);
        call.enqueue(new RetryCallback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Success needs a non-null response whose body reports success; the early return
                // keeps the failure event below from also being posted.
                if (response != null) {
                    ApiResponse apiResponse = response.body();
                    if (apiResponse != null && apiResponse.isSuccess()) {
                        MainThreadBus.getInstance().post(new OfferDraft(offerId, true, true));
                        return;
                    }
                }
                OfferDraft deletion = new OfferDraft(offerId, true, false);
                if (response != null) {
                    ApiResponse apiResponse = response.body();
                    // The failure description comes from the body's message when there is a body,
                    // otherwise from the parsed error body; if there is neither, the description
                    // is left unset.
                    if (apiResponse != null) {
                        deletion.setDescription(apiResponse.getMessage());
                    } else {
                        try {
                            if (response.errorBody() != null) {
                                apiResponse = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                                deletion.setDescription(apiResponse.getMessage());
                            }
                        } catch (Exception e) {
                            // A parse failure still yields an event, with the description set to
                            // an empty string.
                            deletion.setDescription("");
                            e.printStackTrace();
                        }
                    }
                }
                MainThreadBus.getInstance().post(deletion);
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure posts with both flags false, which listeners can tell apart
                // from a backend rejection, posted as (true, false).
                MainThreadBus.getInstance().post(new OfferDraft(offerId, false, false));
            }
        });
    }

    @Override
    protected void onCancel(int attempt, Throwable throwable) {
        call.cancel();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int attempt, int maxAttempts) {
        return null;
    }
}
