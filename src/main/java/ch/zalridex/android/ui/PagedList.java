/*
 * Shows account transactions of one PriceType in a RecyclerView that show builds, fetching 48 rows
 * per request as the user scrolls. A trailing loading row, view type 2, triggers loadNextPage once
 * it is fully visible. The loading flag allows one request at a time. Each non-empty page advances
 * offset by 48 and moves the loading row back to the end. An empty page removes the loading row,
 * which ends paging. show resets offset so the next page replaces the old rows.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.R;
import ch.zalridex.android.adapter.AccountAdapter;
import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.model3.Transaction;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DialogUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;

public class PagedList {

    /**
     * Handed to the AccountAdapter at construction.
     */
    private final ArrayList<Transaction> items = new ArrayList<>();
    private final PriceType type;
    private final AccountAdapter adapter;
    private final ViewGroup container;
    private final Context context;

    /**
     * Start index of the next request. It resets to 0 in show, and a 0 offset makes the next
     * successful response clear the adapter first.
     */
    private int offset = 0;
    /**
     * Guards against a second request while one is in flight. It is cleared in both callbacks.
     */
    private boolean loading = false;
    private View contentView;

    /**
     * One instance, removed and re-added around each page, so the loading row stays last.
     */
    private final Transaction loadingItem = new Transaction(true);

    public enum PriceType {
        points,
        money
    }

    public PagedList(Context context, ViewGroup container,
            PriceType type, WishlistCallback callback) {
        this.context = context;
        this.container = container;
        this.type = type;
        adapter = new AccountAdapter(items, type, callback);
    }

    public View getView() {
        return contentView;
    }

    public PriceType getType() {
        return type;
    }

    public void show() {
        offset = 0;
        final RecyclerView view = new RecyclerView(context);
        contentView = view;
        view.setBackgroundColor(context.getResources().getColor(R.color.lightGray));
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        view.setAdapter(adapter);
        // No request is made here. RecyclerView also calls onScrolled after a layout changes the
        // visible range, so the first page is requested once the loading row is laid out fully
        // visible.
        adapter.addItem(loadingItem);
        adapter.notifyDataSetChanged();
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastCompletelyVisibleItemPosition();
                // View type 2 is the loading item
                if ((lastCompletelyVisibleItemPosition != RecyclerView.NO_POSITION)
                        && (recyclerView.getAdapter()
                        .getItemViewType(lastCompletelyVisibleItemPosition) == 2)) {
                    loadNextPage();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Each call adds a new RecyclerView, and hide removes only the one created last.
        container.addView(view);
    }

    public void hide() {
        container.removeView(contentView);
    }

    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        ApiClient.getInstance().getService()
                .getAccounting(this.type, offset, 48L, Credentials.backendOverride)
                .enqueue(pageCallback);
    }

    private final RetryCallback<ArrayList<Transaction>> pageCallback =
            new RetryCallback<ArrayList<Transaction>>() {
                @Override
                public void onFailure(Throwable t) {
                    // Cleared first so a later trigger can start another request.
                    loading = false;
                    try {
                        // Any exception from removing the row is ignored. With the loading row
                        // gone, the scroll check finds no type 2 row, so this view requests no
                        // further pages.
                        adapter.removeItem(loadingItem);
                    } catch (Exception ignore) {

                    }
                    if (t instanceof NoInternetException) {
                        DialogUtils.showErrorMessage((Activity) context,
                                R.string.error_internet_connection);
                    } else {
                        DialogUtils.showErrorMessage((Activity) context, R.string.error_generic);
                    }
                }

                @Override
                public void onResponse(Call<ArrayList<Transaction>> call,
                        Response<ArrayList<Transaction>> response) {
                    loading = false;
                    // An unsuccessful response or a null body changes nothing, and the loading row
                    // stays so scrolling can retry.
                    if (response.isSuccessful() && (response.body() != null)) {
                        // First page after show drops rows from an earlier show.
                        if (offset == 0) {
                            adapter.clearItems();
                        }
                        // An empty page removes the loading row, and paging stops.
                        if (response.body().size() == 0) { // End of data, remove the loading item
                            adapter.removeItem(loadingItem);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Successive requests use offsets 0, 48, 96, and so on.
                        offset += 48;
                        // Removing and re-adding the loading row around the new rows keeps it
                        // last.
                        adapter.removeItem(loadingItem);
                        adapter.addItems(response.body());
                        adapter.addItem(loadingItem);
                        adapter.notifyDataSetChanged();
                    }
                }
            };

}
