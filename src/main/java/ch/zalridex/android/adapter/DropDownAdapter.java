package ch.zalridex.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.Category;

import java.text.Normalizer;
import java.util.ArrayList;

/**
 * Lists categories filtered by name. allItems keeps the full set and filteredItems holds what is
 * shown.
 */
public class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.DropDownViewHolder> implements Filterable
{
    private final ArrayList<Category> allItems = new ArrayList<>();
    private ArrayList<Category> filteredItems = new ArrayList<>();
    private Filter filter;

    private final OnItemClickListener listener;

    /**
     * Class constructor
     *
     * @param listener the listener that listens to the click events
     */
    public DropDownAdapter(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Inflates a new view holder for the adapter
     *
     * @parma parent the parent view that will hold the view holder
     * @param viewType type of the view to be inflated
     * @return the created view holder
     */
    @Override
    public DropDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new DropDownViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.drop_down_text_item, parent, false),
                listener);
    }

    /**
     * Binds new data to the view holder
     *
     * @param holder the view holder to be binded
     * @param position the position in the items list
     */
    @Override
    public void onBindViewHolder(DropDownViewHolder holder, int position)
    {
        holder.bind(filteredItems.get(position));
    }

    /**
     * Gets the total items count
     *
     * @return the items count
     */
    @Override
    public int getItemCount()
    {
        return filteredItems.size();
    }

    public void setItems(ArrayList<Category> items)
    {
        // Both lists get their own copies of the entries, so later changes to the passed list do
        // not reach the adapter.
        allItems.clear();
        allItems.addAll(items);
        filteredItems.clear();
        filteredItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter()
    {
        // The Filter is built on the first call and reused by every later call.
        if (filter == null) {
            filter = new Filter()
            {
                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    // Runs on a worker thread. publishResults later hands the result to the main
                    // thread.
                    final FilterResults oReturn = new FilterResults();
                    if (constraint.length() == 0) {
                        // a copy, so the filtered list never shares the full list
                        oReturn.values = new ArrayList<>(allItems);
                        oReturn.count = allItems.size();
                    } else {
                        final String filterString = Normalizer.normalize(constraint.toString(), Normalizer.Form.NFD).toLowerCase();
                        ArrayList<Category> values = allItems;

                        final int count = values.size();
                        final ArrayList<Category> newValues = new ArrayList<>(count);

                        String oValueStr;
                        for (int i = 0; i < count; i++) {
                            // Each name is decomposed (NFD) and lowercased, then tested for the
                            // lowercased query as a substring. For example, "Café" becomes "cafe"
                            // plus a combining accent, so the query "caf" matches it.
                            oValueStr = Normalizer.normalize(values.get(i).name, Normalizer.Form.NFD);
                            oValueStr = oValueStr.toLowerCase();
                            if (oValueStr.contains(filterString)) {
                                newValues.add(values.get(i));
                            }
                        }
                        oReturn.values = newValues;
                        oReturn.count = newValues.size();
                    }

                    return oReturn;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // The shown list is replaced by the result, not changed in place.
                    filteredItems = (ArrayList<Category>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        return filter;
    }

    public interface OnItemClickListener
    {
        void onItemClick(Category category);
    }

    public class DropDownViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView textView;
        private final OnItemClickListener listener;
        private Category item;

        /**
         * Class constructor
         *
         * @param itemView the view of the holder
         * @param listener the listener to be registered
         */
        public DropDownViewHolder(View itemView, OnItemClickListener listener)
        {
            super(itemView);
            this.listener = listener;
            textView = itemView.findViewById(R.id.text);
            com.norbsoft.typefacehelper.TypefaceHelper.typeface(textView);
            // Only the text view takes taps. The listener gets the category from the most recent
            // bind.
            textView.setOnClickListener(this);
        }

        /**
         * Binds new data to the holder
         *
         * @param category the category model to be binded
         */
        public void bind(final Category category)
        {
            item = category;
            textView.setText(category.name);
        }

        @Override
        public void onClick(View v)
        {
            listener.onItemClick(item);
        }
    }
}
