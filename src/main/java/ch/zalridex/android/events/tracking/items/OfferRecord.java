/*
 * Immutable snapshot of an offer request, its listing category, a tracking flag, the owner
 * response and a creation time; unlike OfferCreation, building it logs nothing.
 */
package ch.zalridex.android.events.tracking.items;

import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.listing.Listing;

public class OfferRecord {
    private final OfferRequest offer;
    private final Listing category;
    private final boolean tracked;
    private final ApiResponse owner;
    private final long createdAt;

    public OfferRequest getOffer() {
        return offer;
    }

    public boolean isTracked() {
        return tracked;
    }

    public ApiResponse getOwner() {
        return owner;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Listing getCategory() {
        return category;
    }

    /**
     * createdAt comes first in the argument list although it is assigned last, and it is stored as
     * passed.
     */
    public OfferRecord(long createdAt, OfferRequest offer, Listing category, boolean tracked, ApiResponse owner) {
        this.offer = offer;
        this.category = category;
        this.tracked = tracked;
        this.owner = owner;
        this.createdAt = createdAt;
    }
}
