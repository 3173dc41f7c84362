package ch.zalridex.android.callback;

import android.net.Uri;

import ch.zalridex.android.model.article.OfferRequest;

/**
 * Callbacks around an OfferRequest: image picks, removal, selection, submission, the fees screen,
 * and the done and cancel steps.
 */
public interface OfferActionListener {
    void onImageSelected(Uri uri, String path);
    void onRemove(OfferRequest request);
    void onOfferSelected(long offerCount, OfferRequest request);
    void onSubmit(OfferRequest request);
    void onDone();
    void showFees();
    void onCancel();
    android.support.v7.app.AppCompatActivity buildDialog();
}
