/*
 * Shows a paged list of offers in one of three modes: the signed-in user's own offers, one named
 * member's offers, or free-gift items. The factory methods set the mode fields before the fragment
 * is attached. onViewCreated then builds the ListController, the two Retrofit callbacks and the
 * filter panel, and either shows a preloaded page behind a circular reveal or starts a refresh.
 * onRefreshStart loads from offset 0 and onRefreshEnd advances the offset by 48; both feed the
 * same callbacks, which clear or append rows and keep one placeholder offer after the last row.
 * Otto bus events, received only between onResume and onPause, patch rows after deletes, pauses,
 * creations and edits, and the static stale flag forces a reload on the next resume.
 */
package ch.zalridex.android.fragment;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.activity.ThankYouActivity;
import ch.zalridex.android.adapter.ArticleCardAdapter;
import ch.zalridex.android.adapter.ArticleListAdapter;
import ch.zalridex.android.adapter.OfferAdapter;
import ch.zalridex.android.adapter.OfferTileAdapter;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.callback.HolderCallback;
import ch.zalridex.android.callback.RefreshListener;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.callback.ViewHolderCallback;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.ArticleRef;
import ch.zalridex.android.events.tracking.items.ItemHolder;
import ch.zalridex.android.events.tracking.items.ItemViewHolder;
import ch.zalridex.android.events.tracking.items.MediaItemCreation;
import ch.zalridex.android.events.tracking.items.MediaItemHolder;
import ch.zalridex.android.events.tracking.items.OfferCreation;
import ch.zalridex.android.events.tracking.items.OfferDraft;
import ch.zalridex.android.events.tracking.items.OfferPausedEvent;
import ch.zalridex.android.events.tracking.items.OfferRecord;
import ch.zalridex.android.job.ChangeStatusJob;
import ch.zalridex.android.job.DeleteOfferJob;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.KeyValue;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.OfferCount;
import ch.zalridex.android.search2.SearchResult;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.FilterPanel;
import ch.zalridex.android.ui.ListController;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.ViewUtils;

import com.crashlytics.android.Crashlytics;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

/**
 * Serves as the list controller's refresh listener, the adapters' holder callbacks and the filter
 * panel's search callback, so most public methods here are called back by those objects rather
 * than by the host.
 */
public class MyOffersFragment extends BaseTabFragment implements RefreshListener, ViewHolderCallback, HolderCallback, SearchCallback {
    public final static String FRAGMENT_TAG = "FRAGMENT_TAG_OFFERS";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated; revealX, revealY
     * and initialPage have no key, so a recreated fragment never replays the reveal.
     */
    private final static String BKP_LAST_KNOWN_OFFSET = "last_known_offset";
    private static final String BACKUP_MEMBER_NAME = "member_name";
    private static final String BKP_FREE_GIFT_MODE = "free_gift_state";
    private static final String BKP_CATEGORY_ID = "category_id";
    private static final String BKP_STATUS_ID = "status_id";

    private ListController listController;
    /**
     * Single sentinel row. Every non-empty page removes it before appending rows and re-adds it
     * afterwards, so at most one copy sits at the end of the list.
     */
    private final Offer placeholderOffer = new Offer(true);
    /**
     * Start index of the most recently requested page. A value of 0 tells both callbacks to clear
     * the list before adding rows.
     */
    private int offset = 0;
    /**
     * Set by onRefreshEnd and cleared by both callbacks on response or failure, so only one
     * next-page request is pending at a time.
     */
    private boolean loadingMore;
    private RetryCallback<ArrayList<Offer>> offersCallback;
    private RetryCallback<SearchResult> pageCallback;
    /**
     * -1 means no filter; the request builders send it as a null query value.
     */
    private int categoryId = -1, statusId = -1;
    private FilterPanel filterController;
    private String title;
    private View filterButton;
    private ScreenCallback toolbarHost;
    /**
     * Offers removed optimistically, keyed by the list position they had when removed, so a failed
     * delete can put them back at the same index.
     */
    private final SparseArray<Offer> pendingDeletes = new SparseArray<>();
    private View emptyMessageView;
    private String memberName = null;
    private boolean freeGiftMode = false;
    private ArrayList<KeyValue> filters = new ArrayList<>();
    /**
     * Offer announced by onPreCreateCustomOfferEvent. It is added once after the next non-empty
     * own-offers page and is dropped when creation succeeds.
     */
    private Offer pendingArticle;

    /**
     * Centre of the circular reveal in pixels; both must differ from -1 for the preloaded page to
     * be used.
     */
    private int revealX = -1;
    private int revealY = -1;
    private SearchResult initialPage = null;
    /**
     * Mirrors whether the empty state is on. setEmptyState returns early when it already matches,
     * and onHiddenChanged keeps the filter button hidden while it is true.
     */
    private boolean emptyShown = false;

    /**
     * Only onItemUpdated acts: it opens the article details screen with the holder's bound article
     * passed as a Parcelable extra. The other three callbacks do nothing.
     */
    private final ConfigListener offerListener = new ConfigListener() {
        @Override
        public void onItemUpdated(ArticleListAdapter.ArticleListViewHolder holder) {
            Intent detailsIntent = new Intent(holder.itemView.getContext(), OffersForArticleActivity.class);
            detailsIntent.putExtra("ch.zalridex.android.extra_article", (Parcelable) holder.getBuyBinding().getArticle());
            holder.itemView.getContext().startActivity(detailsIntent);
        }

        @Override
        public void onCardBound(ArticleCardAdapter.ArticleCardViewHolder holder) {

        }

        @Override
        public void onItemRemoved(ArticleListAdapter.ArticleListViewHolder holder) {

        }

        @Override
        public void onItemBound(ArticleListAdapter.ArticleListViewHolder holder) {

        }
    };

    /**
     * Attached to the offers recycler only by showRecentArticles; until then the ListController's
     * adapter is the one shown.
     */
    private final ArticleListAdapter offersAdapter = new ArticleListAdapter(offerListener, new ArrayList<>());

    private View.OnClickListener addOfferClickListener;

    /**
     * Static, so it is shared by every instance. Any instance's onRefreshStart clears it for all of
     * them.
     */
    private static boolean stale = false;


    public MyOffersFragment() {

    }

    /**
     * Sets the flag for every instance. Each fragment reloads on its next onResume, and the first
     * successful onRefreshStart clears it for all of them.
     */
    public static void markStale() {
        stale = true;
    }

    /**
     * Free-gift instance that starts from an already fetched page and reveals the screen from
     * point (x, y). These three values live only in fields, not in saved state.
     */
    public static MyOffersFragment newInstanceWithPage(int x, int y, SearchResult page) {
        MyOffersFragment fragment = new MyOffersFragment();
        fragment.freeGiftMode = true;
        fragment.revealX = x;
        fragment.revealY = y;
        fragment.initialPage = page;
        return fragment;
    }

    public static MyOffersFragment newInstanceFreeGift() {
        MyOffersFragment fragment = new MyOffersFragment();
        fragment.freeGiftMode = true;
        return fragment;
    }

    public static MyOffersFragment newInstance() {
        return new MyOffersFragment();
    }

    /**
     * A non-empty name puts the fragment in member mode; an empty string still counts as user
     * offers mode, as isUserOffersMode shows.
     */
    public static MyOffersFragment newInstanceForMember(String name) {
        MyOffersFragment fragment = new MyOffersFragment();
        fragment.memberName = name;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // toolbarHost stays null when the host is not a ScreenCallback. onHiddenChanged,
        // refreshOfferCount and showRecentArticles use it, so those paths need a host that
        // implements the interface.
        if (context instanceof ScreenCallback)
            toolbarHost = (ScreenCallback) context;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // listController is created in onViewCreated, so saving state assumes the view was created
        // first.
        listController.saveState(outState);
        outState.putInt(BKP_LAST_KNOWN_OFFSET, offset);
        outState.putString(BACKUP_MEMBER_NAME, memberName);
        outState.putBoolean(BKP_FREE_GIFT_MODE, freeGiftMode);
        outState.putInt(BKP_CATEGORY_ID, categoryId);
        outState.putInt(BKP_STATUS_ID, statusId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // A stale fragment does a full refresh, which in user mode also updates the toolbar.
        // Otherwise only the toolbar is updated, and only in user offers mode.
        if (stale) {
            onRefreshStart();
        } else if (!freeGiftMode && isUserOffersMode())
            tabsActivity.updateOffersToolbar();
        // Bus subscription is tied to the resumed state; events posted while the fragment is
        // paused do not reach these handlers.
        MainThreadBus.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        MainThreadBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.norbsoft.typefacehelper.TypefaceHelper.typeface(view);
        Crashlytics.setUserName(AppPreferences.getUsername(getContext()));
        // The mode fields are restored before createAdapter, isUserOffersMode and the filter panel
        // setup below read them. A recreated fragment comes from the no-argument constructor and
        // would otherwise fall back to user offers mode with no filters.
        if (savedInstanceState != null) {
            memberName = savedInstanceState.getString(BACKUP_MEMBER_NAME);
            freeGiftMode = savedInstanceState.getBoolean(BKP_FREE_GIFT_MODE);
            categoryId = savedInstanceState.getInt(BKP_CATEGORY_ID, -1);
            statusId = savedInstanceState.getInt(BKP_STATUS_ID, -1);
        }

        // click listener for the add offer button
        addOfferClickListener = view1 -> {
            // Only acts in user offers mode. The preference flag blocks opening the sell screen
            // while an upload is still running, and onCreateCustomArticleEvent resets it.
            if (isUserOffersMode()) {
                if (AppPreferences.getBoolean(getContext(), "open_item_uploading_in_progress", false))
                    DialogUtils.showErrorMessage(getActivity(), R.string.offer_currently_uploading);
                else
                    tabsActivity.showSell();
            }
        };

        // The adapter type is chosen once here from the restored mode; a later change of mode does
        // not swap it.
        listController = new ListController(getOffersRecycler(), getSwipeRefresh(), createAdapter(), this);

        // Handles pages of the user's own offers and of a member's offers, both built by
        // requestOffersPage.
        offersCallback = new RetryCallback<ArrayList<Offer>>() {
            @Override
            public void onResponse(retrofit2.Call<ArrayList<Offer>> call, retrofit2.Response<ArrayList<Offer>> response) {
                loadingMore = false;
                // loadingMore is cleared before the view check, so a reply arriving after the view
                // is gone still unblocks paging.
                if (!isViewReady()) return;
                listController.setRefreshing(false);
                if (response.body() != null) {
                    // An empty page removes the placeholder. Only on the first page (offset 0) is
                    // the list cleared and the empty state shown; an empty page at offset 48 or
                    // more leaves the rows already loaded.
                    if (response.body().size() == 0) {
                        listController.removeItem(placeholderOffer);
                        // only clear and set empty state when first offer is zero
                        if (offset == 0) {
                            listController.clearData();
                            setEmptyState(true);
                        }
                    } else {
                        // The order matters: clear on the first page, drop the placeholder, append
                        // the rows, then re-add the placeholder so it stays last. For example, 48
                        // rows at offset 48 after a full first page give 96 rows plus the
                        // placeholder.
                        setEmptyState(false);
                        if (offset == 0)
                            listController.clearData();
                        listController.removeItem(placeholderOffer);
                        listController.addItem(response.body());
                        listController.addItem(placeholderOffer);
                        // The pending offer is added after the page rows and placeholder, then
                        // cleared, so it is inserted only once.
                        if (pendingArticle != null) {
                            listController.addOffer(pendingArticle);
                            pendingArticle = null;
                        }

                        // The check runs 250 ms later on the recycler's message queue. If the list
                        // controller then reports isSelectedAtTop, the placeholder is removed.
                        getOffersRecycler().postDelayed(() -> {
                            if (listController.isSelectedAtTop())
                                listController.removeItem(placeholderOffer);
                        }, 250);
                    }
                } else if (response.errorBody() != null) {
                    // The error body is converted to ApiResponse through the shared Retrofit
                    // converter, and its message is shown. If conversion throws, only the stack
                    // trace is printed and no dialog appears.
                    try {
                        ApiResponse apiResponse = (ApiResponse) ApiClient.getInstance()
                                .getRetrofit()
                                .responseBodyConverter(ApiResponse.class, new Annotation[0])
                                .convert(response.errorBody());
                        DialogUtils.showErrorMessage(getActivity(), apiResponse.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failure leaves the list untouched and only stops the refresh indicator after the
            // message; NoInternetException gets its own message, and anything else gets the
            // generic one.
            @Override
            public void onFailure(Throwable throwable) {
                loadingMore = false;
                if (!isViewReady()) return;
                if (throwable instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_generic);
                }
                listController.setRefreshing(false);
            }

        };

        // Handles free-gift pages. Unlike offersCallback, it never shows the empty state and it
        // takes the selected category from the server's reply.
        pageCallback = new RetryCallback<SearchResult>() {
            @Override
            public void onFailure(Throwable throwable) {
                loadingMore = false;
                if (!isViewReady()) return;
                if (throwable instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_generic);
                }
                listController.setRefreshing(false);
            }

            @Override
            public void onResponse(retrofit2.Call<SearchResult> call, retrofit2.Response<SearchResult> response) {
                loadingMore = false;
                if (!isViewReady()) return;
                listController.setRefreshing(false);
                // Both the body and its offers list must be present. Otherwise only the error-body
                // path can show anything beyond stopping the refresh indicator.
                if (response.body() != null && response.body().offers != null) {
                    // An empty free-gift page never clears the list, even at offset 0.
                    if (response.body().offers.size() == 0) {
                        listController.removeItem(placeholderOffer);
                    } else {
                        if (offset == 0)
                            listController.clearData();
                        listController.removeItem(placeholderOffer);
                        listController.addItem(response.body().offers);
                        listController.addItem(placeholderOffer);

                        getOffersRecycler().postDelayed(() -> {
                            if (listController.isSelectedAtTop())
                                listController.removeItem(placeholderOffer);
                        }, 250);
                    }
                    // Runs for empty and non-empty pages alike. The server's selected category
                    // becomes categoryId, so the next requestFreeGiftPage stays in that category.
                    categoryId = response.body().selectedCategory;
                    filters = response.body().availableCategories;
                    if (filters != null && !filters.isEmpty())
                        filterController.selectFilter(filters, categoryId);
                } else if (response.errorBody() != null) {
                    try {
                        ApiResponse apiResponse = (ApiResponse) ApiClient.getInstance()
                                .getRetrofit()
                                .responseBodyConverter(ApiResponse.class, new Annotation[0])
                                .convert(response.errorBody());
                        DialogUtils.showErrorMessage(getActivity(), apiResponse.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The button is looked up in every mode, but a panel is created only in free-gift or user
        // offers mode. In member mode filterController stays null, which handleBack and
        // onHiddenChanged test for.
        filterButton = getView().findViewById(R.id.my_offers_filter_button);
        if (freeGiftMode) {
            // Free-gift mode casts the activity itself to ScreenCallback, so that host must
            // implement it.
            ScreenCallback screenCallback = (ScreenCallback) getActivity();
            filterController = FilterPanel.createForClaim(filterButton, getOffersRecycler(), getFiltersRecycler(), screenCallback, this);
        } else if (isUserOffersMode()) {
            filterController = FilterPanel.create(filterButton, getOffersRecycler(), getFiltersRecycler(), tabsActivity, this);
        }

        // After recreation the rows come back from the bundle without a network call, and the
        // saved offset makes the next onRefreshEnd continue from the right page.
        if (savedInstanceState != null) {
            listController.restoreState(savedInstanceState);
            offset = savedInstanceState.getInt(BKP_LAST_KNOWN_OFFSET, 0);
        } else {
            // The preloaded page is used only when both reveal coordinates are set and the page
            // holds at least one offer. Otherwise a normal refresh from offset 0 runs.
            if (revealY != -1 && revealX != -1
                    && initialPage != null && initialPage.offers != null
                    && !initialPage.offers.isEmpty())
                showInitialPage();
            else
                onRefreshStart();
        }
    }

    /**
     * Loads the preloaded page as a first page and applies its category and filters, as
     * pageCallback does. offset stays 0, so the next onRefreshEnd asks for offset 48.
     */
    private void showInitialPage() {
        listController.addItem(initialPage.offers);
        listController.addItem(placeholderOffer);
        categoryId = initialPage.selectedCategory;
        filters = initialPage.availableCategories;
        if (filters != null && !filters.isEmpty())
            filterController.selectFilter(filters, categoryId);

        // Circular reveals need API 21; on older devices the list just appears without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Only use lollipop and up
            final View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP) // Ignore warnings
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    if (!isViewReady()) return;
                    // only run the reveal on the first layout pass
                    getView().removeOnLayoutChangeListener(this);

                    // Grows a circle over the activity's content view from radius 120 px at the
                    // tap point to the screen diagonal. On a 1080×1920 screen hypot gives about
                    // 2203 px, which covers the whole screen from any starting point.
                    Animator anim = ViewAnimationUtils.createCircularReveal(
                            getActivity().findViewById(android.R.id.content),
                            revealX,
                            revealY,
                            120.0F,
                            (float) Math.hypot(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight()));

                    anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    anim.start();

                }
            };
            // Add the OnLayoutChangeListener
            getView().addOnLayoutChangeListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_offers, container, false);
    }

    /**
     * Re-applies per-tab chrome when this tab becomes visible again and hides the filter button
     * when it is hidden. Nothing happens on show when there is no filter panel (member mode).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && filterController != null) {
            // The button stays hidden while the empty state is shown or the panel is expanded;
            // otherwise its label is refreshed before it reappears.
            if (emptyShown)
                filterButton.setVisibility(View.GONE);
            else if (filterController.expanded)
                filterButton.setVisibility(View.GONE);
            else {
                filterController.refreshLabel();
                filterButton.setVisibility(View.VISIBLE);
            }

            toolbarHost.setProgressVisible(filterController.showingFilters);
            // title is set only by refreshOfferCount, so this branch runs only after a count
            // arrived. The panel's current title, when present, wins over the count title.
            if (title != null) {
                if (filterController.currentTitle != null) {
                    tabsActivity.setTitle(filterController.currentTitle);
                } else {
                    tabsActivity.setTitle(title);
                }
            }

        }
        else if (filterButton != null)
            filterButton.setVisibility(View.GONE);
    }

    /**
     * Restarts from the first page: offset 0 makes the callback clear the list when the reply
     * arrives.
     */
    @Override
    public void onRefreshStart() {
        // Returning before clearing stale keeps a reload due, so a later onResume tries again.
        if (!isViewReady()) return;
        stale = false;
        listController.setRefreshing(true);
        offset = 0;

        if (freeGiftMode) {
            requestFreeGiftPage(offset).enqueue(pageCallback);
        } else {
            requestOffersPage(offset).enqueue(offersCallback);
            // Only the user's own list updates the toolbar and the offer count; member mode just
            // fetches the page.
            if (isUserOffersMode()) {
                tabsActivity.updateOffersToolbar();
                refreshOfferCount();
            }
        }
    }

    /**
     * Closes the filter panel if it is open and scrolls back to the top; it does not fetch again.
     */
    @Override
    public void reload() {
        if (!isViewReady()) return;
        handleBack();
        getOffersRecycler().getLayoutManager().smoothScrollToPosition(getOffersRecycler(), null, 0);
    }

    /**
     * Fetches the total with the same category and status filters as the list, again sending -1 as
     * null.
     */
    private void refreshOfferCount() {
        if (freeGiftMode || !isUserOffersMode())
            return;

        final String status = statusId == -1 ? null : String.valueOf(statusId);
        final String category = categoryId == -1 ? null : String.valueOf(categoryId);
        ApiClient.getInstance().getService().getMyOffersCount(Credentials.backendOverride, category, status).enqueue(new RetryCallback<OfferCount>() {
            @Override
            public void onResponse(retrofit2.Call<OfferCount> call, retrofit2.Response<OfferCount> response) {
                if (!isViewReady()) return;
                if (response.isSuccessful()) {
                    long count = response.body().count;
                    ConfigManager.setItemCount(count);
                    // The empty state is shown only when there are no offers at all with no filter
                    // set. A count of 0 under a filter leaves the layout alone, so the filter can
                    // still be changed. The other branch runs only while the fragment is visible.
                    if (count == 0 && status == null && category == null) {
                        filterButton.setVisibility(View.GONE);
                        setEmptyState(true);
                    } else if (isVisible()) {
                        if (filterController != null)
                            filterController.loadFilters();
                        filterButton.setVisibility(View.VISIBLE);
                        setEmptyState(false);
                    }
                    // For example, a count of 12 gives the localized my-offers title followed by "
                    // (12)". It is kept for onHiddenChanged.
                    title = getString(R.string.title_activity_my_offers) + " (" + count + ")";
                    toolbarHost.setTitle(title);
                }
            }

            // Failures are ignored; the stored count and title keep their last values.
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public boolean handleBack() {
        // True only when a panel exists and closeIfOpen reports that it closed; always false in
        // member mode.
        return filterController != null && filterController.closeIfOpen();
    }

    /**
     * Called when the list needs the next page. Each call moves the offset by one page of 48 (0,
     * then 48, then 96). Calls while a page is pending are dropped. The offset is advanced before
     * the request, and neither callback changes it.
     */
    @Override
    public void onRefreshEnd() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        offset += 48;
        if (freeGiftMode) {
            requestFreeGiftPage(offset).enqueue(pageCallback);
        } else
            requestOffersPage(offset).enqueue(offersCallback);
    }

    /**
     * Free-gift request with page size 48. Here categoryId is passed as an int, so -1 goes to the
     * server as is.
     */
    private retrofit2.Call<SearchResult> requestFreeGiftPage(int offset) {
        return ApiClient.getInstance().getService().getFreeItems(categoryId, offset, 48, Credentials.backendOverride);
    }

    /**
     * A non-empty member name selects that member's offers and ignores the filters. Otherwise the
     * user's own offers are filtered by category and status, with -1 sent as null.
     */
    private retrofit2.Call<ArrayList<Offer>> requestOffersPage(long offset) {

        if (memberName != null && !memberName.isEmpty()) {
            return ApiClient.getInstance().getService().getMemberOffers(memberName, offset, 48L, Credentials.backendOverride);
        } else {
            final String status = statusId == -1 ? null : String.valueOf(statusId);
            final String category = categoryId == -1 ? null : String.valueOf(categoryId);
            return ApiClient.getInstance().getService().getMyOffers(offset, 48L, Credentials.backendOverride, category, status);
        }
    }

    /**
     * Free-gift and member modes get the tile adapter; the user's own list gets OfferAdapter.
     * Stable ids are enabled on both.
     */
    private OfferAdapter createAdapter() {
        if (freeGiftMode || !isUserOffersMode()) {
            OfferTileAdapter adapter = new OfferTileAdapter();
            adapter.setHasStableIds(true);
            return adapter;
        }
        OfferAdapter adapter = new OfferAdapter();
        adapter.setHasStableIds(true);
        return adapter;
    }

    /**
     * These lookups go through getView() on every call, so they are only valid while the view
     * exists.
     */
    private RecyclerView getOffersRecycler() {
        return (RecyclerView) getView().findViewById(R.id.offers_recycler_view);
    }

    private RecyclerView getFiltersRecycler() {
        return (RecyclerView) getView().findViewById(R.id.offers_filters_recycler_view);
    }

    private SwipeRefreshLayout getSwipeRefresh() {
        SwipeRefreshLayout layout = getView().findViewById(R.id.offers_swipe_refresh);

        // The same color is passed for all four spinner colors.
        layout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        return layout;
    }

    /**
     * Queues a ChangeStatusJob for the holder's item id with true on the app's job manager, in the
     * background.
     */
    @Override
    public void onHolderAttached(RecyclerView.ViewHolder w) {
        ChangeStatusJob changeStatusJob = new ChangeStatusJob(w.getItemId(), true);
        ZalridexApp.getInstance().getJobManager().addJobInBackground(changeStatusJob);
    }

    @Override
    public void onHolderDetached(RecyclerView.ViewHolder w) {

    }

    /**
     * Queues a DeleteOfferJob for the holder's item id with 0L on the app's job manager, in the
     * background.
     */
    @Override
    public void onViewAttached(OfferAdapter.OfferViewHolder holder) {
        DeleteOfferJob deleteOfferJob = new DeleteOfferJob(holder.getItemId(), 0L);
        ZalridexApp.getInstance().getJobManager().addJobInBackground(deleteOfferJob);
    }

    @com.squareup.otto.Subscribe
    public void onOfferQueuedForDelete(ArticleRef offerRef) {
        if (!isViewReady()) return;
        // The position is read before removal so that onOfferDeletedEvent can reinsert the offer
        // at the same index. The handlers below skip an entry stored under key -1.
        pendingDeletes.put(listController.indexOfId(offerRef.getArticleId()), listController.getItemById(offerRef.getArticleId()));
        listController.removeById(offerRef.getArticleId());
    }


    @Override
    public void onViewDetached(OfferAdapter.OfferViewHolder holder) {
        listController.onItemReset(holder);
    }

    /**
     * Free-gift and member modes open the article screen: with the article object when present, or
     * else with its id for a result under request code 92. Neither present means nothing happens.
     * The user's own list instead posts an ItemViewHolder event, which onOfferClickEvent handles.
     */
    @Override
    public void onOfferClick(Offer offer, View tile) {
        if (freeGiftMode || !isUserOffersMode()) {
            Intent intent = new Intent(getContext(), OffersForArticleActivity.class);
            if (offer.article != null) {
                intent.putExtra("ch.zalridex.android.extra_article", (Parcelable) offer.article);
                intent.putExtra("ch.zalridex.android.extra_username", memberName);
                startActivity(intent);
            } else if (offer.articleId != 0) {
                intent.putExtra("ch.zalridex.android.extra_article_id", offer.articleId);
                intent.putExtra("ch.zalridex.android.extra_free_gift_offer", offer);
                intent.putExtra("ch.zalridex.android.extra_username", memberName);
                startActivityForResult(intent, 92);
            }
        } else
            MainThreadBus.getInstance().post(ItemViewHolder.obtain(offer, tile));
    }

    @com.squareup.otto.Subscribe
    public void onOfferClickEvent(ItemViewHolder tileEvent) {
        if (!isViewReady()) return;
        // Items with id 0 are ignored.
        if (tileEvent.getItem().id == 0) return;

        if (!freeGiftMode && isUserOffersMode()) {
            // The cached listing is looked up by the item's category. Listing type 3 opens
            // openAddOpenArticle, and any other type, or no listing, opens the offer screen.
            Listing listing = ItemCache.findItem(ItemCache.getItems(), tileEvent.getItem().category);
            if (listing != null && listing.type == 3)
                tabsActivity.openAddOpenArticle(tileEvent.getItem(), listing, null);
            else
                tabsActivity.openOffer(tileEvent.getItem(), tileEvent.getView(), null);
        }
    }

    @com.squareup.otto.Subscribe
    public void onOfferDeletedEvent(OfferDraft draft) {
        if (!isViewReady()) return;
        // Three outcomes. When isSold and isSponsored are both true, the offer is removed for good
        // and the count refreshed. When isSold is true alone, the offer is restored and the
        // draft's description shown. Otherwise the offer is restored and a connection error shown.
        if (draft.isSold()) {
            if (draft.isSponsored()) {
                refreshOfferCount();
                // The pending entry for this offer id is dropped. The loop stops at the first
                // match, because removing an entry shifts the SparseArray's indices.
                for (int i = 0; i < pendingDeletes.size(); i++) {
                    int key = pendingDeletes.keyAt(i);
                    if (key == -1) continue;
                    if (pendingDeletes.get(key).id == draft.getOfferId()) {
                        pendingDeletes.remove(key);
                        break;
                    }
                }
                listController.removeById(draft.getOfferId());

            } else {
                for (int i = 0; i < pendingDeletes.size(); i++) {
                    int key = pendingDeletes.keyAt(i);
                    if (key == -1) continue;
                    if (pendingDeletes.get(key).id == draft.getOfferId()) {
                        Offer offer = pendingDeletes.get(key);
                        offer.selected = false;
                        // Puts the offer back at its old position, deselected, then forgets the
                        // pending entry.
                        listController.insertItem(key, offer);
                        pendingDeletes.remove(key);
                        break;
                    }
                }
                // An absent or empty description is replaced by the generic error text before it
                // is shown.
                if (draft.getDescription() == null || draft.getDescription().isEmpty())
                    draft.setDescription(getString(R.string.error_generic));
                DialogUtils.showInfoMessage(getActivity(), draft.getDescription());
            }
        } else {
            for (int i = 0; i < pendingDeletes.size(); i++) {
                int key = pendingDeletes.keyAt(i);
                if (key == -1) continue;
                if (pendingDeletes.get(key).id == draft.getOfferId()) {
                    Offer offer = pendingDeletes.get(key);
                    offer.selected = false;
                    listController.insertItem(key, offer);
                    pendingDeletes.remove(key);
                    break;
                }
            }
            DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
        }
    }

    @com.squareup.otto.Subscribe
    public void onOfferPausedEvent(OfferPausedEvent pausedEvent) {
        if (!isViewReady()) return;
        if (!pausedEvent.shouldUpdateList()) return;

        // Only a successful, status-changing event alters data. Every other outcome leaves the
        // item's data as it was and only shows a message.
        if (pausedEvent.isSuccessful()) {
            if (pausedEvent.isStatusChanged()) {
                // recreate the Offer item and update the status
                Offer old = listController.getItemById(pausedEvent.getOfferId());
                if (old != null) {
                    // Building the copy never changes old.status, so at most one of the two checks
                    // matches: ACTIVE becomes PAUSED and PAUSED becomes ACTIVE, with case ignored.
                    // Other statuses are left as they are.
                    if (old.status.equalsIgnoreCase("ACTIVE")) {
                        Offer neu = new Offer(old);
                        neu.status = "PAUSED";
                        listController.swapItems(old, neu);
                    }
                    if (old.status.equalsIgnoreCase("PAUSED")) {
                        Offer neu = new Offer(old);
                        neu.status = "ACTIVE";
                        listController.swapItems(old, neu);
                    }
                }
            } else {
                Offer offer = listController.getItemById(pausedEvent.getOfferId());
                if (offer != null) {
                    // The same offer is passed on both sides, so the row's data stays as it was
                    // before the message is shown.
                    listController.swapItems(offer, offer);
                    DialogUtils.showInfoMessage(getActivity(), R.string.error_pausing_offer);
                }
            }
        } else {
            Offer offer = listController.getItemById(pausedEvent.getOfferId());
            if (offer != null) {
                listController.swapItems(offer, offer);
                DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
            }
        }
    }

    /**
     * @param event If success, refresh the list. Else, show a feedback about the failure.
     */
    @com.squareup.otto.Subscribe
    public void onCreateOfferEvent(MediaItemCreation event) {
        if (!isViewReady()) return;

        // A tracked event reloads from the first page. With no owner a connection error is shown;
        // otherwise the owner's message is shown.
        if (event.isTracked()) {
            DialogUtils.showInfoMessage(getActivity(), R.string.create_offer_success);
            onRefreshStart();
        } else if (event.getOwner() == null)
            DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
        else
            DialogUtils.showInfoMessage(getActivity(), event.getOwner().getMessage());
    }

    @com.squareup.otto.Subscribe
    public void onCreateCustomArticleEvent(OfferCreation event) {
        if (!isViewReady()) return;

        // The upload flag is cleared whatever the outcome, which re-enables the add-offer button's
        // sell path.
        AppPreferences.putBoolean(getContext(), "open_item_uploading_in_progress", false);
        if (event.isTracked()) {
            DialogUtils.showInfoMessage(getActivity(), R.string.create_offer_success);
            // The announced offer is dropped, so the coming reload does not add it on top of the
            // server's rows.
            pendingArticle = null;
            // The reload runs 1500 ms later through a Handler. onRefreshStart checks isViewReady
            // itself, in case the view is gone by then.
            new Handler().postDelayed(this::onRefreshStart, 1500L);
        } else if (event.getOwner() == null)
            DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
        else
            DialogUtils.showInfoMessage(getActivity(), event.getOwner().getMessage());
    }

    @com.squareup.otto.Subscribe
    public void onEditOfferEvent(MediaItemHolder event) {
        if (!isViewReady()) return;
        // Unlike the custom-article handlers, a successful edit reloads at once rather than after
        // 1500 ms.
        if (event.isTracked()) {
            onRefreshStart();
        } else if (event.getOwner() == null)
            DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
        else
            DialogUtils.showInfoMessage(getActivity(), event.getOwner().getMessage());
    }

    @com.squareup.otto.Subscribe
    public void onEditCustomArticleEvent(OfferRecord event) {
        if (!isViewReady()) return;
        if (event.isTracked()) {
            // The same 1500 ms delay as custom-article creation; onRefreshStart checks isViewReady
            // itself if the view is gone by then.
            new Handler().postDelayed(this::onRefreshStart, 1500L);
        } else if (event.getOwner() == null)
            DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
        else
            DialogUtils.showInfoMessage(getActivity(), event.getOwner().getMessage());
    }

    @com.squareup.otto.Subscribe
    public void onPreCreateCustomOfferEvent(ItemHolder event) {
        // Stored without a view check; it stays pending until the next non-empty own-offers page
        // or a successful creation.
        pendingArticle = event.getItem();
    }

    /**
     * For example, freeGiftMode false and memberName "" gives true, while any non-empty name or
     * free-gift mode gives false.
     */
    private boolean isUserOffersMode() {
        return !freeGiftMode && (memberName == null || memberName.isEmpty());
    }

    /**
     * Toggles the empty layout only when the requested state differs from emptyShown. The user's
     * own list swaps the recycler for the no-offers layout. Inside ThankYouActivity the recent
     * articles are loaded instead. In member mode a message view is added. In free-gift mode only
     * the flag changes.
     */
    private void setEmptyState(boolean empty) {
        if (!isViewReady()) return;
        if (emptyShown == empty) return;

        if (empty) {
            emptyShown = true;
            if (isUserOffersMode()) {
                getView().findViewById(R.id.no_offers_layout).setVisibility(View.VISIBLE);
                getOffersRecycler().setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                getView().findViewById(R.id.no_offers_add_offer).setOnClickListener(addOfferClickListener);
            } else {
                // show recent articles instead
                if (getActivity() instanceof ThankYouActivity) {
                    showRecentArticles();
                    return;
                }

                if (!freeGiftMode)
                    emptyMessageView = ViewUtils.addMessageView(getView().getContext(),
                            (ViewGroup) getView().findViewById(R.id.my_offers_filter_button).getParent(),
                            getString(R.string.no_offers_for_member));
            }
        } else {
            // Undoes what the matching branch above did: user mode brings the recycler and filter
            // button back, and member mode detaches the message view if it is still attached.
            emptyShown = false;
            if (isUserOffersMode()) {
                getView().findViewById(R.id.no_offers_layout).setVisibility(View.GONE);
                filterButton.setVisibility(View.VISIBLE);
                getOffersRecycler().setVisibility(View.VISIBLE);
            } else if (!freeGiftMode && emptyMessageView != null && emptyMessageView.getParent() != null)
                ((ViewGroup) emptyMessageView.getParent()).removeView(emptyMessageView);
        }
    }

    /**
     * Fills the offers recycler with recent articles by swapping its adapter to offersAdapter.
     * Errors and empty replies leave the screen as it is.
     */
    private void showRecentArticles() {
        toolbarHost.setTitle(getString(R.string.recent_articles_title));
        ApiClient.getInstance().getService().getRecentArticles(Credentials.backendOverride)
                .enqueue(new RetryCallback<ArrayList<Article>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ArrayList<Article>> call, retrofit2.Response<ArrayList<Article>> response) {
                        // fail silently
                        if (!isViewReady()) return;
                        if (response.isSuccessful()) {
                            ArrayList<Article> articles = response.body();
                            if (articles != null) {
                                getOffersRecycler().setAdapter(offersAdapter);
                                offersAdapter.setItems(articles);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
    }

    /**
     * Applies one filter at a time. Type 0 sets the category, type 1 sets the status, and any
     * other type clears both. For example, type 1 with id 5 gives statusId 5 and categoryId -1.
     * The list is then cleared and reloaded from offset 0.
     */
    @Override
    public void onSearch(String title, int id, int type, boolean allowMultiSelect) {
        switch (type) {
            case 0:
                categoryId = id;
                statusId = -1;
                break;
            case 1:
                categoryId = -1;
                statusId = id;
                break;
            default:
                categoryId = -1;
                statusId = -1;
                break;
        }
        listController.clearData();
        listController.scrollToTop();
        onRefreshStart();

    }

    /**
     * Nothing is done with filter lists; filtering goes through onSearch.
     */
    @Override
    public void onFiltersChanged(ArrayList<SearchFilter> filters) {

    }
}
