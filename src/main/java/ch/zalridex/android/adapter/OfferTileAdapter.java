/*
 * Variant of OfferAdapter that inflates every item from the card_offer_tile layout. View type 2
 * gets a holder with no listener and shows only its progress layout. Any other type gets the
 * inherited listener, shows the offer layout and binds the offer at that position to the compact
 * binding.
 */
package ch.zalridex.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.R;

/**
 * Populates offers as tiles.
 */
public class OfferTileAdapter extends OfferAdapter {

    public void onBindViewHolder(OfferViewHolder holder, int position) {
        bindOfferViewHolder(holder, position);
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfferViewHolder(parent, viewType);
    }

    @Override
    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_offer_tile, parent, false);
        OfferViewHolder holder;
        if (viewType == 2) {
            holder = new OfferViewHolder(view, null, true);
        } else {
            holder = new OfferViewHolder(view, listener, true);
        }
        return holder;
    }

    @Override
    public void bindOfferViewHolder(OfferViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 2:
                holder.showProgressLayout();
                break;
            default:
                holder.showOfferLayout();

                // getOffer comes from the base class. Applying the binding at once keeps a
                // recycled tile from briefly showing its previous offer.
                holder.getCompactBinding().setOffer(getOffer(position));
                holder.getCompactBinding().executePendingBindings();
        }
    }

}
