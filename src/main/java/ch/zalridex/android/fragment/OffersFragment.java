/*
 * Shows a paged list of articles in a tab and rebuilds it from the API as the user changes
 * category, text search, sort or filters. loadOffers reads the shared state (categoryId,
 * searchPhrase, sortId, filterValues, searchFilterValue, offset) and picks one of four service
 * calls. It sends the results to topArticlesCallback or offersCallback, which pass them to
 * showItems. onRefreshStart restarts from offset 0, and scrolling to the row with view type 2
 * calls onRefreshEnd for the next page. onFiltersChanged turns the selected filters into request
 * values and indicator views, and handleBack undoes search, filters and category one step per
 * press.
 */
package ch.zalridex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import ch.zalridex.android.ItemCache;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemPartitioner;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.TextSearchActivity;
import ch.zalridex.android.adapter.ArticleCardAdapter.ArticleCardViewHolder;
import ch.zalridex.android.adapter.ArticleListAdapter.ArticleListViewHolder;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.callback.FavoriteCallback;
import ch.zalridex.android.callback.OfferSelectCallback;
import ch.zalridex.android.callback.RefreshListener;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.FlagCache;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.ArticleRepository;
import ch.zalridex.android.model.article.KeyValuePair;
import ch.zalridex.android.model.article.SearchResult;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.search.SearchRule;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.CategoryController;
import ch.zalridex.android.ui.FilterController;
import ch.zalridex.android.ui.SpinnerController;
import ch.zalridex.android.ui.TopArticlesController;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.ViewUtils;

import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OffersFragment extends BaseTabFragment implements View.OnClickListener, RefreshListener, SearchCallback, OfferSelectCallback {

	/**
	 * -1 means no category is selected; together with a null searchPhrase this makes loadOffers
	 * use the plain getArticles listing.
	 */
	private int categoryId = -1;
	/**
	 * -1 is sent to the service as a null sort; offersCallback overwrites this with the sort the
	 * server reports as applied.
	 */
	private int sortId = -1;
	private String categoryTitle = "";
	private CategoryController categoryFilterAdapter;
	private FilterController filterListAdapter;

	/**
	 * Maps a filter name to a comma-joined value list or a range such as "10-50". It is built only
	 * in onFiltersChanged and is null when no filter yields a value.
	 */
	private Map<String, String> filterValues = null;

	/**
	 * Holds the toolbar title captured when the tab is hidden or the search screen opens, so a
	 * cancelled search can restore it.
	 */
	private String lastTitle;
	private String searchPhrase = null;
	/**
	 * Holds the joined keys of the filter whose name matches search_filter_name; the search
	 * endpoints receive it as a separate argument, not inside filterValues.
	 */
	private String searchFilterValue = null;

	private TopArticlesController listAdapter;
	private SpinnerController sortingSpinnerHelper;
	/**
	 * Set by onRefreshStart and by the cached-sort path in onRuleSelected, so the next showItems
	 * empties the list even when the first-page check there does not.
	 */
	private boolean resetPending;
	/**
	 * Stops the scroll listener from starting another page while one is loading; both callbacks
	 * clear it on success and on failure.
	 */
	private boolean loadingMore;

	/**
	 * Start index of the next page: 0 after a refresh, then plus 48 for each load-more, except
	 * with sort id 10, where it stays 0.
	 */
	private int offset = 0;
	/**
	 * Row kept at the end of the list by showItems; the same instance is passed to removeArticle
	 * and addItem so it can be found again.
	 */
	private final Article loadMoreItem = Article.createFavorite();
	/**
	 * Row shown when a page comes back empty while zero-price articles are held in items; onReset
	 * removes it and appends those articles.
	 */
	private final Article noResultsItem = Article.createPinned();
	private View loadingView;
	/**
	 * Zero-price articles held back from display; showItems and an empty first page both clear it.
	 */
	private ArrayList<Article> items = new ArrayList<>();
	/**
	 * The last listing or search call; loadOffers cancels it before starting another. The
	 * top-articles call is not stored here.
	 */
	private retrofit2.Call<SearchResult> currentCall;
	/**
	 * Handles getTopArticles, which loadOffers uses when Credentials.backendOverride is null or
	 * empty.
	 */
	private final RetryCallback<ArrayList<Article>> topArticlesCallback = new RetryCallback<ArrayList<Article>>() {
		@Override
		public void onFailure(final Throwable t) {
			// Cleared before the view check so paging is unblocked even if the view has gone.
			loadingMore = false;
			if(!isViewReady()) return;
			listAdapter.setRefreshing(false);
			// Only a NoInternetException shows a dialog; any other failure just stops the refresh
			// spinner.
			if(t instanceof NoInternetException)
				DialogUtils.showErrorMessage(tabsActivity, R.string.error_internet_connection);
		}

		@Override
		public void onResponse(final retrofit2.Call<ArrayList<Article>> call, final retrofit2.Response<ArrayList<Article>> response) {
			loadingMore = false;
			if(!isViewReady()) return;
			removeLoadingView();
			listAdapter.setRefreshing(false);
			// An unsuccessful response only stops the spinner here; no server message is shown,
			// unlike in offersCallback.
			if(response.isSuccessful()) {
				final ArrayList<Article> items = response.body();
				showItems(items);
			}
		}
	};
	/**
	 * Handles every listing and search call, and is also called directly by onRuleSelected with a
	 * null call and a locally built response.
	 */
	private final RetryCallback<SearchResult> offersCallback = new RetryCallback<SearchResult>() {
		@Override
		public void onFailure(final Throwable t) {
			loadingMore = false;
			if(!isViewReady()) return;
			listAdapter.setRefreshing(false);
			if(t instanceof NoInternetException)
				DialogUtils.showErrorMessage(tabsActivity, R.string.error_internet_connection);
		}

		@Override
		public void onResponse(final retrofit2.Call<SearchResult> call, final retrofit2.Response<SearchResult> response) {
			loadingMore = false;
			if(!isViewReady()) return;
			listAdapter.setRefreshing(false);
			if (response.isSuccessful() && response.body() != null) {
				removeLoadingView();
				// && binds tighter than ||, so the results header shows whenever filters are
				// active (even with total 0), or when a non-empty phrase returns total > 0.
				if ((filterValues != null && !filterValues.isEmpty()) || searchPhrase != null && !searchPhrase.isEmpty() && response.body().total > 0) {
					loadingView = ViewUtils.addHeaderView(tabsActivity, (ViewGroup) getView().findViewById(R.id.offers_listing_container), tabsActivity.getString(R.string.search_results_hint, response.body().total));
				}
				// A non-empty searchFilters list makes the filter button visible; an empty or null
				// list does not hide it here, but is still passed to setSearchTerms.
				final ArrayList<String> cats = response.body().searchFilters;
				if (cats != null && !cats.isEmpty()) {
					getFilterButton().setVisibility(View.VISIBLE);
				}
				filterListAdapter.setSearchTerms(cats);
				// Adopting the server's applied sort keeps the spinner in step and drives the
				// sort-10 check in onRefreshEnd and showItems.
				sortId = response.body().appliedSort;
				sortingSpinnerHelper.selectById(sortId);
				final ArrayList<Article> articles = response.body().articles;
				if (articles != null) {
					// extractItemsWithoutPrice removes zero-price articles from articles in place.
					// Priced ones go to showItems below, and the zero-price ones wait in items
					// until onReset appends them.
					items.addAll(extractItemsWithoutPrice(articles));
					// The size is checked after zero-price articles were taken out, so a page of
					// three articles all with minPrice 0 counts as empty: items gains three and
					// noResultsItem is added.
					if (articles.size() == 0) {
						listAdapter.removeArticle(loadMoreItem);
						if (items.size() > 0) {
							listAdapter.addItem(noResultsItem);
						}
						// An empty first page wipes the list and the held-back articles, swaps any
						// header for a no-results message, and hides the sort spinner.
						if (offset == 0) {
							listAdapter.clearItems();
							items.clear();
							if (loadingView != null && loadingView.getParent() != null) {
								((ViewGroup) loadingView.getParent()).removeView(loadingView);
							}
							// The message reuses loadingView, so removeLoadingView and handleBack
							// detach it on the next load or back press.
							loadingView = ViewUtils.addMessageView(tabsActivity, (ViewGroup) getView().findViewById(R.id.offers_listing_container), tabsActivity.getString(R.string.search_no_results_message));
							sortingSpinnerHelper.setSpinnerVisible(false);
						}
					} else {
						showItems(articles);
					}
				}
			} else {
				// The error body is parsed into ApiResponse with Retrofit's own converter so the
				// server's message can be shown; a parse failure is only printed.
				if (response.errorBody() != null) {
					try {
						final ApiResponse responseObject = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(
								ApiResponse.class,
								new Annotation[0]).convert(response.errorBody());
						DialogUtils.showErrorMessage(getActivity(), responseObject.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	private final ArrayList<View> headerViews = new ArrayList<>();

	@Override
	public String getFragmentTag() {
		// The same tag is sent as an extra in onItemUpdated.
		return "FRAGMENT_TAG_TOP_ARTICLES";
	}

	/**
	 * With a category or search active, this clears them, resets sort, toolbar and spinner, and
	 * reloads from offset 0; otherwise it only scrolls to the top.
	 */
	@Override
	public void reload() {
		if (categoryFilterAdapter != null && categoryFilterAdapter.active) {
			setCategoryFilterVisible(false);
		}
		if (categoryId != -1 || (searchPhrase != null && !searchPhrase.isEmpty())) {
			categoryId = -1;
			categoryTitle = "";
			sortId = -1;
			searchPhrase = null;
			if (sortingSpinnerHelper != null) {
				sortingSpinnerHelper.setEnabled(true);
				sortingSpinnerHelper.setFilter(null);
				sortingSpinnerHelper.setLoading(false);
			}
			getFilterButton().setVisibility(View.INVISIBLE);
			onRefreshStart();
			tabsActivity.setBackButtonVisible(false);
			tabsActivity.setScreenTitle(tabsActivity.getString(R.string.title_activity_top_articles));
		} else {
			listAdapter.scrollToTop();
		}
	}

	private RecyclerView getRecyclerView() {
		return (RecyclerView) getView().findViewById(R.id.offers_recycler_view);
	}

	private SwipeRefreshLayout getSwipeRefresh() {
		SwipeRefreshLayout swipeRefresh = getView().findViewById(R.id.offers_swipe_refresh);
		swipeRefresh.setColorSchemeResources(
				R.color.colorPrimary, R.color.colorPrimary,
				R.color.colorPrimary, R.color.colorPrimary);

		return swipeRefresh;
	}

	/**
	 * offset 0 plus resetPending makes the coming response replace the list instead of extending
	 * it.
	 */
	@Override
	public void onRefreshStart() {
		offset = 0;
		resetPending = true;

		loadOffers();
	}

	/**
	 * Called from the scroll listener when the load-more row is fully visible, and moves offset 0
	 * to 48 to 96. With sort id 10 every call requests offset 0.
	 */
	@Override
	public void onRefreshEnd() {
		if (sortId == 10) {
			offset = 0;
		} else {
			offset += 48;
		}
		loadOffers();
	}

	/**
	 * Does nothing until the view exists, so it is safe to call from callbacks that may outlive
	 * the view.
	 */
	private void loadOffers() {
		if(!isViewReady()) return;
		// Clears the wishlist flags that onResume copies onto listed items.
		FlagCache.getFlags().clear();
		if (currentCall != null) currentCall.cancel();

		listAdapter.setRefreshing(true);
		// Without a backend override, only the fixed 48 top articles are fetched, with no offset,
		// sort or filters, and the sort spinner is hidden.
		if (Credentials.backendOverride == null || Credentials.backendOverride.isEmpty()) {
			ApiClient.getInstance().getService().getTopArticles(48).enqueue(topArticlesCallback);
			setSortHeaderEnabled(false);
		} else {
			setSortHeaderEnabled(true);

			// Neither category nor search is active: a plain paged listing whose sort the spinner
			// can change.
			if (categoryId == -1 && searchPhrase == null) {
				sortingSpinnerHelper.setEnabled(true);
				sortingSpinnerHelper.setFilter(null);
				tabsActivity.setScreenTitle(getString(R.string.title_activity_top_articles));
				tabsActivity.setBackButtonVisible(false);
				tabsActivity.showTopArticlesToolbar();
				// -1 becomes null so the call carries no sort value.
				final Integer sort = (sortId == -1) ? null : sortId;
				currentCall = ApiClient.getInstance().getService().getArticles(offset, 48L, sort, Credentials.backendOverride);
				currentCall.enqueue(offersCallback);
			} else {
				tabsActivity.showCategoryToolbar();
				sortingSpinnerHelper.setEnabled(false);
				final Integer catId;
				// With a category, a search phrase (if any) takes precedence over the category
				// title in the toolbar.
				if (categoryId != -1) {
					catId = categoryId;
					tabsActivity.setScreenTitle(searchPhrase == null ? categoryTitle : searchPhrase);
				} else {
					// A text search with no category hides the filter button; offersCallback shows
					// it again if the response lists search filters.
					catId = null;
					getFilterButton().setVisibility(View.INVISIBLE);
					tabsActivity.setScreenTitle(searchPhrase);
				}
				final Integer sortingId = (sortId == -1) ? null : sortId;

				// The filtered endpoint is used only when filterValues has entries;
				// onFiltersChanged stores null for none.
				if (filterValues != null && !filterValues.isEmpty()) {
					currentCall = ApiClient.getInstance().getService().searchArticlesWithHeaders(offset, 48L, catId, searchPhrase, searchFilterValue, sortingId, filterValues, Credentials.backendOverride);
					currentCall.enqueue(offersCallback);
				} else {
					currentCall = ApiClient.getInstance().getService().searchArticles(offset, 48L, catId, searchPhrase, searchFilterValue, sortingId, Credentials.backendOverride);
					currentCall.enqueue(offersCallback);
				}
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
		final View view = inflater.inflate(R.layout.content_offers, container, false);
		// Refreshes ArticleRepository before the view is returned; onRuleSelected later reads
		// cached articles from it.
		ArticleRepository.getInstance().refresh(ItemPartitioner.getItemsFor(true));
		return view;
	}

	/**
	 * When shown, an open category list or filter panel is closed first; only if neither is open
	 * is the toolbar set up for the current category or search. When hidden, the title is saved
	 * and the menu hidden.
	 */
	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			if (categoryFilterAdapter.active) {
				setCategoryFilterVisible(false);
			} else if (filterListAdapter.filtersOpen) {
				setSearchFilterVisible(false);
			} else if (categoryId == -1) {
				tabsActivity.getMenuButton().setVisibility(View.VISIBLE);
				tabsActivity.setBackButtonVisible(false);
				tabsActivity.setMenuVisible(true);
				if (searchPhrase == null) tabsActivity.setScreenTitle(getString(R.string.title_activity_top_articles));
				else {
					tabsActivity.setScreenTitle(searchPhrase);
					tabsActivity.setBackButtonVisible(true);
				}
			} else {
				tabsActivity.getMenuButton().setVisibility(View.VISIBLE);
				tabsActivity.setBackButtonVisible(true);
				tabsActivity.setMenuVisible(true);
				tabsActivity.setScreenTitle(searchPhrase == null ? categoryTitle : searchPhrase);
			}
		} else {
			lastTitle = tabsActivity.getTitle().toString();
			tabsActivity.setMenuVisible(false);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// The adapter writes its state into the bundle before super, so onViewCreated can restore
		// it instead of reloading.
		listAdapter.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		com.norbsoft.typefacehelper.TypefaceHelper.typeface(view);
		int padding = (int) view.getResources().getDimension(R.dimen.half_small_margin);
		int bottomPadding = (int) getResources().getDimension(R.dimen.bottom_bar_scrollview_padding);
		// Bottom padding with clipToPadding off lets the last rows scroll into the padded area.
		getRecyclerView().setPadding(padding, 0, padding, bottomPadding);
		getRecyclerView().setClipToPadding(false);
		tabsActivity.getMenuButton().setOnClickListener(this);
		tabsActivity.getMenuButton().setVisibility(View.VISIBLE);

		final ConfigListener adapterListener = new ConfigListener(){

			@Override
			public void onCardBound(final ArticleCardViewHolder holder) {
			}

			// Opens OffersForArticleActivity with the whole current list and the tapped position,
			// tagged with this fragment's tag.
			@Override
			public void onItemUpdated(final ArticleListViewHolder holder) {
				if(!isViewReady()) return;
				final Intent intent = new Intent(getContext(), OffersForArticleActivity.class);
				intent.putExtra("ch.zalridex.android.extra_barcode_results", listAdapter.getItems());
				intent.putExtra("ch.zalridex.android.extra_article_index", holder.getAdapterPosition());
				intent.putExtra("ch.zalridex.android.extra_fragment_to_show_tag", "FRAGMENT_TAG_TOP_ARTICLES");

				if (0 != 0) {
					final String transitionName = getContext().getString(R.string.offer_image_transition);
					final android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) getContext()),
							null,
							transitionName);
					android.support.v4.app.ActivityCompat.startActivity((Activity) getContext(), intent, options.toBundle());
				} else {
					getContext().startActivity(intent);
				}
			}

			@Override
			public void onItemRemoved(final ArticleListViewHolder holder) {
			}

			@Override
			public void onItemBound(final ArticleListViewHolder holder) {
			}

			// removeArticle returning true appends the held-back zero-price rows once and empties the
			// holding list.
			@Override
			public void onReset()
			{
				if(listAdapter.removeArticle(noResultsItem))
				{
					listAdapter.addItem(items);
					items.clear();
				}
			}

		};

		// Triggers paging when the last fully visible row has view type 2.
		final RecyclerView.OnScrollListener listScrollListener = new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
				final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				final int index = layoutManager.findLastCompletelyVisibleItemPosition();
				// loadingMore is set before onRefreshEnd so later scroll events start no second
				// page until a callback clears it.
				if (!loadingMore && index != -1 && recyclerView.getAdapter().getItemViewType(index) == 2) {
					loadingMore = true;
					onRefreshEnd();
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		};
		getRecyclerView().addOnScrollListener(listScrollListener);

		// listAdapter must exist before loadOffers runs; it and the sort header are created before
		// the first onRefreshStart below.
		listAdapter = new TopArticlesController(getRecyclerView(), getSwipeRefresh(), this, adapterListener, false);

		categoryFilterAdapter = new CategoryController(tabsActivity.getMenuButton(), getRecyclerView(), (RecyclerView) view.findViewById(R.id.offers_filters_recycler_view), tabsActivity, this);
		filterListAdapter = new FilterController(getRecyclerView(), (RecyclerView) view.findViewById(R.id.offers_filters_recycler_view), tabsActivity, this);

		setupSortHeader();

		// A restored state reuses the saved list instead of calling the network.
		if (savedInstanceState != null) {
			listAdapter.restoreState(savedInstanceState);
		} else {
			onRefreshStart();
		}

		tabsActivity.getSearchButton().setOnClickListener(this);
		tabsActivity.findViewById(R.id.toolbar_title).setOnClickListener(this);
		// Sets up the toolbar as if the tab had just been shown.
		onHiddenChanged(false);
	}

	/**
	 * Inserts the sort and filter header as the container's first child; filter indicator views
	 * are later inserted before its last child.
	 */
	private void setupSortHeader() {
		View layout = LayoutInflater.from(tabsActivity).inflate(R.layout.sorting_and_filter_header, null);
		layout.setId(R.id.sortHeader);
		Spinner spinner = layout.findViewById(R.id.sorting_header_spinner);

		final ViewGroup container = getView().findViewById(R.id.offers_listing_container);
		container.addView(layout, 0);

		sortingSpinnerHelper = new SpinnerController(this, spinner);

		layout.findViewById(R.id.category_filters_button).setOnClickListener(OffersFragment.this);
		getFilterButton().setVisibility(View.INVISIBLE);

		com.norbsoft.typefacehelper.TypefaceHelper.typeface(layout);
	}

	/**
	 * Public static one-element array so other code can ask for a scroll position; onResume
	 * applies it once and resets it to -1.
	 */
	public static final int[] pendingScrollPosition = {-1};

	@Override
	public void onResume() {
		super.onResume();

		if (!isViewReady()) return;

		// Copies each cached wishlist flag onto listed items whose articleId, as a string, equals
		// the flag key ignoring case.
		for (final Map.Entry<String, Boolean> flag : FlagCache.getFlags().entrySet()) {
			if (listAdapter != null) {
				for (final Article item : listAdapter.getItems()) {
					if (flag.getKey().equalsIgnoreCase(String.valueOf(item.articleId))) {
						item.onWishlist = flag.getValue();
					}
				}
			}
		}

		if (pendingScrollPosition[0] != -1) {
			getRecyclerView().scrollToPosition(pendingScrollPosition[0]);
			pendingScrollPosition[0] = -1;
		}
	}

	/**
	 * Called when a category is chosen: clears any text search, stores the category and its
	 * listing, sets up filter items, and reloads through onFiltersChanged.
	 */
	@Override
	public void onSearch(final String name, final int newCategoryId, final int maxSort, final boolean toggledSort) {

		categoryFilterAdapter.setListVisible(false);
		searchPhrase = null;
		if (sortingSpinnerHelper != null) {
			sortingSpinnerHelper.setLoading(false);
		}
		tabsActivity.setBackButtonVisible(true);
		tabsActivity.setScreenTitle(name);
		categoryId = newCategoryId;
		categoryTitle = name;
		final Listing listing = ItemCache.findItem(ItemCache.getItems(), newCategoryId);
		sortingSpinnerHelper.setEnabled(false);
		sortingSpinnerHelper.setFilter(listing);
		sortId = -1;
		// No listing or no filters: the button is hidden and the filter list emptied, so
		// getSelectedFilters gives the reload nothing to apply.
		if (listing == null || listing.filters == null || listing.filters.isEmpty()) {
			getFilterButton().setVisibility(View.INVISIBLE);
			filterListAdapter.setFilterItems(new ArrayList<SearchFilter>());
		} else {
			getFilterButton().setVisibility(View.VISIBLE);
			// With toggledSort true, the filter items already present are kept.
			if (!toggledSort) {
				filterListAdapter.setFilterItems(new ArrayList<>(listing.filters));
			}
		}

		if (!toggledSort) {
			sortId = -1;
		}
		onFiltersChanged(filterListAdapter.getSelectedFilters());
	}

	/**
	 * Rebuilds the indicator views, searchFilterValue and filterValues from the selected filters,
	 * then reloads from offset 0.
	 */
	@Override
	public void onFiltersChanged(final ArrayList<SearchFilter> filters) {
		if (filterListAdapter.filtersOpen) {
			filterListAdapter.showFilters(false);
		}

		final Map<String, String> multiValues = new HashMap<>();
		final ViewGroup container = getView().findViewById(R.id.offers_listing_container);
		// Old indicators are removed first so repeated calls do not stack duplicate header views.
		for (final View view : headerViews) {
			container.removeView(view);
		}
		headerViews.clear();

		searchFilterValue = null;
		final ArrayList<SearchFilter> rangeFilters = new ArrayList<>();
		for (final SearchFilter filter : filters) {
			// Filters of type 1 are ranges and are combined after the list filters, which lets a
			// range merge with a list value of the same name.
			if (filter.type == 1) {
				rangeFilters.add(filter);
			} else {
				if (filter.allowedValues != null && !filter.allowedValues.isEmpty()) {
					final StringBuilder filterValue = new StringBuilder();
					for (final KeyValuePair v : filter.allowedValues) {
						// The search filter contributes keys and other filters contribute values;
						// values 3 and 7 give "3,7," before the trailing comma is cut.
						filterValue.append(filter.name.equalsIgnoreCase(getString(R.string.search_filter_name)) ? String.valueOf(v.key) : String.valueOf(v.value));
						filterValue.append(",");
					}
					// allowedValues is non-empty here, so at least one comma was appended for this
					// to remove.
					filterValue.deleteCharAt(filterValue.length() - 1);
					if(filter.name.equalsIgnoreCase(getString(R.string.search_filter_name))){ //if search filter
						searchFilterValue = filterValue.toString();
					}else {
						multiValues.put(filter.name, filterValue.toString());
					}

					final View filterView = ViewUtils.createFilterIndicatorView(container, filter, filterClickListener);
					// Inserted before the last child so the indicators stay between the sort
					// header and the view after them.
					container.addView(filterView, container.getChildCount() - 1);
					headerViews.add(filterView);
				}
			}
		}

		if (!rangeFilters.isEmpty()) {
			// A list starting with the "bis" end is reversed, so ["Preis bis", "Preis von"]
			// becomes ["Preis von", "Preis bis"] and the lower bound is appended first.
			if (rangeFilters.get(0).name.endsWith("bis")) {
				Collections.reverse(rangeFilters);
			}
			// One builder is shared by all range filters, so the bounds of a pair join into one
			// string.
			final StringBuilder filterValue = new StringBuilder();

			for (final SearchFilter filter : rangeFilters) {
				// A first allowed value of -1 makes the filter skipped entirely, with no value and
				// no indicator.
				if (filter.allowedValues.get(0).value == -1) {
					continue;
				}

				// Names follow "<name> <von|bis>": "Preis von" gives filterName "Preis" and
				// rangeValue "von"; a name with no space gives an empty rangeValue.
				final String[] values = filter.name.split(" "); //extract range values from name scheme
				final String filterName = values[0];
				final String rangeValue = (values.length > 1) ? values[1] : "";
				final String multiValue = multiValues.get(filterName);

				// A list value stored under the same name is appended first, unless the builder
				// already equals it.
				if (multiValue != null && !multiValue.equalsIgnoreCase(filterValue.toString())) {

					filterValue.append(multiValue);
				}
				try {
					// With von 10 and bis 50 the builder goes "10-", then "10--50"; the "--" check
					// cuts it to "10-50", which is stored under "Preis".
					if (rangeValue.equalsIgnoreCase("von")) {//beginning of a range
						filterValue.append(filter.allowedValues.get(0).value);
						filterValue.append("-");
					} else if (rangeValue.equalsIgnoreCase("bis")) {
						filterValue.append("-");
						filterValue.append(filter.allowedValues.get(0).value);
					}
					// Only the first "--" is reduced.
					final int extraN = filterValue.indexOf("--");
					if (extraN != -1) filterValue.deleteCharAt(extraN);
					multiValues.put(filterName, filterValue.toString());

					final View filterView = ViewUtils.createFilterIndicatorView(container, filter, filterClickListener);
					container.addView(filterView, container.getChildCount() - 1);
					headerViews.add(filterView);
				} catch (RuntimeException e) {
					Crashlytics.logException(e);
				}
			}
		}
		final String multiValue = multiValues.get("Preis");
		if (multiValue != null) {
			multiValues.put("Preis", multiValue);
		}
		// An empty map is stored as null, so loadOffers takes the unfiltered searchArticles path.
		filterValues = multiValues.isEmpty() ? null : multiValues;
		onRefreshStart();
	}
	/**
	 * Given to each indicator view; only removal acts, deselecting the filter in the controller
	 * and rebuilding through onFiltersChanged.
	 */
	private final FavoriteCallback filterClickListener = new FavoriteCallback() {
		@Override
		public void onFilterAdded(final SearchFilter filter) {
		}

		@Override
		public void onClearAll() {
		}

		@Override
		public void onFilterRemoved(final SearchFilter filter) {
			if (filterListAdapter != null) {
				filterListAdapter.onFilterRemoved(filter);
				onFiltersChanged(filterListAdapter.getSelectedFilters());
			}
		}
	};

	/**
	 * Stores the chosen sort. For the plain listing (spinner enabled) it first tries cached
	 * articles for that sort id; otherwise, or when none are cached, it reloads from the network.
	 */
	@Override
	public void onRuleSelected(final SearchRule item) {
		ZalridexApp.getInstance().getAnalytics().logEvent("android_sorting_applied", null);
		sortId = item.id;
		if (sortingSpinnerHelper.isEnabled()) {
			final ArrayList<Article> topArticles = ArticleRepository.getInstance().getArticlesForCategory(item.id);
			if (topArticles.isEmpty()) {
				onRefreshStart();
			} else {
				// The cached set is the page at offset 0, so the next onRefreshEnd starts at 48.
				offset = 0;

				resetPending = true;
				final SearchResult result = new SearchResult();
				result.appliedSort = item.id;
				result.articles = topArticles;
				// Response.success yields a successful response, so offersCallback runs its normal
				// path; onResponse does not use the call argument, so null is accepted.
				retrofit2.Response<SearchResult> response = retrofit2.Response.success(result);
				offersCallback.onResponse(null, response);
			}
		} else {
			onRefreshStart();
		}
	}

	/**
	 * Acts only when the view, the sort header and the spinner helper all exist.
	 */
	private void setSortHeaderEnabled(final boolean enabled) {
		if (isViewReady() && getView().findViewById(R.id.sortHeader) != null && sortingSpinnerHelper != null) {
			if (enabled) {
				sortingSpinnerHelper.setSpinnerVisible(true);
			} else {
				sortingSpinnerHelper.setSpinnerVisible(false);
			}
		}
	}

	/**
	 * The checks are separate ifs comparing views by identity, so each click runs only the branch
	 * for its own view.
	 */
	@Override
	public void onClick(final View v) {
		if (v == tabsActivity.getMenuButton()) { //show category list
			setCategoryFilterVisible(true);
		}

		if (v == tabsActivity.getSearchButton()) { //show text search
			openSearch();
		}

		if (v == tabsActivity.findViewById(R.id.toolbar_title)) {
			// The title opens search only while a phrase is shown and the fragment is visible.
			if (searchPhrase != null && !searchPhrase.isEmpty() && isVisible()) { //for text search
				openSearch();
			}
		}

		if (v == getFilterButton()) { //show search filters
			setSearchFilterVisible(true);
		}
	}

	/**
	 * Returns null when the view is not ready.
	 */
	private View getFilterButton() {
		return !isViewReady() ? null : getView().findViewById(R.id.category_filters_button);
	}

	/**
	 * Opens the text search with shared-element transitions, adding the back button only while it
	 * is visible. Request code 8 is matched in onActivityResult.
	 */
	private void openSearch() {
		final Intent intent = new Intent(tabsActivity, TextSearchActivity.class);
		final android.support.v4.util.Pair<View, String> searchPair = new android.support.v4.util.Pair<>((View) tabsActivity.getSearchButton(), getString(R.string.search_button_transition));
		final android.support.v4.util.Pair<View, String> titlePair = new android.support.v4.util.Pair<>(tabsActivity.findViewById(R.id.toolbar_title), getString(R.string.title_transition));

		final View backButton = tabsActivity.findViewById(R.id.toolbar_back_button);
		final android.support.v4.util.Pair<View, String> backPair = new android.support.v4.util.Pair<>(backButton, getString(R.string.back_button_transition));
		final android.support.v4.app.ActivityOptionsCompat options;
		if (backButton.getVisibility() == View.VISIBLE) {
			options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(tabsActivity, searchPair, titlePair, backPair);
		} else {
			options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(tabsActivity, searchPair, titlePair);
		}

		if (searchPhrase != null && !searchPhrase.isEmpty()) {
			intent.putExtra("ch.zalridex.android.old_search_phrase", searchPhrase);
		}
		intent.putExtra("ch.zalridex.android.search_field_hint", categoryTitle);
		startActivityForResult(intent, 8, options.toBundle());
		// The current title is saved before it is blanked, so a cancelled search can restore it.
		lastTitle = tabsActivity.getTitle().toString();
		tabsActivity.setScreenTitle("");
	}

	private void setCategoryFilterVisible(final boolean visible) {
		categoryFilterAdapter.setListVisible(visible);
	}

	private void setSearchFilterVisible(final boolean visible) {
		filterListAdapter.showFilters(visible);
	}

	/**
	 * Undoes one level per press: message view, category list, filter panel, text search, active
	 * filters, then the parent category. Returns false when nothing is left, so the caller can
	 * handle the press.
	 */
	@Override
	public boolean handleBack() {

		if (loadingView != null && loadingView.getParent() != null) {
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
		}

		if (categoryFilterAdapter != null && categoryFilterAdapter.goBack()) return true;

		// True only when filterListAdapter exists and its own handleBack consumed the press.
		if (!(filterListAdapter == null || !filterListAdapter.handleBack())) {
			return true;
		}
		// Leaving a text search restores the current category's filters and sort options, then
		// reloads through onFiltersChanged.
		if (searchPhrase != null && !searchPhrase.isEmpty()) {
			searchPhrase = null;
			sortId = -1;
			searchFilterValue = null;
			filterListAdapter.clearSelections();
			if (sortingSpinnerHelper != null) {
				sortingSpinnerHelper.setLoading(false);
				final Listing listing = ItemCache.findItem(ItemCache.getItems(), categoryId);
				sortingSpinnerHelper.setFilter(listing);
				if (listing != null && listing.filters != null) {
					filterListAdapter.setFilterItems(new ArrayList<>(listing.filters));
					getFilterButton().setVisibility(View.VISIBLE);
				} else {
					getFilterButton().setVisibility(View.INVISIBLE);
				}
			}
			onFiltersChanged(filterListAdapter.getSelectedFilters());
			return true;
		}

		// Clearing the selections makes onFiltersChanged store null and reload unfiltered.
		if (filterValues != null && !filterValues.isEmpty()) {
			searchFilterValue = null;
			filterListAdapter.clearSelections();
			onFiltersChanged(filterListAdapter.getSelectedFilters());
			return true;
		}

		// Searches up to four levels of the cached category tree. At the top level reload() clears
		// the category; deeper, the parent becomes current, so a child of listing L sets
		// categoryId to L.id and reloads.
		if (categoryId != -1) { // walk the category tree to go back to the parent of the current category
			for (final Listing listing : ItemCache.getItems()) {
				if (listing.id == categoryId) {
					// active is set true only for the goBack call and cleared right after.
					categoryFilterAdapter.active = true;//force show
					categoryFilterAdapter.goBack();
					categoryFilterAdapter.active = false;
					reload();
					return true;
				} else if (listing.children != null && !listing.children.isEmpty()) {
					for (final Listing child : listing.children) {
						if (child.id == categoryId) {
							categoryFilterAdapter.active = true;//force show
							categoryFilterAdapter.goBack();
							categoryFilterAdapter.active = false;
							filterListAdapter.setFilterItems(new ArrayList<>(listing.filters));
							sortingSpinnerHelper.setFilter(listing);
							categoryTitle = listing.name;
							tabsActivity.setScreenTitle(listing.name);
							categoryId = (int) listing.id;
							onRefreshStart();
							return true;
						} else if (child.children != null && !child.children.isEmpty()) {
							for (final Listing deep : child.children) {
								if (deep.id == categoryId) {
									categoryFilterAdapter.active = true;//force show
									categoryFilterAdapter.goBack();
									categoryFilterAdapter.active = false;
									filterListAdapter.setFilterItems(new ArrayList<>(child.filters));
									sortingSpinnerHelper.setFilter(child);
									categoryTitle = child.name;
									tabsActivity.setScreenTitle(child.name);
									categoryId = (int) child.id;
									onRefreshStart();
									return true;
								} else if (deep.children != null && !deep.children.isEmpty()) {
									for (final Listing deeper : deep.children) {
										if (deeper.id == categoryId) {
											categoryFilterAdapter.active = true;//force show
											categoryFilterAdapter.goBack();
											categoryFilterAdapter.active = false;
											filterListAdapter.setFilterItems(new ArrayList<>(deep.filters));
											sortingSpinnerHelper.setFilter(deep);
											categoryTitle = deep.name;
											tabsActivity.setScreenTitle(deep.name);
											categoryId = (int) deep.id;
											onRefreshStart();
											return true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A blank phrase clears the search. A non-empty one resets the sort and disables the
		// spinner until onRefreshStart returns.
		if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
			// A missing extra is treated as empty, so it clears the search instead of failing.
			String phrase = data.getStringExtra("ch.zalridex.android.extra_search_suggestion");
			phrase = phrase == null ? "" : phrase;

			if (phrase.trim().isEmpty()) {
				searchPhrase = null;
				sortingSpinnerHelper.setLoading(false);
				tabsActivity.setBackButtonVisible(false);
			} else {
				searchPhrase = phrase;
				sortId = -1;
				sortingSpinnerHelper.setLoading(true);
				sortingSpinnerHelper.setEnabled(false);
				sortingSpinnerHelper.setFilter(null);
				tabsActivity.setBackButtonVisible(true);
			}
			onRefreshStart();
		} else if (requestCode == 8 && resultCode == Activity.RESULT_CANCELED) { //restore previous state
			if (lastTitle != null && !lastTitle.isEmpty()) {
				tabsActivity.setScreenTitle(lastTitle);
			}
		}
	}

	/**
	 * The first page clears the list unless sort is 10. loadMoreItem is passed to removeArticle
	 * before the rows and to addItem after them. The delayed re-add runs 250 ms later, once the
	 * rows are laid out.
	 */
	private void showItems(final ArrayList<Article> items) {
		if (offset == 0 && sortId != 10) {
			listAdapter.clearItems();
			this.items.clear();
		}

		// This is what empties the list on a refresh with sort id 10: offset is 0, but the check
		// above is skipped for sort 10.
		if (resetPending) {
			listAdapter.clearItems();
			this.items.clear();
			resetPending = false;
		}
		listAdapter.removeArticle(loadMoreItem);
		listAdapter.addItem(items);
		listAdapter.addItem(loadMoreItem);
		// The delayed task only removes loadMoreItem, and only if the adapter's isTopFlagged
		// returns true at that moment.
		getRecyclerView().postDelayed(() -> {
			if (listAdapter.isTopFlagged()) listAdapter.removeArticle(loadMoreItem);
		},250L);
	}
	/**
	 * Uses Iterator.remove so removal during the loop does not throw
	 * ConcurrentModificationException. The caller's list is changed, and both lists keep their
	 * order.
	 */
	private ArrayList<Article> extractItemsWithoutPrice(final ArrayList<Article> articles) {
		final ArrayList<Article> itemsWithoutPrice = new ArrayList<>();
		final Iterator<Article> iterator = articles.iterator();
		while (iterator.hasNext()) {
			final Article article = iterator.next();
			// Only an exact minPrice of 0 counts as having no price.
			if(article.minPrice == 0){
				itemsWithoutPrice.add(article);
				iterator.remove();
			}
		}
		return itemsWithoutPrice;
	}

	/**
	 * Detaches the header or message view if it is attached; the field keeps its reference until
	 * the next one replaces it.
	 */
	private void removeLoadingView() {
		if (loadingView != null && loadingView.getParent() != null) {
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
		}
	}

	/**
	 * True before the spinner helper exists or while its spinner is enabled, which is the case
	 * only in the plain listing.
	 */
	public boolean isSortingReady() {
		return sortingSpinnerHelper == null || sortingSpinnerHelper.isEnabled();
	}

}
