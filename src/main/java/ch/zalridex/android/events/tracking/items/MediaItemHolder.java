package ch.zalridex.android.events.tracking.items;

import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.offer.MediaItem;

/**
 * Holds the same data as MediaItemCreation without a source, and building it logs nothing. offerId
 * is boxed, so it may be null.
 */
public class MediaItemHolder {
    private final MediaItem mediaItem;
    private final Long offerId;
    private final boolean tracked;
    private final ApiResponse owner;
    private final boolean promoted;

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean isTracked() {
        return tracked;
    }

    public ApiResponse getOwner() {
        return owner;
    }

    public MediaItemHolder(Long offerId, MediaItem mediaItem, boolean tracked, ApiResponse owner, boolean promoted) {
        this.offerId = offerId;
        this.mediaItem = mediaItem;
        this.tracked = tracked;
        this.owner = owner;
        this.promoted = promoted;
    }
}
