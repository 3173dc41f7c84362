/*
 * Immutable bundle of an offer id, a media draft, a tracking flag, the owner response and a
 * promoted flag. The constructor fills it, and getters read back the draft, the flag and the
 * owner.
 */
package ch.zalridex.android.events.tracking.items;

import ch.zalridex.android.model2.ApiResponse;

/**
 * Holds the same data as MediaItemCreation without a source, and building it logs nothing.
 */
public class MediaItemHolder {
    private final ch.zalridex.android.offer.OfferDraft mediaItem;
    private final long offerId;
    private final boolean tracked;
    private final ApiResponse owner;
    private final boolean promoted;

    public ch.zalridex.android.offer.OfferDraft getMediaItem() {
        return mediaItem;
    }

    public boolean isTracked() {
        return tracked;
    }

    public ApiResponse getOwner() {
        return owner;
    }

    /**
     * All fields are final, so every value is fixed at construction.
     */
    public MediaItemHolder(long offerId, ch.zalridex.android.offer.OfferDraft mediaItem, boolean tracked, ApiResponse owner, boolean promoted) {
        this.offerId = offerId;
        this.mediaItem = mediaItem;
        this.tracked = tracked;
        this.owner = owner;
        this.promoted = promoted;
    }
}
