/*
 * Drives a two-level filter screen: a RecyclerView of filter categories slides in over the content
 * view, and picking a category slides in a generated ScrollView of radio buttons or checkboxes for
 * its allowed values. Selections build up in selectedFilters, one SearchFilter per filter name
 * holding the picked KeyValuePairs. The same list object is handed to the adapter and, when
 * filters are applied, to the SearchCallback. An optional search-term filter built by
 * setSearchTerms is kept at the front of the filter list. handleBack closes the sub view first,
 * then the filter list.
 */
package ch.zalridex.android.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.FilterSelectionAdapter;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.callback.FavoriteCallback;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.model.article.KeyValuePair;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.util.IdGenerator;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.animation.OvershootItemAnimator;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterController implements FavoriteCallback {

    private final TabsActivity activity;
    private final SearchCallback resultHandler;
    /**
     * True from the moment showFilters(true) runs until showFilters(false); read by handleBack to
     * decide whether back closes the list.
     */
    public boolean filtersOpen;
    private final RecyclerView recyclerView;
    private ArrayList<SearchFilter> filterItems = new ArrayList<>();

    /**
     * The same instance is passed to the adapter and to the SearchCallback, so it is cleared and
     * edited in place and never reassigned.
     */
    private final ArrayList<SearchFilter> selectedFilters = new ArrayList<>();
    /**
     * Null when there are no search terms; otherwise a type 3 entry that updateSearchFilter and
     * setFilterItems place at index 0 of filterItems.
     */
    private SearchFilter searchFilter = null;
    private FilterSelectionAdapter adapter;
    private final View contentView;
    /**
     * Set only by showFilters(true). Closing restores it and reads it, so a close must follow an
     * open.
     */
    private String savedTitle;
    /**
     * Created on the first showSubFilter call and reused after that; its children are rebuilt each
     * time a category is opened.
     */
    private ScrollView subView;
    private boolean subFilterOpen;

    /**
     * Returns the live list, not a snapshot; later selections change what the caller holds.
     */
    public ArrayList<SearchFilter> getSelectedFilters() {
        return selectedFilters;
    }

    /**
     * Only configures the item animator and the adapter; nothing becomes visible until
     * showFilters(true) attaches the adapter.
     */
    public FilterController(View contentView, RecyclerView recyclerView, TabsActivity activity, SearchCallback searchCallback) {

        this.contentView = contentView;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.resultHandler = searchCallback;
        // The overshoot interpolator with tension 1.0 and 70 ms add/change durations give list
        // updates a short springy pop.
        OvershootItemAnimator overshootItemAnimator = new OvershootItemAnimator(new OvershootInterpolator(1.0f));
        overshootItemAnimator.setAddDuration(70L);
        overshootItemAnimator.setChangeDuration(70L);

        recyclerView.setItemAnimator(overshootItemAnimator);

        // The adapter gets this controller, whose FavoriteCallback methods open a category's sub
        // view or drop a whole selection.
        this.adapter = new FilterSelectionAdapter(this);
    }

    // handles the back button; returns true if a filter view was closed
    public boolean handleBack()
    {
        boolean handled = true;
       if(subFilterOpen)
        {
            showSubFilter(false, null);
        }
        else if(filtersOpen)
        {
            // Backing out of the list still reports the current selections to the callback before
            // the list slides away.
            onClearAll();
            showFilters(false);
        }
        else handled = false;
        return handled;
    }

    /**
     * Brings filterItems in line with searchFilter. The search entry is matched by name ignoring
     * case, and the adapter is refreshed in both cases.
     */
    private void updateSearchFilter() {
        if ( searchFilter == null ) {
            // remove search term filter from list, if there is no search term filter
            for ( Iterator<SearchFilter> it = filterItems.iterator(); it.hasNext(); ) {
                SearchFilter filter = it.next();
                // With no search filter, every entry whose name equals the search-filter string
                // resource is dropped, so stale search terms disappear from the list.
                String filterName = contentView.getResources().getString(R.string.search_filter_name);
                if ( filter.name.equalsIgnoreCase(filterName) )
                    it.remove();
            }
        }
        else {
            // add search term filter if it is missing
            boolean hasSearchFilter = false;
            for ( SearchFilter filter : filterItems ) {
                if ( filter.name.equalsIgnoreCase(searchFilter.name) )
                    hasSearchFilter = true;
            }
            // The entry is inserted only if missing, so repeated opens never add the search filter
            // twice.
            if ( !hasSearchFilter )
                filterItems.add(0, searchFilter);
        }
        refreshAdapters();
    }

    /**
     * Opening slides the filter list in from the right while the content slides out left; closing
     * reverses both.
     */
    public void showFilters(boolean open) {
        if (open) {
            ZalridexApp.getInstance().getAnalytics().logEvent("android_filters_open", null);
            filtersOpen = true;

            // Run before the adapter is attached so the list already holds or lacks the
            // search-term entry when it first draws.
            updateSearchFilter();

            recyclerView.setAdapter(adapter);
            recyclerView.setBackgroundColor(activity.getResources().getColor(R.color.lightGray));
            activity.getBottomBar().setVisibility(View.GONE);
            // Saved before the end action below replaces the title with the filter title.
            savedTitle = activity.getTitle().toString();

            // Starting one screen width to the right lets the animation to 0 slide the list in
            // from the right edge.
            recyclerView.setTranslationX(ViewUtils.getScreenWidth());
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.animate().translationX(0).start();
            // Header, back button and title change only after the content has slid out, so they do
            // not switch mid-animation.
            contentView.animate().translationX(-ViewUtils.getScreenWidth()).withEndAction(() -> {
                contentView.setVisibility(View.INVISIBLE);
                activity.setBackButtonVisible(true);
                activity.getHeaderBar().setVisibility(View.GONE);
                activity.setScreenTitle(activity.getString(R.string.filter_title));

            }).start();

        } else {
            // The bottom bar, title and header are restored at once, while the list is hidden only
            // after its slide-out animation ends.
            filtersOpen = false;
            activity.getBottomBar().setVisibility(View.VISIBLE);
            activity.setScreenTitle(savedTitle);
            // The back button is hidden only when the saved title is the top-articles title; for
            // any other saved title it stays as it was.
            if (savedTitle.equalsIgnoreCase(activity.getString(R.string.title_activity_top_articles)))
                activity.setBackButtonVisible(false);
            activity.getHeaderBar().setVisibility(View.VISIBLE);
            // The content is placed one screen width to the left so it slides back in from the
            // left edge.
            contentView.setTranslationX(-ViewUtils.getScreenWidth());
            contentView.animate().translationX(0).start();
            contentView.setVisibility(View.VISIBLE);
            recyclerView.animate().translationX(ViewUtils.getScreenWidth()).withEndAction(()-> recyclerView.setVisibility(View.GONE)).start();




        }
    }


    private void showSubFilter(boolean open, SearchFilter parent) {
        // Built lazily and added as a sibling of the RecyclerView in the same parent, starting
        // hidden until a category is opened.
        if(subView==null)
        {
            subView = new ScrollView(activity);
            subView.setFillViewport(false);
            subView.setPadding(0,0,0, (int) activity.getResources().getDimension(R.dimen.bottom_bar_scrollview_padding));
            subView.setClipToPadding(false);
            subView.setBackgroundColor(activity.getResources().getColor(R.color.lightGray));
            subView.setVisibility(View.GONE);
            ((ViewGroup)recyclerView.getParent()).addView(subView);
        }

        // The parent argument is read only when opening; close calls pass null.
        if (open) {
            populateSubView(subView,parent);
            subFilterOpen = true;
            subView.setTranslationX(ViewUtils.getScreenWidth());
            subView.setVisibility(View.VISIBLE);
            subView.animate().translationX(0).start();
            recyclerView.animate().translationX(-ViewUtils.getScreenWidth()).withEndAction(()->{

                recyclerView.setVisibility(View.INVISIBLE);
                activity.setBackButtonVisible(true);
                activity.getHeaderBar().setVisibility(View.GONE);
                activity.setScreenTitle(parent.name);

            }).start();

        } else {
            // Closing slides the sub view out to the right and brings the filter list back in from
            // the left, the reverse of opening.
            subFilterOpen = false;
            activity.setScreenTitle(activity.getString(R.string.filter_title));
            // A new adapter is built with the previous adapter's filter list. refreshAdapters then
            // sets filterItems and the current selections on it before it is attached.
            ArrayList<SearchFilter> oldItems = adapter.getFilters();
            adapter = new FilterSelectionAdapter(this);
            adapter.setFilters(oldItems);
            refreshAdapters();
            recyclerView.setAdapter(adapter);
            recyclerView.setTranslationX(-ViewUtils.getScreenWidth());
            recyclerView.animate().translationX(0).start();
            recyclerView.setVisibility(View.VISIBLE);
            // Children are cleared only after the slide-out ends, so the options stay visible
            // while they animate away.
            subView.animate().translationX(ViewUtils.getScreenWidth()).withEndAction(() -> {
                subView.removeAllViews();
                subView.setVisibility(View.GONE);
            }).start();
        }
    }

    /**
     * Types 1 and 2 get single-choice radio buttons and type 3 gets checkboxes. Any other type
     * leaves the sub view empty.
     */
    private void populateSubView(ScrollView subView, SearchFilter parent) {
        switch (parent.type) {
            case 1:
            case 2:
                buildRadioOptions(subView,parent);
                break;
            case 3:
            {

                buildCheckOptions(subView,parent);
            }

            default:
                break;
        }
    }

    //Radio buttons for single/exclusive Options
    private void buildRadioOptions(ScrollView subView, SearchFilter parent) {

        // A RadioGroup is a LinearLayout, so collectSelections can walk its children. It also
        // unchecks the other buttons when one is tapped.
        RadioGroup radioButtonView = new RadioGroup(activity);

        radioButtonView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        radioButtonView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        for (KeyValuePair kvp : parent.allowedValues) {

            RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radio_button_list_item, radioButtonView, false);

            TypefaceHelper.typeface(radioButton);

            radioButton.setText(kvp.key);
            radioButton.setTag(kvp);
            radioButton.setId( IdGenerator.nextId() );
            radioButton.setOnClickListener(null);
            // A tap first rereads every button in the group, so the newly checked value is added
            // and the others are removed, then the sub view closes.
            radioButton.setOnClickListener(v -> {
                collectSelections(selectedFilters, parent.name, radioButtonView);
                showSubFilter(false, null);
            });

            // The checked state comes from earlier selections matched by filter name and option
            // key.
            radioButton.setChecked(isOptionSelected(parent.name, kvp));

            radioButtonView.addView(radioButton);
            radioButtonView.addView(LayoutInflater.from(activity).inflate(R.layout.separator_view,radioButtonView,false));

        }

        // Any earlier content is dropped so the ScrollView holds exactly one child.
        subView.removeAllViews();
        subView.addView(radioButtonView);
    }

    //Checkbox buttons for multiple Options, followed by an apply button
    private void buildCheckOptions(ScrollView subView, SearchFilter parent) {

        // Checkboxes stay open after each tap; every tap rereads all boxes in the group, and only
        // the apply button closes the view.
        LinearLayout checkButtonView = new LinearLayout(activity);
        checkButtonView.setOrientation(LinearLayout.VERTICAL);
        checkButtonView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        checkButtonView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        for (KeyValuePair kvp : parent.allowedValues) {

            CheckBox checkButton = (CheckBox) LayoutInflater.from(activity).inflate(R.layout.check_button_list_item, checkButtonView, false);

            TypefaceHelper.typeface(checkButton);

            checkButton.setText(kvp.key);
            checkButton.setTag(kvp);
            checkButton.setId( IdGenerator.nextId() );
            checkButton.setOnClickListener(null);
            // The separators added below are not CompoundButtons, so collectSelections skips them.
            checkButton.setOnClickListener(v -> collectSelections(selectedFilters, parent.name, checkButtonView));

            checkButton.setChecked(isOptionSelected(parent.name, kvp));

            checkButtonView.addView(checkButton);
            checkButtonView.addView(LayoutInflater.from(activity).inflate(R.layout.separator_view,checkButtonView,false));
        }

        subView.removeAllViews();
        subView.addView(checkButtonView);

        // The apply button is added inside the vertical layout after the last separator, so it
        // scrolls with the options.
        View applyButton = LayoutInflater.from(activity).inflate(R.layout.apply_filters_button,subView,false);
        applyButton.setBackgroundColor(activity.getResources().getColor(R.color.lightGray));

        CircularProgressButton button = applyButton.findViewById(R.id.circular_button_green);
        button.setText(activity.getString(R.string.action_apply_filter));
        button.invalidate();

        // Closing happens before the selections are reported to the SearchCallback through
        // onClearAll.
        button.setOnClickListener(v -> {
            showSubFilter(false, null);
            onClearAll();});
        TypefaceHelper.typeface(applyButton);
        checkButtonView.addView(applyButton);
    }

    /**
     * Returns true if any selected filter with exactly this name holds an option with the same
     * key; the value is not compared.
     */
    private boolean isOptionSelected(String name, KeyValuePair kvp)
    {
        for(SearchFilter filter : selectedFilters)
        {
            if(filter.name.equals(name))
                for(KeyValuePair other : filter.allowedValues ) {

                        if (other.key.equals(kvp.key)) {
                            return true;
                        }
                }
        }
        return false;

    }

    /**
     * Rebuilds the selection for one filter name from the current checked state of every
     * CompoundButton child. Checked ones are added and unchecked ones removed, each using the
     * KeyValuePair stored in its tag.
     */
    private void collectSelections(ArrayList<SearchFilter> intoList, String keyName, LinearLayout buttonGroup) {
        for(int i = 0; i < buttonGroup.getChildCount(); i++)
        {
            View v = buttonGroup.getChildAt(i);
            if(v instanceof CompoundButton)
            {
                 if( ((CompoundButton)v).isChecked() )  addSelection(intoList, keyName, (KeyValuePair) v.getTag());
                else {
                   removeSelection(intoList, keyName, (KeyValuePair) v.getTag());
                 }
            }
        }


    }

    /**
     * Empties the shared list in place so the adapter, which holds the same list, sees no
     * selections.
     */
    public void clearSelections()
    {
        selectedFilters.clear();
        refreshAdapters();
    }

    /**
     * The list passed in is changed in place: the search filter is inserted and each type 1 entry
     * is split into a 'von' and a 'bis' copy.
     */
    public void setFilterItems(ArrayList<SearchFilter> filterItems) {
        if ( filterItems == null )
            filterItems = new ArrayList<>();
        // Inserted before the split loop, so indexes are counted with the search filter at
        // position 0.
        if ( searchFilter != null )
            filterItems.add(0,searchFilter);

        // split each type 1 filter into a 'von' and a 'bis' entry, last first so inserts shift no pending index
        ArrayList<Integer> newIndexes = new ArrayList<>();
        for ( int i = 0; i < filterItems.size(); i++ ) {
            if ( filterItems.get(i).type == 1 )
                newIndexes.add(0, i);
        }

        if ( !newIndexes.isEmpty() ) {
            for ( int idx : newIndexes ) {
                // Example: [A(1), B(2), C(1)] gives indexes [2, 0]. Index 2 becomes C von, C bis,
                // then index 0 becomes A von, A bis, giving [A von, A bis, B, C von, C bis].
                SearchFilter fromItem = new SearchFilter(filterItems.get(idx));
                fromItem.name = fromItem.name.concat(" von");
                SearchFilter tillItem = new SearchFilter(filterItems.get(idx));
                tillItem.name = filterItems.get(idx).name.concat(" bis");
                filterItems.set(idx,tillItem);
                filterItems.add(idx,fromItem);
            }
        }

        this.filterItems = filterItems;
        // A new filter list clears all selections. The adapter is given the emptied list before
        // the new filters.
        this.selectedFilters.clear();
        adapter.setSelectedFilters(selectedFilters);
        adapter.setFilters(filterItems);
    }

    @Override
    public void onFilterAdded(SearchFilter f) {
        // Opening a category shows its option sub view. Selections change only through taps there.
        showSubFilter(true, f);
    }

    @Override
    public void onFilterRemoved(SearchFilter f) {
        // Drops the whole selection for that name, every option at once, not a single option.
        removeFilter(selectedFilters, f.name);
        refreshAdapters();
    }

    @Override
    public void onClearAll() {
        // Logs an apply event and hands the complete current selection list to the search
        // callback; it does not clear anything.
        ZalridexApp.getInstance().getAnalytics().logEvent("android_filters_applied",null);
        resultHandler.onFiltersChanged(selectedFilters);
    }

    /**
     * Sets the list before the selections, pushing both current collections to whichever adapter
     * is current.
     */
    private void refreshAdapters() {
        adapter.setFilters(filterItems);
        adapter.setSelectedFilters(selectedFilters);
    }

    /**
     * Every selected filter with a matching name gets the value; a matching old entry (same key
     * and value) is removed first, so the value appears once and moves to the end.
     */
    private static void addSelection(ArrayList<SearchFilter> intoList, String keyName, KeyValuePair value) {
        boolean found = false;
        for ( SearchFilter filter : intoList ) {
            if ( filter.name.equals(keyName) ) {
                if(filter.allowedValues == null)
                {
                    filter.allowedValues = new ArrayList<>();
                }
                else for (Iterator<KeyValuePair> it = filter.allowedValues.iterator(); it.hasNext(); ) {
                    KeyValuePair oldValue = it.next();
                    // Both key and value must match, so two options with the same label but
                    // different values can both be selected.
                    if ( oldValue.key.equals(value.key) && oldValue.value == value.value )
                        it.remove();
                }
                filter.allowedValues.add(value);
                found = true;
            }
        }

        // Example: with no entry yet, selecting under "Preis von" creates a new filter of type 1
        // holding that single value; other names keep the default type.
        if ( !found ) { // create new selected filter
            SearchFilter filter = new SearchFilter();
            filter.name = keyName;

            // price filters get type 1, then put the value into the filter and add it to the list
            if ( keyName.startsWith("Preis") )
                filter.type = 1;
            filter.allowedValues = new ArrayList<>();
            filter.allowedValues.add(value);
            intoList.add(filter);
        }
    }

    /**
     * Removes the value from filters with this name. Afterwards, any filter in the list, whatever
     * its name, is dropped when its values are empty.
     */
    private void removeSelection(ArrayList<SearchFilter> intoList, String keyName, KeyValuePair value) {
        for (Iterator<SearchFilter> it = intoList.iterator(); it.hasNext(); ) {
            SearchFilter filter = it.next();
            if (filter.name.equals(keyName)) {
                // The continue skips the emptiness check below, so a matching filter whose values
                // are null stays in the list.
                if (filter.allowedValues == null) {
                    continue;
                }

                for (Iterator<KeyValuePair> keyIterator = filter.allowedValues.iterator(); keyIterator.hasNext(); )

                {
                    KeyValuePair kvp = keyIterator.next();
                    if (kvp.key.equals(value.key) && kvp.value == value.value) {
                        keyIterator.remove();
                    }
                }
            }
            if (filter.allowedValues == null || filter.allowedValues.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Removes only the first filter with this exact name and then stops.
     */
    private void removeFilter(ArrayList<SearchFilter> fromList, String keyName) {
        for (Iterator<SearchFilter> it = fromList.iterator(); it.hasNext(); ) {
            SearchFilter filter = it.next();
            if (filter.name.equals(keyName)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * A null or empty list clears the search filter. The list shown by the adapter changes only at
     * the next updateSearchFilter or setFilterItems call.
     */
    public void setSearchTerms(ArrayList<String> terms) {
        if ( terms == null || terms.isEmpty() )
            searchFilter = null;
        else {
            if ( searchFilter == null )
                searchFilter = new SearchFilter();
            // The existing object is reused and refilled, so an entry already placed in
            // filterItems picks up the new terms.
            searchFilter.name = contentView.getResources().getString(R.string.search_filter_name);
            searchFilter.type = 3;
            searchFilter.allowedValues = new ArrayList<>();
            // Each term becomes a key and its position becomes the value; for ["red", "shoe"] this
            // gives red→0 and shoe→1.
            for ( int i = 0; i < terms.size(); i++ ) {
                String term = terms.get(i);
                KeyValuePair kvp = new KeyValuePair();
                kvp.key = term;
                kvp.value = i;
                searchFilter.allowedValues.add(kvp);
            }
        }
    }
}
