/*
 * Static holder of app-wide profile state: the loaded UserProfile, an offer count, a list of
 * comment strings, and the listeners to notify when a profile load finishes. fetchConfig sends
 * three independent asynchronous requests for the profile, the offer count and the comments; each
 * response updates only its own static field, and they may complete in any order. Only the profile
 * request reports back, first to the given callback and then to the registered listeners, so
 * itemCount and tags may still hold older values when those calls run. getConfig never returns
 * null and substitutes UserProfile.empty() until a profile has loaded.
 */
package ch.zalridex.android.model2;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.callback.ArticleCallback;
import ch.zalridex.android.model.trade.CommentList;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.offer.OfferCount;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.Locales;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;

public class ConfigManager {

    private static int itemCount = 0;
    /**
     * Replaced as a whole by the comments response, so a caller still holding the old list from
     * getTags won't see the new values.
     */
    private static ArrayList<String> tags = new ArrayList<>();
    /**
     * Duplicates are allowed: a callback that is added twice gets notified twice.
     */
    private static final ArrayList<ArticleCallback> listeners = new ArrayList<>();
    private static UserProfile config;

    /**
     * Entry point that forwards to the registered listeners.
     */
    public static void dispatchConfig(UserProfile config) {
        notifyConfig(config);
    }

    public static int getItemCount() {
        return itemCount;
    }

    public static UserProfile getConfig() {
        return config == null ? UserProfile.empty() : config;
    }

    public static ArrayList<String> getTags() {
        return tags;
    }

    /**
     * The callback may be null; the profile is then still stored and the locale still set, but
     * nobody is told, registered listeners included, because dispatchConfig runs only inside the
     * callback checks.
     */
    public static void fetchConfig(final ArticleCallback callback) {
        // The app locale follows the country of the loaded profile.
        ApiClient.getInstance().getService().getProfile(Credentials.backendOverride).enqueue(new RetryCallback<UserProfile>() {
            @Override
            public void onFailure(Throwable t) {
                // Leaves any previously loaded config in place, while the callback and listeners
                // receive null.
                if (callback != null) {
                    callback.onProfileLoaded(null);
                    ConfigManager.dispatchConfig(null);
                }
            }

            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                if (response.isSuccessful()) {
                    // A successful response can still have no body; config then becomes null,
                    // getConfig falls back to the empty profile, the locale stays unchanged and
                    // onReady still runs.
                    config = response.body();

                    // A country of "us" selects the US English locale, and any other country
                    // selects Swiss German.
                    if (config != null)
                        AppPreferences.setLocale(ZalridexApp.getInstance(), config.country.equals("us") ? Locales.englishUs : Locales.germanSwiss);

                    // Runs before the callback on every successful response, whether or not a body
                    // arrived.
                    ZalridexApp.getInstance().onReady();

                    if (callback != null) {
                        callback.onProfileLoaded(config);
                        ConfigManager.dispatchConfig(config);
                    }
                } else {
                    // An unsuccessful status keeps the previous config, just as a network failure
                    // does.
                    if (callback != null) {
                        callback.onProfileLoaded(null);
                        ConfigManager.dispatchConfig(null);
                    }
                }
            }
        });

        ApiClient.getInstance().getService().getMyOffersCount(Credentials.backendOverride, null, null).enqueue(new RetryCallback<OfferCount>() {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(Call<OfferCount> call, Response<OfferCount> response) {
                // Only a successful response with a body updates the count.
                if (response.isSuccessful() && response.body() != null) {
                    // The count arrives as a long and is cast to int, so values beyond the int
                    // range wrap around.
                    itemCount = (int) response.body().count;
                }
            }
        });

        ApiClient.getInstance().getService().getMyComments(Credentials.backendOverride).enqueue(new RetryCallback<CommentList>() {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(Call<CommentList> call, Response<CommentList> response) {
                // Uses the same guard as the count request, so errors and empty bodies leave the
                // previous tags in place.
                if (response.isSuccessful() && response.body() != null) {
                    tags = response.body().comments;
                }
            }
        });
    }

    /**
     * Iterates the live list, so a callback must not add or remove listeners while it is being
     * notified, or the ArrayList iterator throws ConcurrentModificationException.
     */
    private static void notifyConfig(UserProfile config) {
        if (listeners != null) {
            for (ArticleCallback callback: listeners) {
                callback.onProfileLoaded(config);
            }
        }
    }

    public static void addConfigListener(ArticleCallback callback) {
        listeners.add(callback);
    }

    /**
     * Null is ignored; otherwise this removes one matching occurrence, compared by equals.
     */
    public static void removeConfigListener(ArticleCallback callback) {
        if (callback != null)
            listeners.remove(callback);
    }

    /**
     * Narrows the count to int in the same way the count response does.
     */
    public static void setItemCount(long count) {
        itemCount = (int) count;
    }
}
