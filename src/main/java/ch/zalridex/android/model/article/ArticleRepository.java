/*
 * Keeps one shared cache of backend articles, with one request per search rule. refresh cancels
 * outstanding calls and queues new ones with this object as the callback, and successful responses
 * fill per-category lists in place. getArticlesForCategory reads those lists and starts a new
 * refresh once the last success is more than five minutes old.
 */
package ch.zalridex.android.model.article;

import ch.zalridex.android.search.SearchRule;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ArticleRepository implements Callback<SearchResult> {

    private static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    private static ArticleRepository instance = null;

    public static ArticleRepository getInstance() {
        if (instance == null) {
            instance = new ArticleRepository();
        }

        return instance;
    }

    /**
     * Stays -1 until the first successful response, so until then every lookup after a refresh
     * sees an expired cache and refreshes again.
     */
    private long lastRefreshMillis = -1;
    private List<SearchRule> sourceOffers;

    private final Map<SearchRule, ArrayList<Article>> articlesByOffer = new HashMap<>();
    private final Map<Integer, ArrayList<Article>> articlesByCategory = new HashMap<>();
    private final List<Call<SearchResult>> pendingRequests = new ArrayList<>();

    private ArticleRepository() {}

    /**
     * Pending calls are cancelled before new ones are queued, so only calls for the current rules
     * stay tracked. Rules that are equal as map keys share one entry and get one request.
     * articlesByCategory is not cleared, so earlier results stay readable until a response
     * replaces them.
     */
    public void refresh(List<SearchRule> configurations) {
        sourceOffers = configurations;
        articlesByOffer.clear();
        for (final Call<SearchResult> request : pendingRequests) {
            request.cancel();
        }
        pendingRequests.clear();

        for (final SearchRule rule : configurations) {
            articlesByOffer.put(rule, new ArrayList<Article>());
        }

        for (final Map.Entry<SearchRule, ArrayList<Article>> entry : articlesByOffer.entrySet()) {
            final Call<SearchResult> request = ApiClient
                    .getInstance()
                    .getService()
                    .getArticles(
                            0L,
                            48L,
                            entry.getKey().id,
                            Credentials.backendOverride);
            pendingRequests.add(request);
            request.enqueue(this);
        }
    }

    /**
     * Returns the stored list itself, which later responses refill in place; an unknown id yields
     * a fresh empty list that is not stored.
     */
    public ArrayList<Article> getArticlesForCategory(final int categoryId) {
        if (sourceOffers != null && System.currentTimeMillis() - lastRefreshMillis > REFRESH_INTERVAL_MS) {
            refresh(sourceOffers);
        }
        ArrayList<Article> instance = new ArrayList<>();
        for (final Map.Entry<Integer, ArrayList<Article>> entry : articlesByCategory.entrySet()) {
            if (entry.getKey() == categoryId) {
                instance = entry.getValue();
                break;
            }
        }
        return instance;
    }

    @Override
    public void onResponse(Call<SearchResult> call, Response<SearchResult> response) {
        // Only a successful reply with a body is used; anything else leaves the call in
        // pendingRequests until the next refresh cancels it.
        if (response.isSuccessful() && response.body() != null) {
            final SearchResult result = response.body();
            final ArrayList<Article> list = getOrCreateArticles(result.appliedSort);
            // The list is filed under the response's appliedSort value. Refilling it in place
            // keeps lists already returned by getArticlesForCategory current.
            list.clear();
            list.addAll(result.articles);

            pendingRequests.remove(call);
            lastRefreshMillis = System.currentTimeMillis();
        }
    }

    private ArrayList<Article> getOrCreateArticles(final int categoryId) {
        ArrayList<Article> instance = null;
        for (final Map.Entry<Integer, ArrayList<Article>> entry : articlesByCategory.entrySet()) {
            if (entry.getKey() == categoryId) {
                instance = entry.getValue();
                break;
            }
        }
        if (instance == null) {
            instance = new ArrayList<>();
            articlesByCategory.put(categoryId, instance);
        }
        return instance;
    }

    @Override
    public void onFailure(Call<SearchResult> call, Throwable t) {

    }
}
