package ch.zalridex.android.model.filter;

import ch.zalridex.android.model.article.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo changes of one offer, as PhotoGrid collects them: replaced photos (photo id to new
 * source), new photos, and the ids of removed photos. They match OfferRequest's
 * replacementImages, newImages and removedImages.
 */
public class PhotoChanges {
    public final long customerId;
    public final List<KeyValue> categories = new ArrayList<>();
    public final List<String> tags = new ArrayList<>();
    public final List<Integer> ids = new ArrayList<>();

    public PhotoChanges(long customerId) {
        this.customerId = customerId;
    }
}
