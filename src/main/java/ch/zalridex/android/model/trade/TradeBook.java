/*
 * Sorts a list of trade offers into five lists by their openStatus code, and can store the sorted
 * result as JSON in the app preferences. The five list references are final and are filled only in
 * the constructor. Any later change goes through the lists themselves.
 */
package ch.zalridex.android.model.trade;

import android.content.Context;

import ch.zalridex.android.util.AppPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TradeBook {
    public final ArrayList<TradeOffer> pendingTrades = new ArrayList<>();
    public final ArrayList<TradeOffer> activeTrades = new ArrayList<>();
    public final ArrayList<TradeOffer> completedTrades = new ArrayList<>();
    public final ArrayList<TradeOffer> cancelledTrades = new ArrayList<>();
    public final ArrayList<TradeOffer> disputedTrades = new ArrayList<>();

    public TradeBook(ArrayList<TradeOffer> tradeOffers) {
        // A null input leaves all five lists empty.
        if (tradeOffers != null) {
            for (TradeOffer offer : tradeOffers) {
                // Codes 1 to 5 map to pending, active, completed, cancelled and disputed; an offer
                // with any other code lands in no list.
                switch (offer.openStatus) {
                    case 1:
                        pendingTrades.add(offer);
                        break;
                    case 2:
                        activeTrades.add(offer);
                        break;
                    case 3:
                        completedTrades.add(offer);
                        break;
                    case 4:
                        cancelledTrades.add(offer);
                        break;
                    case 5:
                        disputedTrades.add(offer);
                        break;
                }
            }
        }
    }

    public int countOpenTrades() {
        // Counts only the disputed, active and completed offers; with 3 pending, 2 active, 1
        // completed and 1 disputed it returns 4.
        return disputedTrades.size() + activeTrades.size() + completedTrades.size();
    }

    public void saveTrades(Context activity) {
        // A default Gson does not consult @Expose, so every non-transient field of every offer in
        // all five lists is written.
        Gson gson = new Gson();
        String json = gson.toJson(this);

        // Written under a fixed key, so every save targets the same preference entry.
        AppPreferences.putString(activity, "sorted_trades_object_key", json);
    }
}
