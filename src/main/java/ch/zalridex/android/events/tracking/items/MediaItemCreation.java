/*
 * Event object for a newly created media item that, when tracked is true, logs the creation to
 * analytics and to Intercom from its constructor. The getters return the values passed in.
 * markReported and isReported keep a flag that only markReported changes, and only to true.
 */
package ch.zalridex.android.events.tracking.items;

import android.os.Bundle;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.IntercomHelper;

import java.util.HashMap;
import java.util.Map;

public class MediaItemCreation {
    private final ch.zalridex.android.offer.OfferDraft mediaItem;
    private final long offerId;
    private final boolean tracked;
    private final ApiResponse owner;
    private final boolean promoted;
    private final String source;
    private boolean reported = false;

    public ch.zalridex.android.offer.OfferDraft getMediaItem() {
        return mediaItem;
    }

    public boolean isTracked() {
        return tracked;
    }

    public ApiResponse getOwner() {
        return owner;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public String getSource() {
        return source;
    }

    public MediaItemCreation(long offerId, ch.zalridex.android.offer.OfferDraft mediaItem, boolean tracked, ApiResponse owner, boolean promoted, String source) {
        this.offerId = offerId;
        this.mediaItem = mediaItem;
        this.tracked = tracked;
        this.owner = owner;
        this.promoted = promoted;
        this.source = source;

        if (tracked) {
            // The analytics event is skipped when the app or its analytics is missing, but the
            // Intercom event below is still sent.
            if (ZalridexApp.getInstance() != null && ZalridexApp.getInstance().getAnalytics() != null) {
                Bundle bundle = new Bundle();

                bundle.putString("offer_id", String.valueOf(offerId));

                ZalridexApp.getInstance().getAnalytics().logEvent("android_media_item_created", bundle);
            }

            Map<String, String> props = new HashMap<>();
            // Any exception here is swallowed and the entries added so far are kept. For example,
            // a null mediaItem fails on price, leaving only article_id and category.
            try {
                props.put("article_id", String.valueOf(offerId));
                props.put("category", String.valueOf("media_item"));
                props.put("price", FormatUtils.formatDecimal(mediaItem.price));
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
