/*
 * Sends an OfferRequest to the backend's article-creation endpoint and reports the result as an
 * OfferCreation event that carries the request and the Listing it belongs to. onRun enqueues the
 * call and returns at once, so outcomes reach listeners only through the bus and never through the
 * job queue's retry handling. A rejected response has its error body parsed into an ApiResponse,
 * so listeners can get the backend's reason.
 */
package ch.zalridex.android.job;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.OfferCreation;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.ArticleLink;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class CreateCustomarticleJob extends Job {
    private final int itemHash;
    private final OfferRequest item;
    private final Listing article;
    private final boolean published;
    private Call<ArticleLink> call;

    public CreateCustomarticleJob(OfferRequest articleRequest, Listing attachment, boolean isPublished, long delay) {
        // Grouped by the request's hashCode, so two jobs whose requests hash equally run one after
        // the other rather than at the same time.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(articleRequest.hashCode())).delayInMs(delay));
        article = attachment;
        itemHash = articleRequest.hashCode();
        item = articleRequest;
        published = isPublished;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        call = ApiClient.getInstance().getService().createArticle(item, Credentials.backendOverride);
        call.enqueue(new Callback<ArticleLink>() {
            @Override
            public void onResponse(Call<ArticleLink> call, Response<ArticleLink> response) {
                // Only 200 and 201 count as success; a 204 or any other code takes the error path.
                if (response.code() == 200 || response.code() == 201) {
                    // The success event carries the URL from the response body and the published
                    // flag given to the constructor.
                    MainThreadBus.getInstance().post(new OfferCreation(item, article, true, null, published, response.body().url));
                } else {
                    try {
                        // Uses the same Retrofit converter as normal responses to read the error
                        // body as an ApiResponse; if parsing throws, the catch below posts the
                        // failure with no error object.
                        Converter<ResponseBody, ApiResponse> converter = ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]);
                        ApiResponse error = converter.convert(response.errorBody());
                        MainThreadBus.getInstance().post(new OfferCreation(item, article, false, error, false, null));
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainThreadBus.getInstance().post(new OfferCreation(item, article, false, null, false, null));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArticleLink> call, Throwable t) {
                // On a transport failure, as on every failure path here, published is reported as
                // false whatever the constructor received.
                MainThreadBus.getInstance().post(new OfferCreation(item, article, false, null, false, null));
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
