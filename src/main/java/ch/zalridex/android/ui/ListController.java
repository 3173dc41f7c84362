/*
 * Binds a list of offers to a RecyclerView. It uses a two-column grid when the data source is an
 * OfferTileAdapter and a single linear column otherwise. Pull-to-refresh calls
 * listener.onRefreshStart, and a scroll check calls onRefreshEnd when the loading row is fully
 * visible. The constructor finds the listener's optional roles by instanceof: a HolderCallback
 * gets swipe handling, routed through this class, on linear lists, and a ViewHolderCallback is
 * passed to the data source. The item operations cast the adapter to OfferAdapter. saveState and
 * restoreState keep up to 800 offers and the scroll position in a Bundle.
 */
package ch.zalridex.android.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import ch.zalridex.android.adapter.OfferAdapter;
import ch.zalridex.android.adapter.OfferTileAdapter;
import ch.zalridex.android.adapter.touch.SwipeActionCallback;
import ch.zalridex.android.callback.HolderCallback;
import ch.zalridex.android.callback.OfferListAdapterCallback;
import ch.zalridex.android.callback.RefreshListener;
import ch.zalridex.android.callback.ViewHolderCallback;
import ch.zalridex.android.offer.Offer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sets up and controls an offer list.
 */
public class ListController implements HolderCallback {

    private final OfferListAdapterCallback dataSource;
    private final RecyclerView recyclerView;
    private final RefreshListener listener;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Set only by attachSwipe. It receives the swipe events after this class has updated the row.
     */
    private HolderCallback delegate;

    public ListController(RecyclerView recyclerView, SwipeRefreshLayout refreshLayout,
            OfferListAdapterCallback dataSource, RefreshListener listener) {
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.dataSource = dataSource;
        this.listener = listener;

        if (dataSource instanceof OfferTileAdapter) {
            // Two columns for tiles. GridLayoutManager is a subclass of LinearLayoutManager, so
            // the linear casts elsewhere still work.
            this.recyclerView.setLayoutManager(new GridLayoutManager(this.recyclerView.getContext(), 2));
        } else {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext()));
        }

        this.recyclerView.setAdapter(this.dataSource.asAdapter());

        if (this.refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(() -> this.listener.onRefreshStart());
        }

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This cast holds for the grid too, because GridLayoutManager extends
                // LinearLayoutManager.
                int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastCompletelyVisibleItemPosition();
                // View type 2 is the loading item
                if ((lastCompletelyVisibleItemPosition != RecyclerView.NO_POSITION)
                        && (recyclerView.getAdapter()
                        .getItemViewType(lastCompletelyVisibleItemPosition) == 2)) {
                    // Fires on every scroll event while the loading row is fully visible, so the
                    // listener may get several calls in a row.
                    ListController.this.listener.onRefreshEnd();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Swipe is attached only for the linear layout, and only when the listener is also a
        // HolderCallback.
        if ((listener instanceof HolderCallback) && !(dataSource instanceof OfferTileAdapter)) {
            attachSwipe((HolderCallback) listener);
        }
        if (listener instanceof ViewHolderCallback) {
            this.dataSource.setListener((ViewHolderCallback) listener);
        }
    }

    private void attachSwipe(HolderCallback callback) {
        if (callback != null) {
            delegate = callback;
            // This class is passed as the HolderCallback, so swipes go through onHolderDetached,
            // which marks the offer before delegating.
            SwipeActionCallback swipeHandler = new SwipeActionCallback(recyclerView.getResources(), this, false);
            new ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);
        }
    }

    public void setRefreshing(final boolean state) {
        if (refreshLayout != null) {
            // post queues the change on the view's UI thread, so callers need not be on that
            // thread.
            refreshLayout.post(() -> refreshLayout.setRefreshing(state));
        }
    }

    public void addItem(Object item) {
        dataSource.addOffers(item);
    }

    public void addOffer(Offer offer) {
        dataSource.prependOffer(offer);
    }

    /**
     * Linear and grid managers store the first visible item index. Any other manager stores
     * getScrollY in pixels under the same key.
     */
    public void saveState(Bundle outState) {
        outState.putInt("last_known_scroll_position",
                recyclerView.getLayoutManager() instanceof LinearLayoutManager ?
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() :
                        recyclerView.getScrollY());
        Offer[] allItems;
        // Keeps only the last 800 offers. For example, 1000 offers give the sublist from 200 to
        // 1000, 800 items, while 500 offers are all kept. Each element must be an Offer, or
        // copying into Offer[] throws ArrayStoreException.
        if (dataSource.getOffers().size() > 800) {
            Object[] objects = dataSource.getOffers()
                    .subList(dataSource.getOffers().size() - 800, dataSource.getOffers().size())
                    .toArray();
            allItems = new Offer[objects.length];
            System.arraycopy(objects, 0, allItems, 0, objects.length);
        } else {
            allItems = new Offer[dataSource.getOffers().size()];
            System.arraycopy(dataSource.getOffers().toArray(), 0, allItems, 0, allItems.length);
        }
        outState.putParcelableArray("last_known_data", allItems);
    }

    public void restoreState(Bundle savedInstanceState) {
        // Offers are replaced only when saved data exists, but the scroll position is restored
        // either way, defaulting to 0.
        if (savedInstanceState.containsKey("last_known_data")) {
            Parcelable[] previousData = savedInstanceState.getParcelableArray("last_known_data");
            // arraycopy type-checks each element while copying from Parcelable[] into Offer[].
            Offer[] offers = new Offer[previousData.length];
            System.arraycopy(previousData, 0, offers, 0, previousData.length);
            final ArrayList<Offer> items = new ArrayList<>(Arrays.asList(offers));
            dataSource.setOffers(items);
        }
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(savedInstanceState
                    .getInt("last_known_scroll_position", 0));
        } else {
            recyclerView.setScrollY(savedInstanceState
                    .getInt("last_known_scroll_position", 0));
        }
    }

    public void clearData() {
        dataSource.clearOffers();
    }

    @Override
    public void onHolderAttached(RecyclerView.ViewHolder viewHolder) {
        // Relies on delegate having been set by attachSwipe.
        delegate.onHolderAttached(viewHolder);
    }

    @Override
    public void onHolderDetached(RecyclerView.ViewHolder viewHolder) {
        ((OfferAdapter) dataSource.asAdapter()).getOffer(viewHolder.getAdapterPosition()).selected = true;
        // Rebinds the row so it shows the selected state before the delegate handles the swipe.
        dataSource.asAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
        delegate.onHolderDetached(viewHolder);
    }

    public void scrollToTop() {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    /**
     * Marks the offer at the holder's position as not selected again and rebinds that row.
     */
    public void onItemReset(OfferAdapter.OfferViewHolder holder) {
        ((OfferAdapter) dataSource.asAdapter()).getOffer(holder.getAdapterPosition()).selected = false;
        // Reverses the selected flag that onHolderDetached set for this row.
        dataSource.asAdapter().notifyItemChanged(holder.getAdapterPosition());
    }

    /**
     * Looks the offer up by id, then removes that object through the adapter.
     */
    public void removeById(long id) {
        ((OfferAdapter) dataSource.asAdapter()).removeOffer(((OfferAdapter) dataSource.asAdapter()).findOfferById(id));
    }

    public void removeItem(Offer offer) {
        ((OfferAdapter) dataSource.asAdapter()).removeOffer(offer);
    }

    public Offer getItemById(long id) {
        return ((OfferAdapter) dataSource.asAdapter()).findOfferById(id);
    }

    public int indexOfId(long id) {
        return ((OfferAdapter) dataSource.asAdapter()).indexOfOfferId(id);
    }

    public void swapItems(Offer oldItem, Offer newItem) {
        ((OfferAdapter) dataSource.asAdapter()).replaceOffer(oldItem, newItem);
    }

    public void insertItem(int position, Offer toInsert) {
        ((OfferAdapter) dataSource.asAdapter()).insertOffer(position, toInsert);
    }

    public boolean isSelectedAtTop() {
        boolean result;
        // The last visible index is looked up in the data source list; an index past its end
        // counts as not a placeholder.
        int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // No laid-out rows gives false.
        if (firstVisible == RecyclerView.NO_POSITION) {
            result = false;
        } else {
            try {
                // The element must be an Offer, and true is returned only when it is a
                // placeholder.
                result = ((Offer) dataSource.getOffers().get(firstVisible)).placeholder;
            } catch (IndexOutOfBoundsException ignore) {
                result = false;
            }
        }
        return result;
    }

    public boolean isEmpty() {
        // A null data source, a null offer list or an empty list all count as empty.
        return (dataSource == null) || (dataSource.getOffers() == null) || (dataSource.getOffers().size() == 0);
    }
}
