/*
 * Creates an offer on the backend from an OfferDraft and posts a MediaItemCreation event with the
 * new article id and URL, or -1 and no URL on failure. onRun enqueues the call and returns, so the
 * queue treats the job as done and only the callback decides what listeners see. Error bodies are
 * parsed into an ApiResponse for the event when possible.
 */
package ch.zalridex.android.job;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.MediaItemCreation;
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

public class CreateOfferJob extends Job {
    private final int itemHash;
    private final OfferDraft offer;
    private final boolean published;
    private Call<ArticleLink> call;

    public CreateOfferJob(OfferDraft offerRequest, boolean isPublished, long delay) {
        // Grouped by the draft's hashCode, so drafts with equal hashCode are run one at a time;
        // the job waits delay milliseconds before it may run.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(offerRequest.hashCode())).delayInMs(delay));
        itemHash = offerRequest.hashCode();
        offer = offerRequest;
        published = isPublished;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        call = ApiClient.getInstance().getService().createOffer(offer, Credentials.backendOverride);
        call.enqueue(new RetryCallback<ArticleLink>() {
            @Override
            public void onResponse(Call<ArticleLink> call, Response<ArticleLink> response) {
                // 200 and 201 are the only success codes; the article id and the URL both come
                // from the response body.
                if (response.code() == 200 || response.code() == 201) {
                    MainThreadBus.getInstance().post(new MediaItemCreation(response.body().articleId, offer, true, null, published, response.body().url));
                } else {
                    try {
                        // Reads the error body with Retrofit's ApiResponse converter; a parse
                        // exception falls through to the catch, which posts the same failure
                        // without the error object.
                        Converter<ResponseBody, ApiResponse> converter = ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]);
                        ApiResponse error = converter.convert(response.errorBody());
                        // Failures carry -1 in place of an article id, while published is passed
                        // through unchanged on every path.
                        MainThreadBus.getInstance().post(new MediaItemCreation(-1, offer, false, error, published, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainThreadBus.getInstance().post(new MediaItemCreation(-1, offer, false, null, published, null));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                MainThreadBus.getInstance().post(new MediaItemCreation(-1, offer, false, null, published, null));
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
