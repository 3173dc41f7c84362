/*
 * Event object for a newly created offer that, when tracked is true, reports it from the
 * constructor. It logs an analytics event with the category id, then an Intercom created-offer
 * event carrying the offer's version as article_id, the category name and the formatted price.
 * Getters return the constructor arguments, and markReported sets a flag that isReported reads.
 */
package ch.zalridex.android.events.tracking.items;

import android.os.Bundle;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.IntercomHelper;

import java.util.HashMap;
import java.util.Map;

public class OfferCreation {
    private final OfferRequest offer;
    private final boolean tracked;
    private final ApiResponse owner;
    private final Listing category;
    private final boolean promoted;
    private final String source;
    private boolean reported = false;

    public OfferRequest getOffer() {
        return offer;
    }

    public boolean isTracked() {
        return tracked;
    }

    public ApiResponse getOwner() {
        return owner;
    }

    public Listing getCategory() {
        return category;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public String getSource() {
        return source;
    }

    public OfferCreation(OfferRequest offer, Listing category, boolean tracked, ApiResponse owner, boolean promoted, String source) {
        this.offer = offer;
        this.category = category;
        this.tracked = tracked;
        this.owner = owner;
        this.promoted = promoted;
        this.source = source;

        if (tracked) {
            // Only the analytics call depends on the app instance; the Intercom event is sent
            // whenever tracked is true.
            if (ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
                Bundle bundle = new Bundle();

                bundle.putString("category_id", String.valueOf(offer.categoryId));

                ZalridexApp.getInstance().getAnalytics().logEvent("android_open_item_created", bundle);
            }

            Map<String, String> props = new HashMap<>();
            // Failures are swallowed and logging continues with the entries made so far. With a
            // null category, for example, category.name throws and props holds only article_id.
            try {
                props.put("article_id", String.valueOf(offer.version));
                props.put("category", String.valueOf(category.name));
                props.put("price", FormatUtils.formatDecimal(offer.price));
            } catch (Exception e) {
            }

            IntercomHelper.IntercomEvents.logEvent("created-offer", props);
        }
    }

    public void markReported() {
        reported = true;
    }

    public boolean isReported() {
        return reported;
    }
}
