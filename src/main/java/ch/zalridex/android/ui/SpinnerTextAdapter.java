/*
 * Backs a spinner whose closed view always shows the placeholder text with a down arrow, whatever
 * is selected, while the drop-down lists each string. Every row is inflated fresh from
 * item_with_right_text, and convertView is not reused. Data set observers are not stored, so the
 * spinner is never told when the list changes.
 */
package ch.zalridex.android.ui;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.zalridex.android.R;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class SpinnerTextAdapter implements SpinnerAdapter {

    /**
     * The constructor replaces this with the caller's own list, so later edits to that list show
     * up the next time rows are drawn.
     */
    private ArrayList<String> items = new ArrayList<>();
    private String placeholderText = "";

    public SpinnerTextAdapter(ArrayList<String> items, String placeholderText) {
        this.items = items;
        this.placeholderText = placeholderText;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_with_right_text, viewGroup, false);
        TextView item = itemView.findViewById(R.id.item_text);
        item.setText(getItemText(i));

        // set the placeholder with different style
        if (i == 0) {
            item.setTextColor(viewGroup.getResources().getColor(R.color.blackLight));
        }

        TypefaceHelper.typeface(item);
        // Drop-down rows hide the arrow that the closed view shows.
        itemView.findViewById(R.id.item_right_arrow).setVisibility(View.GONE);
        return itemView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getCount() {
        // A null list gives a count of zero instead of throwing.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // The item is the string itself, and its id is simply its position.
        return getItemText(i);
    }

    public String getItemText(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Ignores the position and always shows placeholderText in blackLight with the down-arrow
     * icon.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_with_right_text, viewGroup, false);
        TextView item = itemView.findViewById(R.id.item_text);
        item.setTextColor(viewGroup.getResources().getColor(R.color.blackLight));
        item.setText(placeholderText);
        ImageView arrow = itemView.findViewById(R.id.item_right_arrow);
        arrow.setImageResource(R.drawable.ic_arrow_down);
        TypefaceHelper.typeface(item);
        return itemView;
    }
}
