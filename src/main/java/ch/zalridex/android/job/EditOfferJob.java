/*
 * Updates an existing offer on the backend from an OfferDraft and posts a MediaItemHolder event
 * with the outcome. onRun enqueues the Retrofit call and returns, so results reach listeners only
 * through the callback on the bus. Failed responses try to carry the backend's ApiResponse, and
 * every failure path reports -1 as the article id.
 */
package ch.zalridex.android.job;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.MediaItemHolder;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.offer.ArticleLink;
import ch.zalridex.android.offer.OfferDraft;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

public class EditOfferJob extends Job {
    private final long offerId;
    private final boolean published;
    private final OfferDraft offer;
    private Call<ArticleLink> call;

    public EditOfferJob(long offerId, OfferDraft offerRequest, boolean isPublished, long delay) {
        // For offer 42 the group is "42EditOfferJob", so edits to the same offer run in order; the
        // job waits delay milliseconds before its first run.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(offerId) + "EditOfferJob").delayInMs(delay));
        this.offerId = offerId;
        offer = offerRequest;
        published = isPublished;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        call = ApiClient.getInstance().getService().editOffer(offerId, offer, Credentials.backendOverride);
        call.enqueue(new RetryCallback<ArticleLink>() {
            @Override
            public void onResponse(Call<ArticleLink> call, Response<ArticleLink> response) {
                // Only 200 and 201 succeed; the article id is taken from the response body, not
                // from offerId, so it is whatever the backend returns.
                if (response.code() == 200 || response.code() == 201) {
                    MainThreadBus.getInstance().post(new MediaItemHolder(response.body().articleId, offer, true, null, published));
                } else {
                    try {
                        // Parses the error body with Retrofit's converter for ApiResponse; a parse
                        // exception is caught and the event goes out with no error object.
                        Converter<ResponseBody, ApiResponse> converter = ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]);
                        ApiResponse apiResponse = converter.convert(response.errorBody());
                        MainThreadBus.getInstance().post(new MediaItemHolder(-1, offer, false, apiResponse, published));
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainThreadBus.getInstance().post(new MediaItemHolder(-1, offer, false, null, published));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // published is passed through on failure too, so listeners see on every path the
                // flag the job was built with.
                MainThreadBus.getInstance().post(new MediaItemHolder(-1, offer, false, null, published));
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
