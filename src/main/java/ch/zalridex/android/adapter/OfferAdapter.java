/*
 * Backs a RecyclerView of Offer cards and implements OfferListAdapterCallback, so list code can
 * set, append, prepend and clear offers through that interface. getItemViewType chooses each row's
 * mode: a selected offer shows the delete confirmation, a placeholder shows a progress row, and
 * any other shows the bound offer. Every holder inflates the same card_offer layout and switches
 * visibility among its three sub-layouts. Holders report yes, no and card clicks to the
 * ViewHolderCallback given to setListener, except placeholder rows, which are built without one.
 */
package ch.zalridex.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.OfferListAdapterCallback;
import ch.zalridex.android.callback.ViewHolderCallback;
import ch.zalridex.android.databinding.CardOfferTileBinding;
import ch.zalridex.android.databinding.OfferViewBinding;
import ch.zalridex.android.offer.Offer;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter implements OfferListAdapterCallback {

    /**
     * Read only when holders are created, so holders made before setListener keep the earlier
     * value.
     */
    ViewHolderCallback listener;
    private ArrayList<Offer> offers = new ArrayList<>();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfferViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOfferViewHolder((OfferViewHolder) holder, position);
    }

    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.card_offer, parent, false);
        // Placeholder rows (type 2) get no listener, so taps on them do nothing; both paths build
        // a full, non-simple holder.
        return viewType == 2 ? new OfferViewHolder(root, null, false) : new OfferViewHolder(root, listener, false);
    }

    public void bindOfferViewHolder(OfferViewHolder holder, int position) {
        // Delete and progress rows skip setOffer, so their binding keeps whatever offer the holder
        // showed last.
        switch (holder.getItemViewType()) {
            case 0:
                holder.showDeleteLayout();
                break;
            case 2:
                holder.showProgressLayout();
                break;
            default:
                holder.showOfferLayout();
                holder.getBinding().setOffer(getOffer(position));
                holder.getBinding().executePendingBindings();
                break;
        }
    }

    // 0: delete confirmation, 2: progress placeholder, -1: regular offer
    @Override
    public int getItemViewType(int position) {
        // selected is checked first: an offer that is both selected and a placeholder gets type 0.
        return getOffer(position).selected ? 0 : getOffer(position).placeholder ? 2 : -1;
    }

    @Override
    public long getItemId(int position) {
        // The offer's id is the row id; with an empty list the default id is used.
        if (offers != null && !offers.isEmpty())
            return getOffer(position).id;
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public void setOffers(ArrayList offers) {
        if (offers != null) {
            this.offers = offers;
            notifyDataSetChanged();
        }

    }

    @Override
    public void addOffers(Object offers) {
        if (offers instanceof ArrayList) {
            if (this.offers == null) this.offers = new ArrayList<>();
            this.offers.addAll((ArrayList<Offer>) offers);
            // The start index is the old size: 5 existing plus 3 new gives size 8, so rows 5 to 7
            // are announced.
            notifyItemRangeInserted(this.offers.size() - ((List<Offer>) offers).size(), ((List<Offer>) offers).size());
        } else if (offers instanceof Offer) {
            this.offers.add((Offer) offers);
            // The single offer is announced at the new last index.
            notifyItemInserted(this.offers.size() - 1);
        } else {
            // Any other argument, including null, ends here.
            throw new IllegalArgumentException("OfferListView accepts only List<Offer> data");
        }
    }

    @Override
    public void prependOffer(Offer offer) {
        if (offers != null) {
            offers.add(0, offer);
            notifyItemInserted(0);
        }
    }

    @Override
    public ArrayList getOffers() {
        // Returns the live list, so changes a caller makes to it bypass every notify call.
        return offers;
    }

    @Override
    public RecyclerView.Adapter asAdapter() {
        return this;
    }

    @Override
    public void clearOffers() {
        offers.clear();
        notifyDataSetChanged();
    }

    @Override
    public void setListener(ViewHolderCallback listener) {
        this.listener = listener;
    }

    public Offer getOffer(int position) {
        // Returns null only when offers is null; an out-of-range position throws from
        // ArrayList.get.
        return offers == null ? null : offers.get(position);
    }


    /**
     * Returns the first offer with the given id, or null if there is none.
     */
    public Offer findOfferById(long id) {
        if (offers != null) {
            for (Offer offer : offers) {
                if (offer.id == id) {
                    return offer;
                }

            }
        }

        return null;
    }

    public boolean replaceOffer(Offer old, Offer replacement) {
        // indexOf uses Offer.equals, so old must equal an element already in the list.
        int index = offers.indexOf(old);
        if (index != -1) {
            offers.set(index, replacement);
            notifyItemChanged(index);
            return true;
        }
        return false;
    }

    public int indexOfOfferId(long id) {
        // When no offer has the id, findOfferById gives null and indexOf(null) yields -1, provided
        // the list holds no null entries.
        return offers == null ? -1 : offers.indexOf(findOfferById(id));
    }

    public void removeOffer(Offer offer) {
        int index = offers.indexOf(offer);
        if (index != -1) {
            // Removing by index lets exactly that row be announced as removed.
            offers.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void insertOffer(int pos, Offer offer) {
        // pos must lie between 0 and the current size inclusive, otherwise ArrayList.add throws.
        offers.add(pos, offer);
        notifyItemInserted(pos);
    }


    public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View deleteLayout;
        private final View progressLayout;
        private final View offerLayout;
        private final ViewHolderCallback listener;
        private final View yesButton;
        private final View noButton;
        /**
         * Simple mode uses the compact tile binding and has no delete layout or buttons; this
         * adapter always passes false.
         */
        private final boolean simple;
        private OfferViewBinding binding;
        private CardOfferTileBinding compactBinding;

        public OfferViewHolder(View itemView, ViewHolderCallback listener, boolean simple) {
            super(itemView);
            this.simple = simple;
            this.listener = listener;
            progressLayout = itemView.findViewById(R.id.offer_progress_layout);
            offerLayout = itemView.findViewById(R.id.offer_layout);
            if (simple) {
                compactBinding = CardOfferTileBinding.bind(itemView);
                deleteLayout = null;
                yesButton = null;
                noButton = null;
            } else {
                // In full mode only the offer sub-layout is bound to OfferViewBinding.
                binding = OfferViewBinding.bind(offerLayout);
                deleteLayout = itemView.findViewById(R.id.delete_layout);

                yesButton = deleteLayout.findViewById(R.id.swipe_delete_yes);
                noButton = deleteLayout.findViewById(R.id.swipe_delete_no);

                yesButton.setOnClickListener(this);
                noButton.setOnClickListener(this);

                // Full holders start in offer mode until bindOfferViewHolder picks their layout.
                showOfferLayout();
            }
            offerLayout.setOnClickListener(this);
            TypefaceHelper.typeface(itemView);
        }


        public OfferViewBinding getBinding() {
            return binding;
        }

        public CardOfferTileBinding getCompactBinding() {
            return compactBinding;
        }

        public void showDeleteLayout() {
            if (!simple) {
                deleteLayout.setVisibility(View.VISIBLE);
                offerLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
        }

        public void showOfferLayout() {
            if (!simple) {
                deleteLayout.setVisibility(View.GONE);
                offerLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }

        public void showProgressLayout() {
            // The progress row exists in both modes, so only the delete layout needs the guard.
            if (!simple) {
                deleteLayout.setVisibility(View.GONE);
            }
            offerLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }


        @Override
        public void onClick(View view) {
            // Holders built without a listener, such as placeholder rows, ignore every click.
            if (listener != null) {
                // Buttons are matched by identity: yes reports through onViewAttached and no
                // through onViewDetached.
                if (view == yesButton)
                    listener.onViewAttached(this);
                if (view == noButton)
                    listener.onViewDetached(this);
                if (view == offerLayout) {
                    // Reads the offer back from whichever binding this holder uses and passes the
                    // card's image view along with it.
                    Offer offer = simple ? compactBinding.getOffer() : binding.getOffer();
                    listener.onOfferClick(offer, itemView.findViewById(R.id.offer_image));

                }
            }
        }
    }
}
