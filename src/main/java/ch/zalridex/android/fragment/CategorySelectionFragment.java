/*
 * Lets the user browse a category tree and pick a category, either to start an offer or to return
 * the choice to the calling activity. Categories come from ItemCache when present, otherwise from
 * the backend, and are filtered by one of two rules picked by collectiblesMode before being handed
 * to a fresh CategoryAdapter. Tapping a category with children drills in, keeping one earlier
 * level in previousCategory so goBack, reached through handleBack, can step out. Tapping a leaf of
 * type 2 or 3 resolves the full item by id from ItemCache, falling back to stored preferences and
 * then a full sync. Back-button visibility on the host tab bar follows atTopLevel.
 */
package ch.zalridex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.NavigationActivity;
import ch.zalridex.android.adapter.CategoryAdapter;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.StartupDataLoader;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.animation.OvershootItemAnimator;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategorySelectionFragment extends BaseTabFragment implements CategoryAdapter.OnCategoryClickListener {
    private CategoryAdapter categoryAdapter;
    /**
     * Filtered top-level list, kept so goBack can restore the top level without filtering again.
     */
    private List<Listing> allCategories;
    /**
     * Only one earlier level is remembered: from the third level, one back press shows the second
     * level and the next goes straight to the top.
     */
    private Listing selectedCategory, previousCategory;
    private RecyclerView categoriesView;
    /**
     * Stays false until showCategories runs, so goBack refuses nothing before categories are shown
     * only because categoriesView has no adapter yet.
     */
    private boolean atTopLevel;
    private boolean collectiblesMode;
    /**
     * True means a pick opens offer creation in the host; false means the pick is returned to the
     * caller through returnResult.
     */
    private boolean selectMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_sell, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);

        com.norbsoft.typefacehelper.TypefaceHelper.typeface(v);

        ZalridexApp.getInstance().getAnalytics().logEvent("and_open_item_category_selection", null);

        // Without arguments both flags keep their defaults: no collectibles filtering and select
        // mode on.
        if (getArguments() != null) {
            collectiblesMode = getArguments().getBoolean("ch.zalridex.android.extra_collectibles", false);
            selectMode = getArguments().getBoolean("ch.zalridex.extra_cat_select_mode", true);
        }

        categoriesView = getView().findViewById(R.id.categories_recycler_view);
        categoriesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Overshoot tension 1 with 70 ms add and remove animations, so the swap of rows on
        // drill-in and back stays quick.
        OvershootItemAnimator animator = new OvershootItemAnimator(new OvershootInterpolator(1));
        animator.setAddDuration(70L);
        animator.setRemoveDuration(70L);
        categoriesView.setItemAnimator(animator);

        // Preset to cancelled so leaving without a pick reports RESULT_CANCELED; returnResult
        // replaces it with RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED);

        // A cached non-empty list is shown at once; otherwise loadCategories fetches it and calls
        // showCategories on success.
        if (ItemCache.getCategories() != null && !ItemCache.getCategories().isEmpty()) {
            showCategories(new ArrayList<>(ItemCache.getCategories()));
        } else {
            loadCategories();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Nothing to update while hidden or before the view and activity exist.
        if (hidden || !isViewReady()) {
            return;
        }

        if (atTopLevel) {
            if (tabsActivity != null) {
                tabsActivity.setBackButtonVisible(false);
            }
        } else {
            if (tabsActivity != null) {
                tabsActivity.setBackButtonVisible(true);
            }
        }
    }

    @Override
    public void onCategoryClick(final Listing category, boolean nextPage) {
        // A category is treated as a leaf when it has no children list or is of type 1 even if it
        // has children; every other category drills in.
        if (category.children == null || category.type == 1) {
            switch (category.type) {
                case 1:
                    // Type 1 only asks the host for camera permission, and only in select mode;
                    // the host must be a NavigationActivity or the cast throws.
                    if (selectMode) {
                        ((NavigationActivity) getActivity()).requestCameraPermission();
                    }
                    break;
                case 2:
                case 3:
                    // The id is a long narrowed to int before the lookup in the cached items.
                    if (ItemCache.getItems() != null && !ItemCache.getItems().isEmpty()) {
                        if (selectMode) {
                            ((NavigationActivity) getActivity()).openCreateOffer(ItemCache.findItem(ItemCache.getItems(), (int) category.id), null);
                        } else {
                            returnResult(ItemCache.findItem(ItemCache.getItems(), (int) category.id));
                        }
                    } else {
                        // When the in-memory items are empty they are reloaded from stored
                        // preferences before trying again.
                        ItemCache.setItems(AppPreferences.getCategoriesFull(getActivity()));
                        if (!ItemCache.getItems().isEmpty()) {
                            if (selectMode) {
                                ((NavigationActivity) getActivity()).openCreateOffer(ItemCache.findItem(ItemCache.getItems(), (int) category.id), null);
                            } else {
                                returnResult(ItemCache.findItem(ItemCache.getItems(), (int) category.id));
                            }
                        } else {
                            if (ItemCache.getItems().isEmpty()) {
                                List<Listing> _items = AppPreferences.getCategoriesFull(getActivity());
                                if (!_items.isEmpty()) {
                                    ItemCache.setItems(_items);
                                } else {
                                    // Only when preferences are empty too does a full sync run;
                                    // onDismiss repeats the lookup against ItemCache, and
                                    // onMessage shows a connection error dialog.
                                    StartupDataLoader.create(getActivity()).syncAll(new MessageCallback() {
                                        @Override
                                        public void onDismiss() {
                                            if (selectMode) {
                                                ((NavigationActivity) getActivity()).openCreateOffer(ItemCache.findItem(ItemCache.getItems(), (int) category.id), null);
                                            } else {
                                                returnResult(ItemCache.findItem(ItemCache.getItems(), (int) category.id));

                                            }
                                        }

                                        @Override
                                        public void onMessage(String message) {
                                            DialogUtils.showHtmlDialog((Context) getActivity(), getString(R.string.error_internet_connection), (DialogInterface.OnClickListener) null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            // From the top level there is no earlier node; deeper down the current node becomes
            // the one to return to.
            if (atTopLevel) {
                previousCategory = null;
            } else {
                if (tabsActivity != null) {
                    tabsActivity.setBackButtonVisible(true);
                }
                previousCategory = selectedCategory;
            }

            selectedCategory = category;
            atTopLevel = false;

            if (tabsActivity != null) {
                tabsActivity.setBackButtonVisible(true);
            }

            // The old row count is read before clearing so the removal notice covers every row.
            int size = categoriesView.getAdapter().getItemCount();
            categoryAdapter.clear();
            categoryAdapter.notifyItemRangeRemoved(0, size);

            // The adapter receives a one-element list holding the selected category, while the
            // insert notice is sized by that category's children.
            categoryAdapter.setCategories(new ArrayList<>(Arrays.asList(selectedCategory)));
            categoryAdapter.notifyItemRangeInserted(0, category.children.size());
        }
    }

    /**
     * Sends the picked listing back as a Parcelable extra with RESULT_OK and closes the host
     * activity.
     */
    private void returnResult(Listing result) {
        Intent intent = new Intent();
        intent.putExtra("ch.zalridex.android.extra_category_id", (Parcelable) result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * The raw JSON is stored in preferences, parsed with Gson into a Listing array, cached in
     * ItemCache and then shown. A failure to read the body shows an info message; a failed call
     * shows a connection or generic error depending on the exception type.
     */
    private void loadCategories() {
        ApiClient.getInstance().getService().getAllCategories(Credentials.backendOverride).enqueue(new RetryCallback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    String categories = response.body().string();
                    AppPreferences.setCategoriesSmall(getActivity(), categories);
                    ItemCache.setCategories(Arrays.asList(new com.google.gson.Gson().fromJson(categories, Listing[].class)));
                    showCategories(new ArrayList<>(ItemCache.getCategories()));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    DialogUtils.showInfoMessage(getActivity(), R.string.error_internet_connection);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (t instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(getActivity(), R.string.error_generic);
                }
            }
        });
    }

    /**
     * Used when collectiblesMode is off. Keeps categories whose type is neither 2 nor -1, and type
     * 1 only in select mode, each as a copy marked active when it has children. Example: types 1
     * (with children), 2 and 3 (no children) give type 1 active and type 3 inactive in select
     * mode, and only type 3 inactive otherwise.
     */
    private ArrayList<Listing> filterCollectibles(ArrayList<Listing> source) {
        ArrayList<Listing> dest = new ArrayList<>();
        for (Listing category : source) {
            if (category.type != 2 && category.type != -1 && (selectMode || category.type != 1)) {
                Listing listing = new Listing(category);

                if (listing.children != null && !listing.children.isEmpty()) {
                    listing.active = true;

                    ArrayList<Listing> children = new ArrayList<>();
                    if (listing.type == 1) {
                        children.clear();
                    } else {
                        children.addAll(listing.children);
                    }

                    if (!children.isEmpty()) {
                        listing.children.clear();
                        listing.children.addAll(children);
                    }
                } else {
                    listing.active = false;
                }

                dest.add(listing);
            }
        }
        return dest;
    }

    /**
     * Each call builds a new adapter from a copy of the filtered list and resets the view to the
     * top level.
     */
    private void showCategories(ArrayList<Listing> categories) {
        if (collectiblesMode) {
            allCategories = filterTopLevel(categories);
        } else {
            allCategories = filterCollectibles(categories);
        }

        categoryAdapter = new CategoryAdapter(new ArrayList<>(allCategories), this);
        categoriesView.setAdapter(categoryAdapter);
        atTopLevel = true;
    }

    /**
     * Used when collectiblesMode is on. Drops type 1 categories; for a category with children it
     * keeps only type 2 children and drops the category when none remain, while childless
     * categories stay in as inactive. Example: children of types 2, 3 and 2 leave two children; a
     * single type 3 child removes the category.
     */
    private List<Listing> filterTopLevel(List<Listing> source) {
        ArrayList<Listing> dest = new ArrayList<>();
        for (Listing category : source) {
            if (category.type != 1) {
                Listing listing = new Listing(category);
                if (listing.children != null && !listing.children.isEmpty()) {
                    listing.active = true;
                    ArrayList<Listing> children = new ArrayList<>();
                    for (Listing child : listing.children) {
                        if (child.type == 2) {
                            children.add(child);
                        }
                    }

                    if (!children.isEmpty()) {
                        listing.children.clear();
                        listing.children.addAll(children);
                    } else {
                        listing = null;
                    }
                }

                if (listing != null) {
                    dest.add(listing);
                }
            }
        }
        return dest;
    }

    /**
     * Returns false when there is nothing to step out of, so the caller handles the back press
     * itself.
     */
    private boolean goBack() {
        if (atTopLevel || categoriesView == null || categoriesView.getAdapter() == null) {
            return false;
        }

        int size = categoriesView.getAdapter().getItemCount();
        categoryAdapter.clear();
        categoryAdapter.notifyItemRangeRemoved(0, size);

        List<Listing> _categories;
        // One level up when an earlier node was remembered; that memory is then cleared, so the
        // next back press returns to the top.
        if (previousCategory != null) {
            _categories = new ArrayList<>(Arrays.asList(previousCategory));
            selectedCategory = previousCategory;
            previousCategory = null;
            atTopLevel = false;
            if (tabsActivity != null) {
                tabsActivity.setBackButtonVisible(true);
            }
        } else {
            _categories = new ArrayList<>(allCategories);
            selectedCategory = null;
            atTopLevel = true;
            if (tabsActivity != null) {
                tabsActivity.setBackButtonVisible(false);
            }
        }

        categoryAdapter.setCategories(_categories);
        categoryAdapter.notifyItemRangeInserted(0, _categories.size());
        return true;
    }

    @Override
    public boolean handleBack() {
        return goBack();
    }

    @Override
    public String getFragmentTag() {
        return "CATEGORY_SELECTION_FRAGMENT";
    }

    @Override
    public void reload() {
        if (ItemCache.getCategories() != null && !ItemCache.getCategories().isEmpty()) {
            showCategories(new ArrayList<>(ItemCache.getCategories()));
        } else {
            loadCategories();
        }

        if (tabsActivity != null) {
            tabsActivity.setBackButtonVisible(false);
        }
    }

}
