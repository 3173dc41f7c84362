/*
 * Shows the user's wishlist through a TopArticlesController in pages of 48, with swipe-to-refresh
 * reloading from offset 0 and reaching the load-more row fetching the next page. Both paths share
 * offersCallback, which clears items on the first page, appends each page and keeps a placeholder
 * article at the end. A filter panel, built on the first filter options from the backend, sets
 * either a status or a category id and reloads. FlagCache is compared against the shown items on
 * resume and when the tab is shown, dropping items whose flag is false or reloading, and each
 * reload clears it. The static pendingPosition lets code elsewhere request a scroll position for
 * the next resume.
 */
package ch.zalridex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.adapter.ArticleCardAdapter;
import ch.zalridex.android.adapter.ArticleListAdapter;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.callback.HolderCallback;
import ch.zalridex.android.callback.ListenerHelper;
import ch.zalridex.android.callback.RefreshListener;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.events.tracking.items.OfferDraft;
import ch.zalridex.android.job.ToggleWishlistJob;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.FlagCache;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.ArticlePage;
import ch.zalridex.android.search.FilterGroups;
import ch.zalridex.android.search.FilterOption;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.FilterPanel;
import ch.zalridex.android.ui.TopArticlesController;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.squareup.otto.Subscribe;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class WishlistFragment extends BaseTabFragment implements RefreshListener, HolderCallback {
    /**
     * Static one-element array shared by every instance; -1 means no scroll is pending, and
     * onResume consumes any other value.
     */
    public static final int[] pendingPosition = {-1};

    private boolean emptyShown;
    /**
     * Start index of the last requested page; 0 marks a first page, whose response replaces the
     * shown items.
     */
    private int offset = 0;
    /**
     * Keeps onRefreshEnd from issuing a second next-page request while one is in flight; both
     * callback branches reset it.
     */
    private boolean loadingMore;
    private TopArticlesController adapter;
    private FilterPanel filterPopup;
    private View.OnClickListener addOfferListener;
    /**
     * Appended after each page and removed before the next append, so it stays the last item.
     */
    private final Article placeholderItem = Article.createFavorite();
    private RetryCallback<ArticlePage> offersCallback;
    /**
     * The panel search sets at most one of the two ids; both null means unfiltered.
     */
    private final FilterParams filter = new FilterParams();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        adapter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter exists only after onViewCreated.
        if (adapter == null) {
            return;
        }

        // drop items whose cached flag was switched off
        for (Iterator<Article> it = adapter.getItems().iterator(); it.hasNext(); ) {
            Boolean flag = FlagCache.getFlag(String.valueOf(it.next().articleId));
            if (flag == null || flag) {
                continue;
            }
            it.remove();
        }

        adapter.refresh();

        // A pending scroll replaces the reload: with a value of 5 the list scrolls to row 5, the
        // value returns to -1 and no request is sent; otherwise a visible fragment reloads.
        if (pendingPosition[0] != -1) {
            getOffersRecyclerView().scrollToPosition(pendingPosition[0]);
            pendingPosition[0] = -1;
        } else if (isVisible()) {
            reloadOffers();
        }
    }

    /**
     * Results are dropped once the view is gone. A failed call shows a connection or generic
     * error; an unsuccessful response has its error body converted to ApiResponse with Retrofit's
     * converter and its message shown, and conversion errors are only printed.
     */
    private void fetchFilterOptions() {
        ApiClient.getInstance().getService().getWishlistFilters(Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<FilterOption>>() {
            @Override
            public void onFailure(Throwable e) {
                if (!isViewReady()) {
                    return;
                }

                if (e instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_generic);
                }
            }

            @Override
            public void onResponse(retrofit2.Call<ArrayList<FilterOption>> call, retrofit2.Response<ArrayList<FilterOption>> response) {
                if (!isViewReady()) {
                    return;
                }

                if (response.isSuccessful()) {
                    showFilterOptions(response.body());
                } else if (response.errorBody() != null) {
                    try {
                        ApiResponse apiResponse = (ApiResponse) ApiClient.getInstance().getRetrofit()
                                .responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                        DialogUtils.showErrorMessage(getActivity(), apiResponse.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The panel is built once, on the first options received. Keys of 0 or below are statuses and
     * positive keys are categories, both in the search callback and in the grouping below: key -3
     * sets statusId -3 and clears categoryId, key 7 sets categoryId 7 and clears statusId.
     */
    private void showFilterOptions(ArrayList<FilterOption> options) {
        if (filterPopup == null) {
            filterPopup = FilterPanel.create(getView().findViewById(R.id.my_offers_filter_button), getOffersRecyclerView(), getFiltersRecyclerView(), tabsActivity, new SearchCallback() {
                @Override
                public void onSearch(String filterValue, int filterKey, int filterType, boolean debounce) {
                    if (filterKey <= 0) {
                        filter.statusId = filterKey;
                        filter.categoryId = null;
                    } else {
                        filter.statusId = null;
                        filter.categoryId = filterKey;
                    }

                    reloadOffers();
                }

                @Override
                public void onFiltersChanged(ArrayList<SearchFilter> filters) {

                }
            });
        }

        FilterGroups groups = new FilterGroups();
        for (FilterOption option : options) {
            if (option.key <= 0) {
                groups.status.add(option);
            } else {
                groups.categories.add(option);
            }
        }

        filterPopup.showFilterList(groups, true);
    }

    private RecyclerView getFiltersRecyclerView() {
        return (RecyclerView) getView().findViewById(R.id.offers_filters_recycler_view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the tab closes the panel and skips the checks below.
        if (hidden) {
            if (filterPopup != null) filterPopup.toggle(false);
            return;
        }

        // refresh on new favorites
        for (Map.Entry<String, Boolean> entry : FlagCache.getFlags().entrySet()) {
            boolean found = false;
            for (final Article wornItem : adapter.getItems()) {
                if (!entry.getValue() || wornItem.articleId != Long.parseLong(entry.getKey())) continue;
                found = true;
                break;
            }
            if (!found) {
                reloadOffers();
                break;
            }
        }

        if (filterPopup != null) {
            filterPopup.refreshLabel();
            getView().findViewById(R.id.my_offers_filter_button).setVisibility(View.VISIBLE);
        }

        // Options are fetched here only while no filter is chosen; reloadOffers fetches them as
        // well.
        if (filter.statusId == null && filter.categoryId == null) {
            fetchFilterOptions();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        com.norbsoft.typefacehelper.TypefaceHelper.typeface(view);

        // A tapped item opens OffersForArticleActivity with the article, the whole list, its
        // position and this tab's tag. Removing an item queues a background ToggleWishlistJob,
        // removes it locally, and once the list is empty resets the filters and reloads. A bound
        // item gets its hidden flag cleared and its row refreshed.
        ConfigListener listener = new ConfigListener() {

            @Override
            public void onCardBound(ArticleCardAdapter.ArticleCardViewHolder holder) {

            }

            @Override
            public void onItemUpdated(ArticleListAdapter.ArticleListViewHolder holder) {
                Intent intent = new Intent(getContext(), OffersForArticleActivity.class);
                intent.putExtra("ch.zalridex.android.extra_article", (Parcelable) holder.getItem());

                intent.putExtra("ch.zalridex.android.extra_barcode_results", adapter.getItems());
                intent.putExtra("ch.zalridex.android.extra_article_index", holder.getAdapterPosition());
                intent.putExtra("ch.zalridex.android.extra_fragment_to_show_tag", "FRAGMENT_TAG_WISHLIST");

                getContext().startActivity(intent);
            }

            @Override
            public void onItemRemoved(ArticleListAdapter.ArticleListViewHolder holder) {
                ZalridexApp.getInstance().getJobManager().addJobInBackground(new ToggleWishlistJob(holder.getItemId(), true));
                // The item list and the adapter's row notice are updated together so positions
                // stay aligned.
                adapter.getItems().remove(holder.getAdapterPosition());
                adapter.itemRemoved(holder.getAdapterPosition());

                if (adapter.getItems().size() == 0) {
                    if (filterPopup != null) {
                        filterPopup.resetSelection();
                    }

                    filter.categoryId = null;
                    filter.statusId = null;
                    reloadOffers();
                }
            }

            @Override
            public void onItemBound(ArticleListAdapter.ArticleListViewHolder holder) {
                adapter.getItems().get(holder.getAdapterPosition()).isHiddenFlag = false;
                adapter.itemChanged(holder.getAdapterPosition());
            }

            @Override
            public void onReset() {
                ConfigListener.super.onReset();
            }

        };

        getOffersRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the last fully visible row has view type 2, onRefreshEnd asks for the next
                // page; repeated scroll events while that request runs are absorbed by
                // loadingMore.
                final int pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // item type 2 is the load-more row
                    if (recyclerView.getAdapter().getItemViewType(pos) == 2) {

                        WishlistFragment.this.onRefreshEnd();
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = new TopArticlesController(getOffersRecyclerView(), getSwipeRefreshLayout(), this, listener, true);
        // One callback serves first pages and later pages; the current offset decides whether
        // items are replaced or appended.
        offersCallback = new RetryCallback<ArticlePage>() {
            @Override
            public void onFailure(Throwable t) {
                // loadingMore is reset before the view check so a later scroll can try again even
                // if this response arrived late.
                loadingMore = false;
                if (!isViewReady()) {
                    return;
                }

                if (t instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_generic);
                }

                adapter.setRefreshing(false);
            }

            @Override
            public void onResponse(retrofit2.Call<ArticlePage> call, retrofit2.Response<ArticlePage> response) {
                loadingMore = false;
                if (!isViewReady()) {
                    return;
                }

                adapter.setRefreshing(false);

                if (response.body() == null) {
                    return;
                }

                ArrayList<Article> articleList = response.body().articles;

                if (articleList != null) {
                    // An empty page removes the placeholder. A total of 0 with no filter shows the
                    // empty layout; an empty first page under a filter clears the filter and
                    // reloads, so a category filter 7 with no matches at offset 0 falls back to
                    // the unfiltered list. An empty later page just ends paging.
                    if (articleList.size() == 0) {
                        adapter.removeArticle(placeholderItem);
                        // empty wishlist
                        if(response.body().total == 0 && filter.categoryId == null && filter.statusId == null) {
                            setEmptyState(true);
                        } else if (offset == 0) {
                            if (filterPopup != null) {
                                filterPopup.resetSelection();
                            }
                            filter.categoryId = null;
                            filter.statusId = null;
                            reloadOffers();
                        }
                        return;
                    }

                    setEmptyState(false);

                    for (final Article article : articleList) {
                        article.onWishlist = true;
                    }

                    // A first page replaces whatever was shown.
                    if (offset == 0) {
                        adapter.clearItems();
                    }

                    // The placeholder is taken out and added back after the new articles so it
                    // stays last.
                    adapter.removeArticle(placeholderItem);
                    adapter.addItem(articleList);
                    adapter.addItem(placeholderItem);

                    // Posted so the check runs after the list lays out the new rows; when
                    // isTopFlagged reports true the placeholder is removed.
                    getOffersRecyclerView().post(() -> {
                        if (adapter.isTopFlagged()) {
                            adapter.removeArticle(placeholderItem);
                        }
                    });
                } else if (response.errorBody() != null) {
                    try {
                        ApiResponse apiResponse = (ApiResponse) ApiClient.getInstance().getRetrofit()
                                .responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                        DialogUtils.showErrorMessage(getActivity(), apiResponse.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };

        adapter.setListener(this);

        // Switches the host to the sell screen; the host reference must be set when the button is
        // clicked.
        addOfferListener = v -> {
            this.tabsActivity.showSell();
        };

        // Texts for the empty layout are set once here; its visibility is handled by
        // setEmptyState.
        showEmptyLayout();

        // Restored state is put back without a network request.
        if (savedInstanceState != null) {
            adapter.restoreState(savedInstanceState);
        } else {
            reloadOffers();
        }
    }

    /**
     * Resets paging to offset 0, clears FlagCache, refetches filter options and requests the first
     * page with the spinner showing.
     */
    private void reloadOffers() {
        if (!isViewReady()) {
            return;
        }

        // After this clear, the comparison in onHiddenChanged only sees flags set since the last
        // reload.
        FlagCache.getFlags().clear();
        offset = 0;

        fetchFilterOptions();

        adapter.setRefreshing(true);
        requestOffers(offset).enqueue(offersCallback);
    }

    private retrofit2.Call<ArticlePage> requestOffers(long offset) {
        // The page size of 48 must match the step in onRefreshEnd, or blocks would overlap or leave
        // gaps.
        return ApiClient.getInstance().getService().getWishlist(offset,
                48L, filter.categoryId, filter.statusId, Credentials.backendOverride);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_offers, container, false);
    }

    @Override
    public boolean handleBack() {
        // The back press is consumed only when the panel was open and closed.
        if (filterPopup != null) {
            return filterPopup.closeIfOpen();
        }
        return false;
    }

    @Override
    public String getFragmentTag() {
        return "FRAGMENT_TAG_WISHLIST";
    }

    @Override
    public void reload() {
        // Only scrolls the list to the top; no request is sent.
        adapter.scrollToTop();
    }

    private RecyclerView getOffersRecyclerView() {
        return (RecyclerView) getView().findViewById(R.id.offers_recycler_view);
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        SwipeRefreshLayout refreshLayout = getView().findViewById(R.id.offers_swipe_refresh);
        // The same colour four times gives a single-colour spinner.
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        return refreshLayout;
    }

    @Override
    public void onRefreshStart() {
        reloadOffers();
    }

    @Override
    public void onRefreshEnd() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        offset += 48;
        requestOffers(offset).enqueue(offersCallback);
    }

    @Override
    public void onHolderAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onHolderDetached(RecyclerView.ViewHolder holder) {
    }

    /**
     * Sets the wishlist wording on the shared empty layout and hides its detailed message.
     */
    private void showEmptyLayout() {
        ((TextView) getView().findViewById(R.id.my_offers_filter_text)).setText(R.string.wishlist_empty_message);
        getView().findViewById(R.id.no_offers_detailed_message).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.no_offers_header_message)).setText(R.string.wishlist_empty_detailed_message);
        CircularProgressButton button = getView().findViewById(R.id.no_offers_add_offer);
        button.setText(R.string.wishlist_empty_button_label);
        button.setIdleText(getString(R.string.wishlist_empty_button_label));
    }

    /**
     * Acts only when the state changes. The filter button is hidden in both directions;
     * onHiddenChanged shows it again once the panel exists.
     */
    private void setEmptyState(boolean empty) {
        if (!isViewReady()) return;
        if (emptyShown != empty) {
            if (empty) {
                emptyShown = true;
                getView().findViewById(R.id.no_offers_layout).setVisibility(View.VISIBLE);
                getOffersRecyclerView().setVisibility(View.GONE);
                getView().findViewById(R.id.my_offers_filter_button).setVisibility(View.GONE);
                getView().findViewById(R.id.no_offers_add_offer).setOnClickListener(addOfferListener);
            } else {
                emptyShown = false;
                getView().findViewById(R.id.no_offers_layout).setVisibility(View.GONE);
                getView().findViewById(R.id.my_offers_filter_button).setVisibility(View.GONE);
                getOffersRecyclerView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onOfferDeletedEvent(final OfferDraft event) {
    }

    /**
     * Holds the current filter; both fields null means the unfiltered wishlist.
     */
    private class FilterParams {
        Integer statusId, categoryId;
    }

}
