/*
 * Feeds a Spinner with SearchRule sorting options. Each rule's text appears in the collapsed view
 * and in a drop-down row with its right arrow hidden. setItems replaces the items. Registered data
 * set observers are not kept, so this adapter sends no change notifications. Item ids come from
 * each rule's id.
 */
package ch.zalridex.android.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import ch.zalridex.android.R;
import ch.zalridex.android.search.SearchRule;

import java.util.ArrayList;

/**
 * Spinner adapter listing the available sorting options.
 */
public class SortingSpinnerAdapter implements SpinnerAdapter {

    private ArrayList<SearchRule> items = new ArrayList<>();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * Returns null only for an empty list. Otherwise the position is read straight from the list,
     * so it must be in range.
     */
    public SearchRule getEntry(int position) {
        SearchRule item = null;
        if (items != null && !items.isEmpty()) {
            item = items.get(position);
        } else if (position >= items.size()) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        SearchRule item = getEntry(position);
        // Returns -1 when there is no entry, which happens only for an empty list.
        return item != null ? item.id : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is never reused.
        View sortView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sorting_selector_view, parent, false);
        TextView titleView = sortView.findViewById(R.id.item_text);
        titleView.setText(getEntry(position).text);
        TypefaceHelper.typeface(titleView);

        return sortView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even when there are no items.
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View sortView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_with_right_text, parent, false);
        TextView titleView = sortView.findViewById(R.id.item_text);
        titleView.setText(getEntry(position).text);
        TypefaceHelper.typeface(titleView);

        View arrowView = sortView.findViewById(R.id.item_right_arrow);
        arrowView.setVisibility(View.GONE);

        return sortView;
    }

    /**
     * A non-null list is kept by reference. Null clears the currently held list instead, which
     * also empties a list passed in earlier by the caller.
     */
    public void setItems(ArrayList<SearchRule> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }
    }

}
