/*
 * Pairs an Offer with the View showing it, reusing one static instance across all obtain calls.
 */
package ch.zalridex.android.events.tracking.items;

import android.view.View;

import ch.zalridex.android.offer.Offer;

public class ItemViewHolder {
    private Offer item;
    private View view;
    /**
     * Created on the first obtain call and overwritten in place by every later one.
     */
    private static ItemViewHolder instance = null;

    private ItemViewHolder(Offer item, View view) {
        this.item = item;
        this.view = view;
    }

    private void update(Offer item, View view) {
        this.item = item;
        this.view = view;
    }

    public Offer getItem() {
        return item;
    }

    public View getView() {
        return view;
    }

    // Reuses a single shared instance.
    public static ItemViewHolder obtain(Offer item, View view) {
        if (instance == null) {
            instance = new ItemViewHolder(item, view);
        }
        else {
            // A caller still holding an earlier result now sees this item and view instead of the
            // old pair.
            instance.update(item, view);
        }

        return instance;
    }
}
