/*
 * Hosts the main bottom-bar tabs (articles, wishlist, own offers, sell or category selection,
 * profile) as fragments in one container, plus a free-gift banner with a countdown. onCreate
 * either calls setupTabs at once or waits until StartupDataLoader has restored its cache.
 * setupTabs builds the BottomBarController, whose listener switches tabs by hiding every fragment
 * and then adding or showing the tagged one. After the first layout pass it sizes the bar and
 * hands the launch intent to IntentHandler. currentFragment is shared state that back presses,
 * activity results and permission results are forwarded to, and countdownTimer is shared by the
 * banner code and onPause.
 */
package ch.zalridex.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.R;
import ch.zalridex.android.callback.ArticleCallback;
import ch.zalridex.android.callback.BottomBarListener;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.fragment.BaseTabFragment;
import ch.zalridex.android.fragment.CategorySelectionFragment;
import ch.zalridex.android.fragment.MyOffersFragment;
import ch.zalridex.android.fragment.OffersFragment;
import ch.zalridex.android.fragment.ProfileFragment;
import ch.zalridex.android.fragment.WishlistFragment;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model2.VersionInfo;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.model.payment.PaymentAmount;
import ch.zalridex.android.search2.SearchResult;
import ch.zalridex.android.model.trade.TradeBook;
import ch.zalridex.android.model.trade.TradeOffer;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.BottomBarController;
import ch.zalridex.android.ui.StartupDataLoader;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import io.intercom.android.sdk.Intercom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TabsActivity extends NavigationActivity implements ScreenCallback, ArticleCallback {

    /**
     * Used only once the first layout pass is done, to route the launch intent; if it reports the
     * intent unhandled, the articles tab is selected instead.
     */
    private final IntentHandler intentHandler = new IntentHandler(this);
    /**
     * Set by showProfile and read-and-cleared by takePendingArguments, so a bundle reaches at most
     * one newly created profile fragment.
     */
    private Bundle pendingArguments = null;
    /**
     * Null until the first tab is selected. Back, activity-result and free-gift code therefore
     * check it before use, or rely on instanceof being false for null.
     */
    private BaseTabFragment currentFragment;
    private BottomBarController bottomBarController;
    private View toolbarProgress;
    private boolean backButtonVisible;
    /**
     * Holds the last successful free-items response; a failed or empty response keeps the previous
     * value.
     */
    private SearchResult searchResult = null;
    /**
     * Lets updateFreeGiftBanner act only on a change of state. It starts false, so an early hide
     * call does nothing.
     */
    private boolean freeGiftBannerShown = false;

    /**
     * With at least one free offer loaded, opens the cached result with both indices 0; with
     * nothing loaded, falls back to openFreeGifts.
     */
    private final View.OnClickListener freeGiftClickListener = view -> {
        if (searchResult != null && searchResult.offers != null && !searchResult.offers.isEmpty()) {
            openFreeGiftAt(0, 0, searchResult);
        } else {
            openFreeGifts();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        // The extra skips the cache restore. Otherwise the tabs are built only when the loader
        // calls onDismiss; onMessage shows a connection error and does not itself build them.
        if (getIntent() != null && getIntent().getBooleanExtra("ch.zalridex.extra_skip_update", false)) {
            setupTabs();
        } else {
            StartupDataLoader.create(this).restoreFromCache(new MessageCallback() {
                @Override
                public void onDismiss() {
                    setupTabs();
                }

                @Override
                public void onMessage(String err) {
                    // Keeps the dialog from being attached to an activity that is already closing.
                    if (!isFinishing()) {
                        DialogUtils.showHtmlDialog((Context) TabsActivity.this, getString(R.string.error_internet_connection),
                                (DialogInterface.OnClickListener) null);
                    }
                }
            });
        }
    }

    /**
     * Must run after setContentView, because it looks up views and creates bottomBarController,
     * which the tab, back and badge code all use.
     */
    private void setupTabs() {
        final FrameLayout bottomBarContainer = findViewById(R.id.bottom_bar_container);
        final ViewGroup systemFitter = findViewById(R.id.main_tabs_container_system_window_fitter);
        final ImageView backdrop = findViewById(R.id.bottom_bar_button_backdrop);
        backdrop.setScaleType(ImageView.ScaleType.FIT_XY);

        // Heights are only known after layout, so sizing waits for the first global layout. The
        // listener then removes itself so the sizing runs once.
        bottomBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomBarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The backdrop also covers the fitter's bottom padding. For example, a 56 px bar
                // with 48 px padding gives 104 px for both backdrop and container.
                int backdropHeight = bottomBarContainer.getHeight() + systemFitter.getPaddingBottom();

                ViewGroup.LayoutParams backdropParams = backdrop.getLayoutParams();
                backdropParams.height = backdropHeight;

                backdrop.setImageResource(R.drawable.navbar_bg);

                ViewGroup.LayoutParams containerParams = bottomBarContainer.getLayoutParams();
                containerParams.height = backdropHeight;

                backdrop.requestLayout();
                bottomBarContainer.requestLayout();
                // The container is made visible on the first layout change after its new height is
                // applied, and that listener then removes itself.
                bottomBarContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                        bottomBarContainer.removeOnLayoutChangeListener(this);
                        bottomBarContainer.setVisibility(View.VISIBLE);
                    }
                });

                // Hides the banner if a free-items response has already shown it before this first
                // layout.
                updateFreeGiftBanner(false);

                // Runs after setupTabs has returned, so bottomBarController exists by the time
                // selectArticles may be called.
                Intent intent = getIntent();
                if (!intentHandler.handleIntent(intent)) {
                    bottomBarController.selectArticles();
                }
            }
        });

        findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabsActivity.this.onBackPressed();
            }
        });

        toolbarProgress = findViewById(R.id.toolbar_progress);

        // Each selection hides all fragments, gets or creates the tab's fragment by tag and sets
        // up the toolbar. It then adds the fragment if the manager has no fragment under that tag,
        // or shows it if it has. commitAllowingStateLoss lets the switch go through even after
        // state has been saved.
        BottomBarListener bottomBarListener = new BottomBarListener() {
            @Override
            public void onArticlesSelected() {
                clearFragments();

                currentFragment = getOrCreateFragment("FRAGMENT_TAG_TOP_ARTICLES");
                if (getSupportFragmentManager().findFragmentByTag(currentFragment.getFragmentTag()) == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment, currentFragment.getFragmentTag()).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(currentFragment).commitAllowingStateLoss();
                }

                // The banner appears on the articles tab only once the offers fragment reports
                // sorting ready; until then it is hidden.
                if (currentFragment instanceof OffersFragment) {
                    OffersFragment offersFragment = (OffersFragment) currentFragment;
                    if (offersFragment.isSortingReady()) {
                        refreshFreeGiftBanner();
                    } else {
                        updateFreeGiftBanner(false);
                    }
                }

            }

            @Override
            public void onArticlesReselected() {
                // Reselecting a tab reloads whatever fragment is currently shown.
                currentFragment.reload();
            }

            @Override
            public void onWishlistSelected() {
                refreshFreeGiftBanner();
                clearFragments();

                currentFragment = getOrCreateFragment("FRAGMENT_TAG_WISHLIST");
                setScreenTitle(getString(R.string.title_activity_wishlist));
                setSearchButtonVisible(false);
                setBackButtonVisible(false);
                getMenuButton().setVisibility(View.GONE);
                if (getSupportFragmentManager().findFragmentByTag(currentFragment.getFragmentTag()) == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment, currentFragment.getFragmentTag()).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(currentFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onWishlistReselected() {
                currentFragment.reload();
            }

            @Override
            public void onMyOffersSelected() {
                refreshFreeGiftBanner();
                clearFragments();
                currentFragment = getOrCreateFragment("FRAGMENT_TAG_OFFERS");

                getMenuButton().setVisibility(View.GONE);
                setSearchButtonVisible(false);
                setScreenTitle(getString(R.string.title_activity_my_offers));
                setBackButtonVisible(false);

                if (getSupportFragmentManager().findFragmentByTag(currentFragment.getFragmentTag()) == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment, currentFragment.getFragmentTag()).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(currentFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onMyOffersReselected() {
                currentFragment.reload();
            }

            @Override
            public void onSellSelected() {
                // When the configured country is "us", the sell tab asks for camera permission
                // instead of showing category selection, and the current fragment stays unchanged.
                if (ConfigManager.getConfig().country.equalsIgnoreCase("us")) {
                    requestCameraPermission();
                } else {
                    // The banner stays hidden on category selection, matching the free-items
                    // callback, which also keeps it hidden there.
                    updateFreeGiftBanner(false);
                    clearFragments();
                    currentFragment = getOrCreateFragment("CATEGORY_SELECTION_FRAGMENT");

                    getMenuButton().setVisibility(View.GONE);
                    setSearchButtonVisible(false);
                    setScreenTitle(getString(R.string.select_category_preselect_title));

                    if (getSupportFragmentManager().findFragmentByTag(currentFragment.getFragmentTag()) == null) {
                        getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment, currentFragment.getFragmentTag()).commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(currentFragment).commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onSellReselected() {
                currentFragment.reload();
            }

            @Override
            public void onProfileSelected() {
                refreshFreeGiftBanner();
                clearFragments();
                currentFragment = getOrCreateFragment("FRAGMENT_TAG_PROFILE");

                // Arguments can only be set before the fragment is attached. A profile fragment
                // that is already added keeps its old arguments, and the pending bundle is left in
                // place.
                if (!currentFragment.isAdded()) {
                    currentFragment.setArguments(takePendingArguments());
                }

                setScreenTitle(getString(R.string.title_activity_my_zalridex));
                setSearchButtonVisible(false);
                setBackButtonVisible(false);
                getMenuButton().setVisibility(View.GONE);

                if (getSupportFragmentManager().findFragmentByTag(currentFragment.getFragmentTag()) == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment, currentFragment.getFragmentTag()).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(currentFragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onProfileReselected() {
                currentFragment.reload();
            }
        };

        // The controller is assigned before loadPendingTrades, so the trades callback finds it
        // set.
        bottomBarController = new BottomBarController(bottomBarContainer, bottomBarListener);
        loadPendingTrades();

        TypefaceHelper.typeface(this);

        checkAppVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted first result is forwarded, and only to the profile tab; denials and
        // results for other tabs end here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (currentFragment instanceof ProfileFragment) {
                currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the visible tab fragment; results that arrive before any tab is
        // selected are dropped.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * At most one countdown runs at a time: startCountdown cancels the previous timer, and pausing
     * or hiding the banner cancels the current one.
     */
    private Timer countdownTimer;

    @Override
    protected void onPause() {
        super.onPause();
        // Config updates reach onProfileLoaded only between onResume and onPause.
        ConfigManager.removeConfigListener(this);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // send the push event to intercom
        Intercom.client().handlePushMessage();

        // Registers for updates, then applies the current config at once, so the banner state is
        // refreshed on every resume without waiting for a change.
        ConfigManager.addConfigListener(this);
        onProfileLoaded(ConfigManager.getConfig());
    }

    void openOfferById(long offerId, PaymentAmount pendingPayment) {
        // Without a backend override no request is made and nothing is shown.
        if (Credentials.backendOverride == null || Credentials.backendOverride.isEmpty()) return;

        Call<Offer> call = ApiClient.getInstance().getService().getOffer(offerId, Credentials.backendOverride);
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog((Context) this);
        progressDialog.show();
        // Every outcome dismisses the progress dialog before showing an error or opening a screen.
        call.enqueue(new RetryCallback<Offer>() {
            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismiss();
                DialogUtils.showErrorMessage(TabsActivity.this, R.string.error_generic);
            }

            @Override
            public void onResponse(Call<Offer> call, Response<Offer> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    DialogUtils.showErrorMessage(TabsActivity.this, R.string.error_generic);
                    return;
                }

                Offer offer = response.body();
                if (offer == null) {
                    DialogUtils.showErrorMessage(TabsActivity.this, R.string.error_generic);
                } else {
                    // The offer's category is looked up among the cached listings. A listing of
                    // type 3 routes to openAddOpenArticle; a missing listing or any other type
                    // routes to openOffer.
                    Listing item = ItemCache.findItem(ItemCache.getItems(), offer.category);
                    if (item == null || item.type != 3) {
                        openOffer(offer, (View)null, pendingPayment);
                    } else {
                        openAddOpenArticle(offer, item, pendingPayment);
                    }
                }
            }
        });
    }

    /**
     * Shows the update dialog only when the server reports a version above 49 and this is not the
     * first run. For example, 50 shows it and 49 does not. Request failures and exceptions from
     * the dialog are ignored.
     */
    private void checkAppVersion() {
        ZalridexApp.requestConfig(new Callback<VersionInfo>() {
            @Override
            public void onResponse(Call<VersionInfo> call, Response<VersionInfo> response) {
                if (response.isSuccessful()) {
                    boolean firstRun = AppPreferences.isFirstRun(TabsActivity.this);
                    VersionInfo version = response.body();
                    if (version != null && version.version > 49 && !firstRun) {
                        try {
                            DialogUtils.showUpdateDialog(TabsActivity.this, getString(R.string.update_available_title));
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VersionInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Stores the bundle first, because selecting the profile tab triggers onProfileSelected, which
     * consumes it when it creates a new fragment.
     */
    void showProfile(Bundle arguments) {
        pendingArguments = arguments;
        selectProfileTab();
    }

    /**
     * Read-and-clear, so the same bundle is never applied twice.
     */
    private Bundle takePendingArguments() {
        Bundle arguments = pendingArguments;
        pendingArguments = null;
        return arguments;
    }

    /**
     * Hides every fragment the manager holds, not only tab fragments, and turns off the toolbar
     * progress indicator; the next tab then shows only its own fragment.
     */
    private void clearFragments() {
        setProgressVisible(false);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragments) {
                transaction.hide(f);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns the fragment already registered under the tag, or a new, not yet added instance for
     * one of the five known tags (matched ignoring case). An unknown tag with no registered
     * fragment yields null.
     */
    private BaseTabFragment getOrCreateFragment(String tag) {
        BaseTabFragment baseTabFragment = (BaseTabFragment)getSupportFragmentManager().findFragmentByTag(tag);

        if (baseTabFragment == null) {
            if (tag.equalsIgnoreCase("FRAGMENT_TAG_TOP_ARTICLES")) {
                baseTabFragment = new OffersFragment();
            }

            if (tag.equalsIgnoreCase("FRAGMENT_TAG_WISHLIST")) {
                baseTabFragment = new WishlistFragment();
            }

            if (tag.equalsIgnoreCase("FRAGMENT_TAG_OFFERS")) {
                baseTabFragment = MyOffersFragment.newInstance();
            }

            if (tag.equalsIgnoreCase("FRAGMENT_TAG_PROFILE")) {
                baseTabFragment = new ProfileFragment();
            }

            if (tag.equalsIgnoreCase("CATEGORY_SELECTION_FRAGMENT")) {
                baseTabFragment = new CategorySelectionFragment();
            }
        }

        return baseTabFragment;
    }

    /**
     * The fragment may handle back first. If it does not, back from any tab other than articles
     * returns to the articles tab; from articles, or before the bar exists, the default back
     * behavior runs.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {

            boolean didCatch = currentFragment.handleBack();

            if (!didCatch) {
                if (!currentFragment.getFragmentTag().equalsIgnoreCase("FRAGMENT_TAG_TOP_ARTICLES")
                        && bottomBarController != null) {
                    bottomBarController.selectArticles();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing before setupTabs has looked up the progress view.
     */
    public void setProgressVisible(boolean visible) {
        if (toolbarProgress != null) {
            if (visible) {
                toolbarProgress.setVisibility(View.VISIBLE);
            } else {
                toolbarProgress.setVisibility(View.GONE);
            }
        }
    }

    public void showArticles() {
        bottomBarController.selectArticles();
    }

    public void showSell() {
        bottomBarController.selectSell();
    }

    public void showMyOffers() {
        bottomBarController.selectMyOffers();
    }

    private void selectProfileTab() {
        bottomBarController.selectProfile();
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        // Records the last requested state alongside the view change.
        backButtonVisible = visible;

        if (visible) {
            findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.toolbar_back_button).setVisibility(View.GONE);
        }
    }

    public void setSearchButtonVisible(boolean visible) {
        if (visible) {
            getSearchButton().setVisibility(View.VISIBLE);
        } else {
            getSearchButton().setVisibility(View.GONE);
        }
    }

    public View getSearchButton() {
        return findViewById(R.id.toolbar_search_button);
    }

    /**
     * The badge shows the number of open trades. A failed call resets it to 0, while an
     * unsuccessful response leaves it unchanged.
     */
    public void loadPendingTrades() {
        ApiClient.getInstance().getService().getOpenTrades(Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<TradeOffer>>() {
            @Override
            public void onResponse(Call<ArrayList<TradeOffer>> call, Response<ArrayList<TradeOffer>> response) {
                if (response.isSuccessful()) {
                    TradeBook tradeBook = new TradeBook(response.body());
                    bottomBarController.setBadgeCount(tradeBook.countOpenTrades());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (bottomBarController != null) {
                    bottomBarController.setBadgeCount(0);
                }
            }
        });
    }

    public View getMenuButton() {
        return findViewById(R.id.toolbar_menu_button);
    }

    public void setMenuVisible(boolean visible) {
        getMenuButton().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The articles tab shows search and the category menu; in a category or a search, back too.
     */
    public void showTopArticlesToolbar() {
        setSearchButtonVisible(true);
        setMenuVisible(true);
    }

    public void showCategoryToolbar() {
        setSearchButtonVisible(true);
        setMenuVisible(true);
        setBackButtonVisible(true);
    }

    /**
     * The own-offers list has no search, menu or back in the toolbar.
     */
    public void updateOffersToolbar() {
        setSearchButtonVisible(false);
        setMenuVisible(false);
        setBackButtonVisible(false);
    }

    public View getBottomBar() {
        return findViewById(R.id.bottom_bar_container);
    }

    /**
     * The toolbar's action buttons, hidden while a filter list covers the screen.
     */
    public View getHeaderBar() {
        return findViewById(R.id.toolbar_actions);
    }

    /**
     * Routes the callback title to NavigationActivity's screen title.
     */
    @Override
    public void setTitle(String title) {
        super.setScreenTitle(title);
    }

    @Override
    public NavigationActivity getActivity() {
        return this;
    }

    /**
     * With no free gifts the banner is hidden. With gifts, free items are fetched unless the
     * articles tab is current and not yet sorting ready; in that case nothing changes.
     */
    @Override
    public void onProfileLoaded(UserProfile profile) {
        if (profile == null) return;

        if (profile.freeGiftCount > 0) {
            boolean isTopLevelScreen = true;

            if (currentFragment instanceof OffersFragment) {
                OffersFragment offersFragment = (OffersFragment) currentFragment;
                if (!offersFragment.isSortingReady()) {
                    isTopLevelScreen = false;
                }
            }

            if (isTopLevelScreen) {
                ApiClient.getInstance().getService().getFreeItems(0, 0, 48, Credentials.backendOverride).enqueue(new Callback<SearchResult>() {
                    @Override
                    public void onResponse(Call<SearchResult> call, Response<SearchResult> response) {
                        // The banner is shown after any response, even an unsuccessful one, except
                        // on category selection. A click with no cached offers then falls back to
                        // openFreeGifts.
                        if (response.isSuccessful() && response.body() != null) {
                            searchResult = response.body();
                        }

                        if (currentFragment != null) {
                            if (currentFragment.getFragmentTag().equalsIgnoreCase("CATEGORY_SELECTION_FRAGMENT")) {
                                updateFreeGiftBanner(false);
                            } else {
                                updateFreeGiftBanner(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SearchResult> call, Throwable t) {
                        // A cancelled call leaves the banner as it is; other failures hide it.
                        if (!call.isCanceled()) {
                            updateFreeGiftBanner(false);
                        }
                    }
                });
            }
        } else {
            updateFreeGiftBanner(false);
        }
    }

    /**
     * Cycles every 10 ticks. Starting at 10, the ticks see 9, 8, 7, 6, 5, 4, 3, 2, 1 and then 0,
     * which resets to 10. Values above 5 (9 to 6 and the reset 10) show the time left, and 5 to 1
     * show the original text, so each shows for five seconds.
     */
    private int countdownSeconds = 10;
    /**
     * Acts only when the requested state differs from the stored one. Showing sets the text, the
     * countdown and the click handler; hiding removes the click handler, hides the container and
     * cancels the timer.
     */
    private void updateFreeGiftBanner(boolean show) {
        if (freeGiftBannerShown != show) {
            freeGiftBannerShown = show;

            View container = findViewById(R.id.free_gift_message_container);
            final TextView tv = container.findViewById(R.id.free_gift_message_view_text);

            if (show) {
                String originalText = getString(R.string.claim_free_gift_title);
                tv.setText(originalText);

                container.setVisibility(View.VISIBLE);

                // The expiry comes from the current config's freeGiftExpiration.
                startCountdown(tv, originalText, ConfigManager.getConfig().freeGiftExpiration, "Noch ");

                container.setOnClickListener(freeGiftClickListener);
            } else {
                container.setOnClickListener(null);
                container.setVisibility(View.GONE);

                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer.purge();
                }
            }
        }
    }

    /**
     * If the expiry cannot be parsed, it returns before touching the timer. The banner then keeps
     * its static title, and any earlier timer keeps running.
     */
    private void startCountdown(final TextView view, final String originalText, final String expiry, final String prefix) {
        final Date expirationDate = FormatUtils.parseDate(expiry);
        if (expirationDate == null) return;

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }

        countdownTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so each tick is posted to the view's UI
                // thread; countdownSeconds and the text are only changed there.
                view.post(() -> {
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        countdownSeconds = 10;
                    }

                    // alternate between the remaining time and the original text
                    String countdownString = originalText;
                    if (countdownSeconds > 5) {
                        // The remaining time is recomputed on every tick from the parsed expiry
                        // and the current clock, and trimmed before it is placed into the string
                        // resource.
                        countdownString = getString(R.string.free_article_time_left,
                                FormatUtils.formatDuration(TabsActivity.this.getResources(), expirationDate.getTime() - System.currentTimeMillis()).trim());
                    }
                    view.setText(countdownString);
                });
            }
        };

        // The first tick fires at once, then one tick every 1000 ms.
        countdownTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * Uses the config's free-gift count without fetching free items; with no config loaded, the
     * banner is left unchanged.
     */
    public void refreshFreeGiftBanner() {
        if (ConfigManager.getConfig() == null) {
            return;
        }

        if (ConfigManager.getConfig().freeGiftCount > 0) {
            updateFreeGiftBanner(true);
        } else {
            updateFreeGiftBanner(false);
        }
    }

    public void hideFreeGiftBanner() {
        updateFreeGiftBanner(false);
    }

    public BottomBarController getBottomBarController() {
        return bottomBarController;
    }
}
