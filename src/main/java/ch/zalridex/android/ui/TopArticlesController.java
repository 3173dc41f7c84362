/*
 * Wires a RecyclerView and an optional SwipeRefreshLayout to an ArticleListAdapter. The
 * constructor picks the layout: linear mode enables swipe-delete, uses a vertical list and
 * attaches an ItemTouchHelper that reports back to this object, while grid mode uses two columns
 * in which view type 11 spans both. The other public methods forward list changes to the adapter,
 * and saveState and restoreState move items and scroll state through a Bundle under two shared
 * keys. When a listener is set, each holder attach or detach marks its article hidden and is
 * forwarded to that listener.
 */
package ch.zalridex.android.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import ch.zalridex.android.R;
import ch.zalridex.android.adapter.ArticleListAdapter;
import ch.zalridex.android.adapter.touch.SwipeActionCallback;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.callback.HolderCallback;
import ch.zalridex.android.callback.RefreshListener;
import ch.zalridex.android.model.article.Article;

import java.util.ArrayList;
import java.util.Arrays;

public class TopArticlesController implements HolderCallback {

    private final SwipeRefreshLayout refreshLayout;
    private final ArticleListAdapter adapter;
    /**
     * Stored but not read here; isTopFlagged picks the layout manager cast from the adapter's
     * swipe-delete flag, which the constructor enables only in linear mode.
     */
    private final boolean linear;
    private final RefreshListener refreshCallback;
    private final RecyclerView recyclerView;
    private HolderCallback listener;

    public TopArticlesController(RecyclerView recyclerView, SwipeRefreshLayout refreshLayout,
                                 RefreshListener refreshListener, ConfigListener configListener,
                                 boolean linear) {
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.refreshCallback = refreshListener;
        this.linear = linear;
        // The refresh layout is optional; when it is null, pull-to-refresh is not wired and
        // setRefreshing does nothing.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(RefreshForwarder.create(refreshListener));
        }
        adapter = new ArticleListAdapter(configListener, new ArrayList<>());
        adapter.setTransitionName(recyclerView.getContext().getString(R.string.offer_image_transition));
        if (linear) {
            adapter.enableSwipeDelete();
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        } else {
            final GridLayoutManager glm = new GridLayoutManager(recyclerView.getContext(), 2);
            // For example, an item of type 11 at position 0 fills the first row, and positions 1
            // and 2 then share the second row.
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view type 11 spans both columns
                    if (adapter.getItemViewType(position) == 11) {
                        return 2;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(glm);
        }
        recyclerView.setAdapter(adapter);
        if (linear) {
            // The callback gets this controller as its HolderCallback.
            SwipeActionCallback callback = new SwipeActionCallback(recyclerView.getResources(), this, true);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public void setListener(HolderCallback listener) {
        this.listener = listener;
    }

    public void setRefreshing(final boolean loading) {
        if (refreshLayout != null) {
            // post runs the change on the view's UI thread queue, after any work already queued
            // there.
            refreshLayout.post(() -> refreshLayout.setRefreshing(loading));
        }
    }

    public ArrayList<Article> getItems() {
        return adapter.getItems();
    }

    public void addItem(Object article) {
        adapter.addItems(article);
    }

    public void scrollToTop() {
        // Any exception is swallowed, so a missing layout manager just means no scroll happens.
        try {
            this.recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        } catch (Exception ignored) {
        }
    }

    public boolean removeArticle(Article article) {
        return adapter.removeItem(article);
    }

    public void clearItems() {
        adapter.clear();
    }

    public void saveState(Bundle outState) {
        // The layout manager's scroll state is saved under the key restoreState reads back.
        outState.putParcelable("top_articles_controller_state_list", recyclerView.getLayoutManager().onSaveInstanceState());
        Article[] articles;
        // At most the last 800 articles are saved; with 1000 items, subList(200, 1000) keeps
        // indices 200 to 999.
        if (adapter.getItems().size() > 800) {
            // toArray yields Object[], which cannot be cast to Article[]; arraycopy copies the
            // elements one by one into a typed array that putParcelableArray accepts.
            Object[] temp = adapter.getItems().subList(adapter.getItems().size() - 800, adapter.getItems().size()).toArray();
            articles = new Article[temp.length];
            System.arraycopy(temp, 0, articles, 0, temp.length);
        } else {
            articles = new Article[adapter.getItems().size()];
            System.arraycopy(adapter.getItems().toArray(), 0, articles, 0, articles.length);
        }
        outState.putParcelableArray("top_articles_controller_data", articles);
    }

    public void restoreState(Bundle inState) {
        if (inState != null) {
            if (inState.containsKey("top_articles_controller_data")) {
                // The Parcelable[] from the Bundle is copied element-wise into an Article[] for
                // the same reason; casting the array itself would fail.
                Parcelable[] temp = inState.getParcelableArray("top_articles_controller_data");
                Article[] articles = new Article[temp.length];
                System.arraycopy(temp, 0, articles, 0, temp.length);
                ArrayList<Article> list = new ArrayList<>(Arrays.asList(articles));
                // The restored list fully replaces the adapter's items.
                adapter.setItems(list);
            }
            if (inState.containsKey("top_articles_controller_state_list")) {
                // Scroll state is restored after the items so that the saved positions refer to
                // the restored data.
                recyclerView.getLayoutManager().onRestoreInstanceState((Parcelable) inState.getParcelable("top_articles_controller_state_list"));
            }
        }
    }

    public boolean isTopFlagged() {
        int lastVisible;
        // GridLayoutManager extends LinearLayoutManager, and both branches read the same position
        // from the manager the constructor installed.
        if (adapter.isSwipeDeleteEnabled()) {
            lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        } else {
            lastVisible = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        // -1 means no item is laid out, so nothing can be flagged.
        if (lastVisible == -1) {
            return false;
        } else if (adapter.getItems().size() > lastVisible) {
            try {
                return adapter.getItems().get(lastVisible).isFavoriteFlag;
            } catch (IndexOutOfBoundsException e) {
                return false;
            }
        }
        return false;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHolderAttached(RecyclerView.ViewHolder holder) {
        markViewed(holder);
        if (listener != null) {
            listener.onHolderAttached(holder);
        }
    }

    @Override
    public void onHolderDetached(RecyclerView.ViewHolder holder) {
        markViewed(holder);
        if (listener != null) {
            listener.onHolderDetached(holder);
        }
    }

    /**
     * Only marks the article when a listener is set; without one, attach and detach change
     * nothing.
     */
    private void markViewed(RecyclerView.ViewHolder holder) {
        if (listener != null) {
            // The article at the holder's position gets isHiddenFlag set, and notifyItemChanged
            // rebinds it so the flag shows.
            adapter.getItems().get(holder.getAdapterPosition()).isHiddenFlag = true;
            // update
            adapter.notifyItemChanged(holder.getAdapterPosition());
        }
    }

    /**
     * For changes made directly to the adapter's list, this sends the matching removal notice.
     */
    public void itemRemoved(int position) {
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Rebinds a single position after its article has changed in the adapter's list.
     */
    public void itemChanged(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }
}
