/*
 * Slides a filter list in over the main offer list and back out, shows the active filter's name on
 * a trigger view, and passes each choice on to a second SearchCallback. loadFilters fetches filter
 * groups from the backend; buildFilterItems flattens them into one row list of an optional "filter
 * off" row, the status rows, a separator and the category rows. The panel hands itself to every
 * adapter it creates as the SearchCallback, so choices come back through onSearch. For type 1,
 * onSearch first checks an offer-count request before it closes the panel and forwards the choice.
 * hasSelection, selectedFilter and selectedLabel decide which text the label shows across
 * loadFilters, onSearch, refreshLabel and resetSelection.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.adapter.FilterOptionAdapter;
import ch.zalridex.android.callback.ScreenCallback;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.KeyValue;
import ch.zalridex.android.offer.OfferCount;
import ch.zalridex.android.search.FilterGroups;
import ch.zalridex.android.search.FilterOption;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.ViewUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/**
 * Filter part of the offer list screen.
 */
public class FilterPanel implements SearchCallback {

    /**
     * View whose click opens the panel. It is hidden while the panel is open and shown again on
     * close or after filters load.
     */
    private View trigger;
    private TextView label;
    private RecyclerView mainList;
    private RecyclerView filterList;
    private ScreenCallback screen;
    private SearchCallback listener;
    /**
     * Activity title captured when the panel opens and put back on close. It stays null until the
     * first open, so a close before any open leaves the title alone.
     */
    private String savedTitle;
    /**
     * Text of the first row from the last showFilterList. onSearch falls back to it when a type 1
     * count request returns an error body.
     */
    private String selectedLabel = "";
    /**
     * Only changes which title is shown once the panel has slid open.
     */
    private boolean claimMode = false;

    /**
     * Becomes true only when the slide-in animation ends, while expanded is set as soon as opening
     * starts.
     */
    public boolean showingFilters;
    public boolean expanded;
    public String currentTitle;
    /**
     * Set by onSearch and cleared only by resetSelection. While it is true, showFilterList leaves
     * the label as it is and refreshLabel rewrites it from selectedFilter.
     */
    private boolean hasSelection = false;
    /**
     * Last id and label passed to onSearch. refreshLabel reads it back.
     */
    private KeyValue selectedFilter = new KeyValue();

    /**
     * The label must be found inside openView by its id. A click on openView calls toggle(true),
     * so tapping it opens the panel.
     */
    public static FilterPanel create(View openView, RecyclerView upperList, RecyclerView lowerList,
            ScreenCallback callback, SearchCallback subCallback) {
        FilterPanel result = new FilterPanel();
        result.trigger = openView;
        result.label = openView.findViewById(R.id.my_offers_filter_text);
        result.mainList = upperList;
        result.filterList = lowerList;
        result.screen = callback;
        result.listener = subCallback;
        TypefaceHelper.typeface(result.label);
        openView.setOnClickListener(view -> result.toggle(true));
        return result;
    }

    /**
     * Same wiring as create, but with claimMode set, so the title after opening is the claim title
     * instead of the filters title.
     */
    public static FilterPanel createForClaim(View trigger, RecyclerView upperList,
            RecyclerView lowerList,
            ScreenCallback callback, SearchCallback subCallback) {
        FilterPanel result = new FilterPanel();
        result.claimMode = true;
        result.trigger = trigger;
        result.label = trigger.findViewById(R.id.my_offers_filter_text);
        result.mainList = upperList;
        result.filterList = lowerList;
        result.screen = callback;
        result.listener = subCallback;
        TypefaceHelper.typeface(result.label);
        trigger.setOnClickListener(view -> result.toggle(true));
        return result;
    }

    /**
     * Shows the given filter options from the parent list.
     *
     * @param filters category list from the parent group
     * @param id      used to find the currently selected filter by id
     */
    public void selectFilter(ArrayList<KeyValue> filters, int id) {
        // A null or empty list, or an id with no match, changes nothing: the current adapter,
        // label and trigger visibility all stay.
        if ((filters != null) && !filters.isEmpty()) {
            KeyValue selected = findFilter(filters, id);
            if (selected != null) {
                // Replaces the grouped list with the flat options of this parent list.
                showFilterOptions(filters);
                label.setText(selected.value);
                trigger.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the given filter in the given list.
     *
     * @param list options list
     * @param id   id to find
     * @return null if nothing found, otherwise the object
     */
    private KeyValue findFilter(ArrayList<KeyValue> list, int id) {
        // Linear scan that returns the first entry whose key equals id. With duplicate keys the
        // earliest one wins, e.g. keys [3, 5, 5] and id 5 give the entry at index 1.
        KeyValue result = null;
        for (KeyValue entry : list) {
            if (entry.key == id) {
                result = entry;
                break;
            }
        }
        return result;
    }

    /**
     * true slides the filter list in from the right while the main list slides out to the left.
     * false does the reverse.
     */
    public void toggle(boolean showFilters) {
        if (showFilters) {
            expanded = true;
            trigger.setVisibility(View.GONE);
            // Saved before the end action below replaces the title, so closing can restore it.
            savedTitle = screen.getActivity().getTitle().toString();
            // Starts one screen width to the right so that animating to 0 slides it into view.
            filterList.setTranslationX(ViewUtils.getScreenWidth());
            filterList.setVisibility(View.VISIBLE);
            filterList.animate()
                    .translationX(0)
                    .start();
            mainList.animate()
                    .translationX(-ViewUtils.getScreenWidth())
                    .withEndAction(() -> {
                        mainList.setVisibility(View.INVISIBLE);
                        showingFilters = true;
                        screen.setProgressVisible(true);
                        if (claimMode) {
                            currentTitle = screen.getActivity().getString(R.string.claim_free_gift_title);
                        } else {
                            currentTitle = screen.getActivity().getString(R.string.title_filters);
                        }
                        screen.getActivity().setScreenTitle(currentTitle);
                    })
                    .start();
        } else {
            // Closing resets the flags and title at once, unlike opening, which waits for its
            // animation.
            expanded = false;
            trigger.setVisibility(View.VISIBLE);
            showingFilters = false;
            screen.setProgressVisible(false);
            currentTitle = null;
            if (savedTitle != null) {
                screen.getActivity().setScreenTitle(savedTitle);
            }
            // Mirror of opening: the list is placed one screen width to the left and then animated
            // back to 0.
            mainList.setTranslationX(-ViewUtils.getScreenWidth());
            mainList.animate()
                    .translationX(0)
                    .start();
            // Made visible immediately because opening left it INVISIBLE, and it must be seen
            // while it slides back.
            mainList.setVisibility(View.VISIBLE);
            filterList.animate()
                    .translationX(ViewUtils.getScreenWidth())
                    .withEndAction(() -> {
                        // GONE only after the slide-out, so the list stays visible while it moves
                        // off screen.
                        filterList.setVisibility(View.GONE);
                    })
                    .start();
        }
    }

    /**
     * Queries filters from the backend and updates the filter list and corresponding label.
     */
    public void loadFilters() {
        // Asynchronous. The trigger is shown only when the body holds at least one status or
        // category.
        ApiClient.getInstance().getService().getMyOfferFilters(Credentials.backendOverride)
                .enqueue(new RetryCallback<FilterGroups>() {
                    @Override
                    public void onResponse(Call<FilterGroups> call,
                            Response<FilterGroups> response) {
                        FilterGroups body = response.body();
                        // A null body, or a body whose status and category lists are both empty,
                        // takes the hiding branch.
                        if ((body != null) && (!body.categories.isEmpty() || !body.status.isEmpty())) {
                            showFilters(body);
                            trigger.setVisibility(View.VISIBLE);
                        } else {
                            trigger.setVisibility(View.GONE);
                            // Zeroes the margins of the list's parent so it can use the space of
                            // the hidden trigger. The parent must be a SwipeRefreshLayout with
                            // LinearLayout.LayoutParams, or the casts throw.
                            SwipeRefreshLayout parent = (SwipeRefreshLayout) mainList.getParent();
                            LinearLayout.LayoutParams params =
                                    (LinearLayout.LayoutParams) parent.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed request is handled like an empty result: trigger hidden,
                        // margins zeroed.
                        trigger.setVisibility(View.GONE);
                        SwipeRefreshLayout parent = (SwipeRefreshLayout) mainList.getParent();
                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) parent.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                    }
                });
    }


    /**
     * @param group This list contains Groups containing Filters.
     */
    public void showFilterList(FilterGroups group, boolean withReset) {
        // withReset is inverted before use: false adds the "filter off" row. items is never empty,
        // because a separator is always added, so get(0) below has a row to read.
        final List<FilterOption> items = buildFilterItems(group, !withReset);
        final FilterOptionAdapter adapter = new FilterOptionAdapter(items, this);
        filterList.setLayoutManager(new LinearLayoutManager(filterList.getContext()));
        filterList.setAdapter(adapter);
        trigger.setVisibility(View.VISIBLE);
        // With the off row this is the "filter off" text. Without it, it is the first status, or
        // the separator's empty text when there are no statuses.
        selectedLabel = items.get(0).value;
        if (!hasSelection) {
            label.setText(selectedLabel);
        }
    }

    private void showFilters(FilterGroups group) {
        // Passes false, so loaded filters always get the "filter off" row first.
        showFilterList(group, false);
    }

    /**
     * @param filters This list contains Filters.
     */
    private void showFilterOptions(ArrayList<KeyValue> filters) {
        final FilterOptionAdapter adapter = new FilterOptionAdapter(filters, this);
        filterList.setLayoutManager(new LinearLayoutManager(filterList.getContext()));
        filterList.setAdapter(adapter);
    }

    /**
     * The selected field tags each row kind: 1 for status, 0 for category, -1 for the off row and
     * separators. For example, status [A, B], categories [C] and keepOff true give [off, sep, A,
     * B, sep, C], six rows. The separator instance is reused for both positions. The passed-in
     * status and category objects are changed in place.
     */
    private List<FilterOption> buildFilterItems(FilterGroups all, boolean keepOff) {
        final List<FilterOption> result = new ArrayList<>();
        final FilterOption off;
        if (keepOff) {
            off = new FilterOption(-1, mainList.getResources().getString(R.string.filter_selector_filter_off));
            off.selected = -1;
        } else {
            off = null;
        }
        for (FilterOption item : all.status) {
            item.selected = 1;
        }
        for (FilterOption item : all.categories) {
            item.selected = 0;
        }
        // Separator row with key Integer.MAX_VALUE and empty text.
        final FilterOption sep = new FilterOption(Integer.MAX_VALUE, "");
        sep.selected = -1;
        if (off != null) {
            result.add(off);
            result.add(sep);
        }
        result.addAll(all.status);
        result.add(sep);
        result.addAll(all.categories);
        return result;
    }

    @Override
    public void onSearch(final String label, final int id, final int type,
            boolean showUi) {
        // Recorded before any request, so refreshLabel shows this choice even if the type 1 check
        // later falls back to selectedLabel.
        hasSelection = true;
        selectedFilter = new KeyValue(id, label);
        // Type 1 is checked against the backend before it is applied. Every other type is applied
        // at once. In every branch the listener receives false for showUi, whatever was passed in.
        switch (type) {
            case 1:
                ApiClient.getInstance().getService().getMyOffersCount(Credentials.backendOverride, null, String.valueOf(id))
                        .enqueue(new RetryCallback<OfferCount>() {
                            @Override
                            public void onResponse(Call<OfferCount> call, Response<OfferCount> response) {
                                // Success: close, show the chosen label and forward the chosen id
                                // and type.
                                if (response.isSuccessful()) {
                                    toggle(false);
                                    FilterPanel.this.label.setText(label);
                                    listener.onSearch(label, id, type, false);
                                } else {
                                    // With an unsuccessful response and no error body, nothing
                                    // here runs: the panel stays open and the listener is not
                                    // called.
                                    if (response.errorBody() != null) {
                                        try {
                                            // Turns the error body into an ApiResponse with
                                            // Retrofit's converter to get a message for the
                                            // dialog.
                                            ApiResponse apiError = (ApiResponse) ApiClient
                                                    .getInstance().getRetrofit()
                                                    .responseBodyConverter(ApiResponse.class, new Annotation[0])
                                                    .convert(response.errorBody());
                                            DialogUtils.showErrorMessage((Activity) filterList.getContext(),
                                                    apiError.getMessage());
                                            toggle(false);
                                            // Falls back to the first-row label and forwards id -1
                                            // and type -1 instead of the rejected choice.
                                            FilterPanel.this.label.setText(selectedLabel);
                                            listener.onSearch(selectedLabel, -1, -1, false);
                                        } catch (Exception e) {
                                            // If conversion or the dialog throws, the same
                                            // fallback runs, without a dialog.
                                            e.printStackTrace();
                                            toggle(false);
                                            FilterPanel.this.label.setText(selectedLabel);
                                            listener.onSearch(selectedLabel, -1, -1, false);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                // A network failure still applies the chosen filter, as on
                                // success.
                                toggle(false);
                                FilterPanel.this.label.setText(label);
                                listener.onSearch(label, id, type, false);
                            }
                        });
                break;
            default:
                toggle(false);
                this.label.setText(label);
                listener.onSearch(label, id, type, false);
        }
    }

    /**
     * Intentionally empty: filter-list changes need no action from this panel.
     */
    @Override
    public void onFiltersChanged(ArrayList<SearchFilter> filters) {
    }

    /**
     * Returns true only when the filter list was visible and a close was started. Otherwise
     * nothing happens.
     */
    public boolean closeIfOpen() {
        boolean result = false;
        if ((filterList != null) && (filterList.getVisibility() == View.VISIBLE)) {
            toggle(false);
            result = true;
        }
        return result;
    }

    public void resetSelection() {
        // After this, the next showFilterList sets the label to its first row again, and
        // refreshLabel does nothing.
        hasSelection = false;
    }

    public void refreshLabel() {
        // Restores only a label chosen through onSearch.
        if (hasSelection) {
            label.setText(selectedFilter.value);
        }
    }

}
