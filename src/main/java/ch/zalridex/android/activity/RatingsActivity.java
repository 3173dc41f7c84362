/*
 * Lists the member's own reviews in pages of 48, loading more as the user scrolls. One loadingItem
 * row sits at the end of the list while more pages may exist. The scroll listener calls onRetry
 * when that row becomes fully visible, and ratingsCallback appends the page, moves the row back to
 * the end and advances offset. The loading flag keeps one request in flight at a time.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.RatingsAdapter;
import ch.zalridex.android.model3.Review;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DialogUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;

public class RatingsActivity extends NavigationActivity {

    private final ArrayList<Review> ratingItems = new ArrayList<>();
    /**
     * Number of reviews already requested; 0 means the first page, which changes both the clearing
     * and the failure handling in the callback.
     */
    private long offset = 0;
    private final RatingsAdapter adapter = new RatingsAdapter(ratingItems);
    /**
     * Marker review shown as the loading row; the same instance is removed and re-added each time.
     */
    private final Review loadingItem = new Review(true);
    /**
     * True while a request is out; onRetry returns early then, and both callback paths reset it.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ratings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ZalridexApp.getInstance().getAnalytics().logEvent("and_RATINGS_screen_OPENED", null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), com.norbsoft.typefacehelper.TypefaceHelper.typeface(getTitle()));

        RecyclerView rv = findViewById(R.id.recycler);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(adapter);
        // The list starts with just the loading row. RecyclerView also calls onScrolled after a
        // layout pass, so that row becoming visible triggers the first request without any scroll.
        adapter.addRating(loadingItem);
        adapter.notifyDataSetChanged();

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page once the loading row (view type 2) comes into view
                int pos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (pos != RecyclerView.NO_POSITION && recyclerView.getAdapter().getItemViewType(pos) == 2) {
                    onRetry();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    private void onRetry() {
        if (loading) return;
        loading = true;
        // Requests 48 reviews starting at offset; this page size must match the step added to
        // offset in the callback.
        ApiClient.getInstance().getService().getMyReviews(offset, 48L, Credentials.backendOverride).enqueue(ratingsCallback);
    }

    private final RetryCallback<ArrayList<Review>> ratingsCallback = new RetryCallback<ArrayList<Review>>() {
        @Override
        public void onFailure(Throwable t) {
            loading = false;
            // With nothing loaded no scroll can bring the loading row back into view, so it is
            // dropped; on a later page it stays and scrolling tries again.
            if (offset == 0) {
                adapter.removeRating(loadingItem);
                adapter.notifyDataSetChanged();
            }
            if (t instanceof NoInternetException)
                DialogUtils.showErrorMessage(RatingsActivity.this, R.string.error_internet_connection);
            else
                DialogUtils.showErrorMessage(RatingsActivity.this, R.string.error_generic);
        }

        @Override
        public void onResponse(Call<ArrayList<Review>> call, Response<ArrayList<Review>> response) {
            loading = false;
            // An unsuccessful response only clears the flag, leaving the loading row in place so
            // the next scroll can retry.
            if (response.isSuccessful() && response.body() != null) {
                // On the first page the list is cleared before the new reviews go in.
                if (offset == 0) {
                    adapter.clearRatings();
                }
                // An empty page means there are no more reviews: the loading row is removed, so
                // scrolling can no longer trigger requests.
                if (response.body().size() == 0) {
                    adapter.removeRating(loadingItem);
                    adapter.notifyDataSetChanged();
                } else {
                    // After the first full page, offset goes from 0 to 48; the page is added after
                    // the loading row is removed, and the row is appended again so it ends up
                    // last.
                    offset = offset + 48;
                    adapter.removeRating(loadingItem);
                    adapter.addRatings(response.body());
                    adapter.addRating(loadingItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
