/*
 * Immutable wrapper around one Offer, set once at construction and returned by getItem.
 */
package ch.zalridex.android.events.tracking.items;

import ch.zalridex.android.offer.Offer;

public class ItemHolder {
    private final Offer item;

    public ItemHolder(Offer item) {
        this.item = item;
    }

    public Offer getItem() {
        return item;
    }
}
