/*
 * Uploads one image to the backend and reports where it ended up. The image is read and
 * base64-encoded inside onRun on the job thread, wrapped in a ContentBody and sent, and the
 * callback posts the outcome. The Retrofit call is stored so onCancel can stop it, but it stays
 * null when the upload is skipped.
 */
package ch.zalridex.android.job;

import android.net.Uri;

import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.links.ArticleLink;
import ch.zalridex.android.upload.ContentBody;
import ch.zalridex.android.upload.ImageRef;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.cache.CacheUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uploads one image as base64 and reports an ArticleLink with the source Uri and the target
 * Listing.
 */
public class UploadImageJob extends Job {
    private final int uriHash;
    private final Listing target;
    private final Uri uri;
    private Call<ImageRef> call;

    public UploadImageJob(Uri imageUri, String name, Listing attachment) {
        // Grouped by the Uri's path so uploads of the same file run one at a time; the name
        // becomes a tag so the queue can find or cancel the job by it.
        super(new Params(500).requireNetwork().groupBy(imageUri.getPath()).addTags(new String[]{name}));
        uriHash = imageUri.hashCode();
        uri = imageUri;
        target = attachment;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // If backendOverride is null or empty, nothing is sent and no ArticleLink is posted, so
        // listeners get no result for this image.
        if (Credentials.backendOverride != null && !Credentials.backendOverride.isEmpty()) {
            // Encoding happens before the request; if it throws, the exception leaves onRun before
            // any call is made.
            String base64Encoded = CacheUtils.encodeUriToBase64(uri);
            ContentBody image = new ContentBody(base64Encoded);
            call = ApiClient.getInstance().getService().uploadImage(image, Credentials.backendOverride);
            call.enqueue(new RetryCallback<ImageRef>() {
                @Override
                public void onResponse(Call<ImageRef> call, Response<ImageRef> response) {
                    // Only 200 and 201 count as success; the success event carries the URL from
                    // the response body, failures an empty string.
                    if (response.code() == 200 || response.code() == 201) {
                        MainThreadBus.getInstance().post(new ArticleLink(true, response.body().url, uri, target));
                    } else {
                        MainThreadBus.getInstance().post(new ArticleLink(false, "", uri, target));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    MainThreadBus.getInstance().post(new ArticleLink(false, "", uri, target));
                }
            });
        }
    }

    @Override
    protected void onCancel(int attempt, Throwable throwable) {
        // call is still null if onRun never reached the request, for instance when backendOverride
        // was empty.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int attempt, int maxAttempts) {
        return null;
    }
}
