/*
 * Keeps a listener in step with a list of TradeOffers by replacing all of them, adding one,
 * removing one by its id, or clearing them.
 */
package ch.zalridex.android.callback;

import ch.zalridex.android.model.trade.TradeOffer;

import java.util.ArrayList;

public interface WishlistCallback {
    void onSetAll(ArrayList<TradeOffer> offers);
    void onAdd(TradeOffer offer);
    void onRemoveById(long offerId);
    void onClear();
}
