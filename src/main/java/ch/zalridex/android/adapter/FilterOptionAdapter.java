/*
 * Lists filter choices in a RecyclerView, one category_item row per entry, where an entry may be a
 * FilterOption or a KeyValue. bindSectionViewHolder copies the entry's text and its two integer
 * indexes into the holder, and the holder's click listener sends them back through the
 * SearchCallback. A group index of Integer.MAX_VALUE leaves the row without a click listener.
 */
package ch.zalridex.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.SearchCallback;
import ch.zalridex.android.model.article.KeyValue;
import ch.zalridex.android.search.FilterOption;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.List;

public class FilterOptionAdapter extends RecyclerView.Adapter {
    /**
     * Only FilterOption and KeyValue elements are bound; an element of any other type leaves the
     * holder's title and indexes as they were.
     */
    private final List<?> items;
    private final SearchCallback listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createSectionViewHolder always returns a CategoryViewHolder.
        bindSectionViewHolder((CategoryViewHolder) holder,position);
    }

    public FilterOptionAdapter(List<?> items, SearchCallback callback) {
        this.items = items;
        this.listener = callback;
    }
    public CategoryViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View rootView;
        CategoryViewHolder v;
        inflater = LayoutInflater.from(parent.getContext());
        rootView = inflater.inflate(R.layout.category_item, parent, false);

        v = new CategoryViewHolder(rootView);
        return v;
    }

    public void bindSectionViewHolder(CategoryViewHolder holder, int position) {
        Object object = items.get(position);
        // The option's key becomes the group index and its selected value the item index that
        // onSearch receives.
        if(object instanceof FilterOption){
            FilterOption filterOption = (FilterOption) object;
            holder.setTitle(filterOption.value);
            holder.setGroupIndex(filterOption.key);
            holder.setItemIndex(filterOption.selected);
        }
        if(object instanceof KeyValue){
            KeyValue keyValue = (KeyValue) object;
            // For a KeyValue, the title comes from value and the group index from key. The item
            // index is always 0.
            holder.setTitle(keyValue.value);
            holder.setGroupIndex(keyValue.key);
            holder.setItemIndex(0);
        }

        // Must follow the setters, because setOnItemClick reads groupIndex to decide whether the
        // row is clickable.
        holder.setOnItemClick(listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText;
        /**
         * Copied from the bound entry and read again when the row is clicked.
         */
        private int groupIndex;
        private int itemIndex;

        public CategoryViewHolder(View view) {
            super(view);
            TypefaceHelper.typeface(view);
            titleText = view.findViewById(R.id.section_item_text);
            // The right arrow is hidden in every row this adapter creates.
            view.findViewById(R.id.selection_item_right_arrow).setVisibility(View.GONE);
        }

        public void setTitle(String value) {
            titleText.setText(value);
        }

        public void setGroupIndex(int key) {
            this.groupIndex = key;
        }

        public void setItemIndex(int selected) {
            this.itemIndex = selected;
        }

        /**
         * Example: groupIndex MAX_VALUE clears the listener so the row ignores taps; otherwise a
         * tap sends the shown title, groupIndex and itemIndex as they are at click time, with
         * false as the last argument.
         */
        public void setOnItemClick(SearchCallback callback) {
            if(groupIndex != Integer.MAX_VALUE)
                itemView.setOnClickListener(view -> callback.onSearch(titleText.getText().toString(),groupIndex,itemIndex,false));
            else
                itemView.setOnClickListener(null);
        }
    }
}
