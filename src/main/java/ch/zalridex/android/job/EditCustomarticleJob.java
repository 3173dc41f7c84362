/*
 * Sends an edited OfferRequest for an existing offer to the backend and posts an OfferRecord event
 * carrying the offer id, the request and its Listing. onRun only enqueues the call, so the job
 * ends before the answer arrives and the callback alone decides what is posted. Because the call
 * is typed to a raw ResponseBody, the success body is never read and only the status code matters
 * there.
 */
package ch.zalridex.android.job;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.OfferRecord;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.listing.Listing;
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

public class EditCustomarticleJob extends Job {
    private final OfferRequest customarticle;
    private final long offerId;
    private final Listing attachment;
    private Call<ResponseBody> call;

    public EditCustomarticleJob(long offerId, OfferRequest item, Listing attachment, long delay) {
        // For offer 42 the group is "42EditCustomarticleJob", which runs edits to one offer one at
        // a time; delay holds the job back that many milliseconds.
        super(new Params(500).requireNetwork().groupBy(String.valueOf(offerId) + "EditCustomarticleJob").delayInMs(delay));
        this.offerId = offerId;
        customarticle = item;
        this.attachment = attachment;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        call = ApiClient.getInstance().getService().editArticle(offerId, customarticle, Credentials.backendOverride);
        call.enqueue(new RetryCallback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful accepts any code from 200 through 299, so a 204 with no body also
                // counts as success.
                if (response.isSuccessful()) {
                    MainThreadBus.getInstance().post(new OfferRecord(offerId, customarticle, attachment, true, null));
                } else {
                    try {
                        // On rejection the error body is parsed into an ApiResponse for listeners;
                        // if that throws, the same event is posted with a null error.
                        Converter<ResponseBody, ApiResponse> converter = ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]);
                        ApiResponse apiResponse = converter.convert(response.errorBody());
                        MainThreadBus.getInstance().post(new OfferRecord(offerId, customarticle, attachment, false, apiResponse));
                    } catch (Exception e) {
                        e.printStackTrace();
                        MainThreadBus.getInstance().post(new OfferRecord(offerId, customarticle, attachment, false, null));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure is reported exactly like an unparseable rejection: false and
                // no ApiResponse.
                MainThreadBus.getInstance().post(new OfferRecord(offerId, customarticle, attachment, false, null));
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
