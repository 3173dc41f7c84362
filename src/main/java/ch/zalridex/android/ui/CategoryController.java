/*
 * Shows a category tree in a RecyclerView that slides in over the main content and takes the place
 * of the screen title and bottom bar while it is open. Tapping a category either starts a search
 * through the SearchCallback or drills into that category, replacing the list with the tapped
 * item. goBack walks back out one level at a time and finally hides the list. The flags atRoot and
 * active, together with currentItem and previousItem, carry the navigation state between these
 * calls. Only one level of history is kept, in previousItem.
 */
package ch.zalridex.android.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import ch.zalridex.android.R;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.adapter.CategoryAdapter;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.animation.OvershootItemAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryController implements CategoryAdapter.OnCategoryClickListener {

    private final TabsActivity activity;
    /**
     * Set only by setListVisible; while false, goBack returns false at once and does nothing.
     */
    public boolean active;
    private final RecyclerView recyclerView;
    private final CategoryAdapter adapter;
    private final View mainView;
    private final View overlayView;
    private final SearchCallback listener;
    /**
     * Snapshot of the cached categories taken at construction; goBack restores the root list from
     * this snapshot, so later changes to the item cache are not shown here.
     */
    private final ArrayList<Listing> rootItems;

    /**
     * Written in several places but not read in this class.
     */
    private boolean showingChildren;
    private boolean atRoot;
    private Listing currentItem;
    private Listing selectedItem;
    /**
     * Parent level to return to from currentItem; null at the first level below the root, which
     * makes goBack return to the root list.
     */
    private Listing previousItem;

    private String currentTitle;
    /**
     * Screen title captured when the list is opened and restored when it is hidden.
     */
    private String savedTitle;

    public CategoryController(View mainView, View overlayView,
                              RecyclerView renderer, TabsActivity activity,
                              SearchCallback listener) {
        this.mainView = mainView;
        this.overlayView = overlayView;
        this.activity = activity;
        this.recyclerView = renderer;
        this.listener = listener;

        rootItems = copyCategories(new ArrayList<>(ItemCache.getItems()));

        atRoot = true;
        adapter = new CategoryAdapter(new ArrayList<>(rootItems), this);
        adapter.setSectionPrefix(overlayView.getResources().getString(R.string.all));
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        OvershootItemAnimator animator = new OvershootItemAnimator(new OvershootInterpolator(1f));
        // The short add and remove durations keep the swap between category levels quick, since
        // each swap runs both a remove and an insert animation.
        animator.setAddDuration(70);
        animator.setRemoveDuration(70);
        recyclerView.setItemAnimator(animator);
    }

    /**
     * Builds a new list of Listing copies made with its copy constructor. Each copy that has a
     * non-empty children list is marked active; the others are added as they are.
     */
    private ArrayList<Listing> copyCategories(ArrayList<Listing> categories) {
        ArrayList<Listing> result = new ArrayList<>();

        for (Listing listing : categories) {
            Listing copy = new Listing(listing);

            if (copy.children != null && !copy.children.isEmpty()) {
                copy.active = true;
                ArrayList<Listing> children = new ArrayList<>();
                children.addAll(copy.children);

                if (!children.isEmpty()) {
                    copy.children.clear();
                    copy.children.addAll(children);
                }
            }
            result.add(copy);
        }

        return result;
    }

    @Override
    public void onCategoryClick(final Listing item, boolean leaveParent) {
        boolean hierarchicallyRight = false;

        // Without an earlier selection the relation flag stays false. Ids are cast to int for both
        // this check and the search call, so ids outside the int range would be truncated.
        if (selectedItem != null) {
            List<Listing> all = ItemCache.getItems();
            hierarchicallyRight = ItemCache.areRelated(all, (int) item.id, (int) selectedItem.id);
        }

        if (item.children == null) {
            currentTitle = item.name;
            selectedItem = item;
            listener.onSearch(item.name, (int) item.id, -1, hierarchicallyRight);
        } else {
            if (leaveParent && !atRoot) {
                currentTitle = item.name;
                selectedItem = item;
                listener.onSearch(item.name, (int) item.id, -1, hierarchicallyRight);
            } else {
                // From the root there is nothing to return to. Deeper down, the level being left
                // becomes previousItem, which overwrites any older entry. So from root → A → B →
                // C, pressing back goes to B and then directly to the root.
                if (atRoot) {
                    previousItem = null;
                } else {
                    previousItem = currentItem;
                }

                showingChildren = true;
                activity.setBackButtonVisible(true);
                currentItem = item;
                atRoot = false;

                // The count is read before clear() so the removal notice covers every row that was
                // shown.
                int size = recyclerView.getAdapter().getItemCount();
                adapter.clear();
                adapter.notifyItemRangeRemoved(0, size);

                // The adapter receives only the tapped parent item, but the insert notice uses its
                // child count, so the rows shown for one parent are counted from its children.
                adapter.setCategories(new ArrayList(Arrays.asList(currentItem)));
                adapter.notifyItemRangeInserted(0, item.children.size());

                currentTitle = currentItem.name;
                activity.setScreenTitle(currentTitle);
            }
        }
    }

    /**
     * Returns true when it handled the back press and false when the caller should handle it. At
     * the root, back hides a visible list; deeper down, it rebuilds the list for one level up.
     */
    public boolean goBack() {
        if (!active) {
            return false;
        }

        if (atRoot) {
            if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                setListVisible(false);
            } else {
                return false;
            }
        } else {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                int size = recyclerView.getAdapter().getItemCount();
                adapter.clear();
                adapter.notifyItemRangeRemoved(0, size);

                ArrayList<Listing> filteredCategories;

                // Going back to previousItem clears it, so the next back from that level goes to
                // the root list.
                if (previousItem != null) {
                    filteredCategories = new ArrayList(Arrays.asList(previousItem));
                    currentItem = previousItem;
                    previousItem = null;
                    atRoot = false;
                    currentTitle = currentItem.name;
                    activity.setScreenTitle(currentTitle);
                } else {
                    showingChildren = false;
                    // The back button stays visible at the root, because another back press still
                    // has to close the list.
                    activity.setBackButtonVisible(true);
                    filteredCategories = new ArrayList<>(rootItems);
                    currentItem = null;
                    atRoot = true;
                    currentTitle = activity.getString(R.string.title_categories);
                    activity.setScreenTitle(currentTitle);
                }

                adapter.setCategories(filteredCategories);
                adapter.notifyItemRangeInserted(0, filteredCategories.size());
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Opening sets active and saves the current title. Closing restores savedTitle and calls
     * equalsIgnoreCase on it, so a call with false needs an earlier call with true.
     */
    public void setListVisible(boolean visible) {
        if (visible) {
            active = true;
            // The adapter is attached again on each open, so the RecyclerView shows this
            // controller's list even if another adapter was set on it in the meantime.
            recyclerView.setAdapter(adapter);
            mainView.setVisibility(View.GONE);
            savedTitle = activity.getTitle().toString();
            // The list starts one screen width to the right and slides to zero while the overlay
            // slides the same distance to the left.
            recyclerView.setTranslationX(ViewUtils.getScreenWidth());
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.animate().translationX(0).start();

            overlayView.animate().translationX(-ViewUtils.getScreenWidth())
                    .withEndAction(() -> {
                        overlayView.setVisibility(View.INVISIBLE);
                        showingChildren = true;
                        activity.setBackButtonVisible(true);

                        if (currentItem == null) {
                            currentTitle = activity.getString(R.string.title_categories);
                        } else {
                            currentTitle = currentItem.name;
                        }

                        activity.getBottomBar().setVisibility(View.GONE);
                        activity.setScreenTitle(currentTitle);
                    }).start();
        } else {
            active = false;
            mainView.setVisibility(View.VISIBLE);
            showingChildren = false;
            activity.setScreenTitle(savedTitle);

            // The back button is hidden only when the restored title matches the top-articles
            // title, compared without regard to case; in every other case it keeps its current
            // state.
            if (savedTitle.equalsIgnoreCase(activity.getString(R.string.title_activity_top_articles))) {
                activity.setBackButtonVisible(false);
            }

            activity.getBottomBar().setVisibility(View.VISIBLE);
            overlayView.setTranslationX(-ViewUtils.getScreenWidth());
            overlayView.animate().translationX(0).start();
            overlayView.setVisibility(View.VISIBLE);
            // The list is marked gone only at the end of its slide-out, so it stays visible while
            // it animates off screen.
            recyclerView.animate().translationX(ViewUtils.getScreenWidth()).withEndAction(() ->
                    recyclerView.setVisibility(View.GONE)).start();
        }
    }
}
