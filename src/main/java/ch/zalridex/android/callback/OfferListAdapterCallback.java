/*
 * Abstraction over an offer list adapter that can replace, prepend, add, clear or read offers, set
 * its item callback, and expose itself as a RecyclerView.Adapter.
 */
package ch.zalridex.android.callback;

import android.support.v7.widget.RecyclerView;

import ch.zalridex.android.offer.Offer;

import java.util.ArrayList;

public interface OfferListAdapterCallback {
    void prependOffer(Offer offer);
    void setOffers(ArrayList offers);
    void setListener(ViewHolderCallback callback);
    void clearOffers();
    ArrayList getOffers();
    void addOffers(Object value);
    RecyclerView.Adapter asAdapter();
}
