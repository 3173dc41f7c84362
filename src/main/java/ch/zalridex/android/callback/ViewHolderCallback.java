/*
 * Reports clicks on an Offer together with the clicked view, and tells when an OfferAdapter holder
 * is attached or detached.
 */
package ch.zalridex.android.callback;

import android.view.View;

import ch.zalridex.android.adapter.OfferAdapter;
import ch.zalridex.android.offer.Offer;

public interface ViewHolderCallback {
    void onOfferClick(Offer offer, View v);
    void onViewAttached(OfferAdapter.OfferViewHolder holder);
    void onViewDetached(OfferAdapter.OfferViewHolder holder);
}
