/*
 * Wires a view so that a click asks the backend for the article's shareable link and, when the
 * reply succeeds with a body, opens the system share chooser with that link as plain text. attach
 * must be called before clicks do anything. The request runs asynchronously, and an unsuccessful
 * response or a failure shows the user nothing.
 */
package ch.zalridex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.ImageLink;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleShareButton {
    private final Context context;
    private final long articleId;
    private final View view;

    public ArticleShareButton(Context context, long articleId, View view) {
        this.context = context;
        this.articleId = articleId;
        this.view = view;
    }

    public void attach() {
        view.setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The article id is sent together with Credentials.backendOverride; the link arrives
            // later in the callback, not here.
            ApiClient.getInstance().getService().getArticleUrl(articleId,
                    Credentials.backendOverride).enqueue(new RetryCallback<ImageLink>() {

                @Override
                public void onResponse(Call<ImageLink> call, Response<ImageLink> response) {
                    // Both checks are needed, because an error status or an empty body would
                    // otherwise reach shareText with no link to read.
                    if (response.isSuccessful() && response.body() != null) {
                        shareText(response.body().url);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    };

    /**
     * The send intent is wrapped in createChooser, titled with the share_article string, so the
     * user picks the target app.
     */
    private void shareText(String link) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, link);
        i.setType("text/plain");
        context.startActivity(Intent.createChooser(i, context.getString(R.string.share_article)));
    }
}
