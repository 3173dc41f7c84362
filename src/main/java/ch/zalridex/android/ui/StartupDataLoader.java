/*
 * Loads five kinds of startup data (the configuration, a small and a full category list, promo
 * data and sortings) either from the server or from the copies cached in AppPreferences, and tells
 * the caller once all five are in place. Each fetch method reads the response body as a string,
 * caches it, parses it with Gson into an in-memory holder (ItemCache, ConfigLoader or
 * ItemPartitioner) and sets one flag in the shared SyncTracker. When all five flags are set, the
 * tracker calls this loader's onDismiss, which closes the progress dialog and forwards to the
 * caller's callback; failures go through onMessage instead. Instances come from create, then
 * either syncAll loads everything from the network or restoreFromCache reuses cached data and
 * fetches only what is missing.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import ch.zalridex.android.ConfigLoader;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.ItemPartitioner;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.listing.ListingUpdate;
import ch.zalridex.android.search.SearchRule;
import ch.zalridex.android.model.service.ServiceInfo;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.model.AppSettings;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.HtmlUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Loads all the necessary cache data when the application starts up */
public class StartupDataLoader implements MessageCallback {

    /** The standard ProgressDialog to display while the data is loading */
    private ProgressDialog progressDialog;

    /** A callback to be fired when loading has finished or failed */
    private MessageCallback callback;

    /** Keeps track of which parts of the startup data have been loaded */
    private final SyncTracker syncTracker
            = new SyncTracker(StartupDataLoader.this);

    /**
     * Flag names do not follow the data they track: profileLoaded is set by the small category
     * list, balanceLoaded by the full category list, tradesLoaded by the sortings, ordersLoaded by
     * the promo data and favoritesLoaded by the configuration.
     */
    private class SyncTracker {
        /**
         * The outer loader is passed in here, so completion always lands in
         * StartupDataLoader.onDismiss.
         */
        private final MessageCallback onComplete;

        private boolean profileLoaded = false;
        private boolean balanceLoaded = false;
        private boolean tradesLoaded = false;
        private boolean ordersLoaded = false;
        private boolean favoritesLoaded = false;

        SyncTracker(MessageCallback onComplete) {
            this.onComplete = onComplete;
        }

        void markProfileLoaded() {
            profileLoaded = true;
            checkAllLoaded();
        }

        public void markBalanceLoaded() {
            balanceLoaded = true;
            checkAllLoaded();
        }

        void markTradesLoaded() {
            tradesLoaded = true;
            checkAllLoaded();
        }

        void markOrdersLoaded() {
            ordersLoaded = true;
            checkAllLoaded();
        }

        void markFavoritesLoaded() {
            favoritesLoaded = true;
            checkAllLoaded();
        }

        /**
         * Completion needs all five flags, in any order; a failed request never sets its flag, so
         * that round never completes. Flags are cleared right after firing, so a later mark cannot
         * fire completion again until all five are set anew.
         */
        void checkAllLoaded() {
            if (profileLoaded && balanceLoaded
                    && tradesLoaded && ordersLoaded
                    && favoritesLoaded) {
                onComplete.onDismiss();
                resetFlags();
            }
        }

        /**
         * Called at the start of syncAll and restoreFromCache, so flags left over from an
         * unfinished earlier round do not count toward the new one.
         */
        void resetFlags() {
            profileLoaded = false;
            balanceLoaded = false;
            tradesLoaded = false;
            ordersLoaded = false;
            favoritesLoaded = false;
        }
    }

    /** Call this method to get a new instance of this class */
    public static StartupDataLoader create(Activity context) {
        // Instances must come from here, since onDismiss dismisses the dialog without a null
        // check.
        StartupDataLoader value = new StartupDataLoader();
        // The dialog is created here but only shown by syncAll; restoreFromCache never shows it.
        value.progressDialog = DialogUtils.createProgressDialog(context);
        return value;
    }

    /** Fetches all startup data from the server
     * @param callback Fires either success or error callbacks */
    public void syncAll(MessageCallback callback) {
        syncTracker.resetFlags();
        // Show progress dialog
        this.callback = callback;
        progressDialog.show();

        // The five requests are enqueued together and run asynchronously; completion waits for all
        // five, and each failing request reports on its own through onMessage.
        fetchOrders();
        fetchTrades();
        fetchFavorites();
        fetchNotifications();
        fetchProfile();
    }

    /** Clears the cached startup data */
    public static void clearSession(Context context) {
        // Overwrites the cached configuration, promo data and sortings with empty strings and
        // clears the item cache preferences.
        AppPreferences.setConfiguration(context, "");
        ItemCache.clearPreferences(context);
        AppPreferences.setPromoData(context, "");
        AppPreferences.setSortings(ZalridexApp.getInstance(), "");
    }

    /** Loads the configuration and caches it as JSON */
    private void fetchProfile() {
        ConfigLoader.loadConfiguration(new MessageCallback() {
            @Override
            public void onDismiss() {
                // Stores the loaded configuration as JSON so that restoreFromCache can later take
                // it from preferences instead of the network.
                AppPreferences.setConfiguration(ZalridexApp.getInstance(),
                        new Gson().toJson(ConfigLoader.configuration));

                syncTracker.markFavoritesLoaded();
            }

            @Override
            public void onMessage(final String error) {
                // The error text is dropped; onMessage always forwards an empty message.
                StartupDataLoader.this.onMessage("");
            }
        });
    }

    /** Refetches both category lists when the server reports a newer update than the cached one */
    private void fetchBalance() {
        // Not tracked by SyncTracker, so its failure or empty answer never affects completion; it
        // is only started by restoreFromCache.
        ApiClient.getInstance()
                .getService()
                .getCategoriesLastUpdate()
                .enqueue(new RetryCallback<ListingUpdate>() {
                    @Override
                    public void onFailure(Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<ListingUpdate> call, Response<ListingUpdate> response) {
                        if (!response.isSuccessful()) return;
                        if (response.body() == null) return;

                        long lastUpdate = AppPreferences
                                .getLastCategoryUpdate(ZalridexApp.getInstance());
                        // With a cached value of 100 and a server value of 150, both category
                        // lists are fetched again; with 150 and 150 nothing is refetched.
                        if (lastUpdate < response.body().lastUpdate) {
                            fetchTrades();
                            fetchOrders();
                        }

                        // The new time is saved whether or not a refetch started and before any
                        // refetch finishes.
                        AppPreferences.setLastCategoryUpdate(
                                ZalridexApp.getInstance(), response.body().lastUpdate);
                    }
                });
    }

    /** Loads the small category list */
    private void fetchTrades() {
        ApiClient.getInstance()
                .getService()
                .getAllCategories(Credentials.backendOverride)
                .enqueue(new RetryCallback<ResponseBody>() {
                    @Override
                    public void onFailure(Throwable t) {
                        StartupDataLoader.this.onMessage("");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            StartupDataLoader.this.onMessage("");
                        } else {
                            String cats;

                            try {
                                // The body is read into a string once, so the same text can be
                                // cached and then parsed.
                                cats = response.body().string();
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                                StartupDataLoader.this.onMessage("");
                                return;
                            }

                            // The raw JSON is cached before parsing, so a parse error leaves the
                            // new text in preferences.
                            AppPreferences.setCategoriesSmall(ZalridexApp.getInstance(), cats);
                            ItemCache.setCategories(Arrays.asList(new Gson()
                                    .fromJson(cats, Listing[].class)));

                            // Report data is ready to show
                            syncTracker.markProfileLoaded();
                        }
                    }
                });
    }

    /** Loads the full category list */
    private void fetchOrders() {
        ApiClient.getInstance()
                .getService()
                .getFullCategories(Credentials.backendOverride)
                .enqueue(new RetryCallback<ResponseBody>() {
                    @Override
                    public void onFailure(Throwable t) {
                        StartupDataLoader.this.onMessage("");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            StartupDataLoader.this.onMessage("");
                        } else {
                            String cats;

                            try {
                                cats = response.body().string();
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                                StartupDataLoader.this.onMessage("");
                                return;
                            }

                            // The full list goes to ItemCache.setItems, while the small list goes
                            // to setCategories.
                            AppPreferences.setCategoriesFull(ZalridexApp.getInstance(), cats);
                            ItemCache.setItems(Arrays.asList(new Gson()
                                    .fromJson(cats, Listing[].class)));

                            // Report data is ready to show
                            syncTracker.markBalanceLoaded();
                        }
                    }
                });
    }

    /** Loads the promo data */
    private void fetchFavorites() {
        ApiClient.getInstance()
                .getService()
                .getPromo(Credentials.backendOverride)
                .enqueue(new RetryCallback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            String promoData;
                            try {
                                // Only data that passes HtmlUtils.isValid is cached; the
                                // ordersLoaded flag is set either way.
                                promoData = response.body().string();
                                if (HtmlUtils.isValid(promoData)) {
                                    AppPreferences.setPromoData(
                                            ZalridexApp.getInstance(), promoData);

                                    // Replaces the whole promo list held by ConfigLoader rather
                                    // than adding to it.
                                    ConfigLoader.items = new ArrayList<>(Arrays.asList(new Gson()
                                            .fromJson(promoData, ServiceInfo[].class)));
                                }

                                // Report data is ready to show
                                syncTracker.markOrdersLoaded();
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                                StartupDataLoader.this.onMessage("");
                            }
                        } else {
                            StartupDataLoader.this.onMessage("");
                        }
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        StartupDataLoader.this.onMessage("");
                    }
                });
    }

    /** Loads the sortings */
    private void fetchNotifications() {
        ApiClient.getInstance()
                .getService()
                .getSortings(Credentials.backendOverride)
                .enqueue(new RetryCallback<ResponseBody>() {
                    @Override
                    public void onFailure(Throwable t) {
                        StartupDataLoader.this.onMessage("");
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            String promoData;
                            try {
                                promoData = response.body().string();
                                // Sortings are cached raw, then parsed and handed to
                                // ItemPartitioner.partition before the flag is set.
                                AppPreferences.setSortings(ZalridexApp.getInstance(), promoData);
                                ArrayList<SearchRule> sortings = new ArrayList<>(Arrays
                                        .asList(new Gson()
                                                .fromJson(promoData, SearchRule[].class)));
                                ItemPartitioner.partition(sortings);

                                // Report data is ready to show
                                syncTracker.markTradesLoaded();
                            } catch (IOException e) {
                                e.printStackTrace();
                                StartupDataLoader.this.onMessage("");
                            }
                        } else {
                            StartupDataLoader.this.onMessage("");
                        }
                    }
                });
    }

    @Override
    public void onDismiss() {
        // Reached only through SyncTracker, after syncAll or restoreFromCache has stored the
        // callback, so callback is set by then.
        progressDialog.dismiss();
        callback.onDismiss();
    }

    @Override
    public void onMessage(final String msg) {
        // Unlike onDismiss, both fields are null-checked here; the incoming message is not
        // forwarded, and the caller always gets an empty string.
        if (progressDialog != null) progressDialog.dismiss();
        if (callback != null) callback.onMessage("");
    }

    /** Restores the cached startup data from preferences and fetches whatever is missing */
    public void restoreFromCache(MessageCallback callback) {
        this.callback = callback;
        syncTracker.resetFlags();

        final ArrayList<ServiceInfo> promos =
                AppPreferences.getPromos(ZalridexApp.getInstance());

        final List<Listing> categoriesSmall =
                AppPreferences.getCategoriesSmall(ZalridexApp.getInstance());

        final List<Listing> categoriesFull =
                AppPreferences.getCategoriesFull(ZalridexApp.getInstance());

        final AppSettings config =
                AppPreferences.getConfiguration(ZalridexApp.getInstance());

        final ArrayList<SearchRule> sortings =
                AppPreferences.getSortings(ZalridexApp.getInstance());

        // Each cached part counts as present when its list is non-empty; promosSaved reflects the
        // small category list, not the promo data.
        final boolean promosSaved = !categoriesSmall.isEmpty();
        final boolean ordersSaved = !categoriesFull.isEmpty();
        final boolean profileMissing = config == null || !config.isValid();
        final boolean tradesSaved = !sortings.isEmpty();

        // Promo data is never fetched on this path: the cached list is used as it is and its flag
        // is set at once.
        ConfigLoader.items = promos;
        syncTracker.markOrdersLoaded();

        if (promosSaved) {
            ItemCache.setCategories(categoriesSmall);
            syncTracker.markProfileLoaded();
        } else {
            fetchTrades();
        }

        // The full list is taken from cache only when the small list was cached too; otherwise it
        // is fetched again.
        if (ordersSaved && promosSaved) {
            ItemCache.setItems(categoriesFull);
            syncTracker.markBalanceLoaded();
        } else {
            fetchOrders();
        }

        // A cached configuration is used only if it is non-null and passes isValid; otherwise it
        // is loaded from the server.
        if (!profileMissing) {
            ConfigLoader.configuration = config;
            syncTracker.markFavoritesLoaded();
        } else {
            fetchProfile();
        }

        if (tradesSaved) {
            ItemPartitioner.partition(sortings);
            syncTracker.markTradesLoaded();
        } else {
            fetchNotifications();
        }

        // When both lists are cached and the configuration and sortings are too, all five flags
        // are set synchronously above, so completion fires inside this method and clears the
        // flags. The update check then runs afterwards, and any refetch it starts sets only two
        // flags, so it refreshes the caches without firing completion a second time.
        if (ordersSaved && promosSaved) {
            fetchBalance();
        }
    }
}
