/*
 * Shows the StringPair suggestions whose value starts with the typed text, ignoring case, for an
 * autocomplete view. The adapter keeps a private copy of the full list in items. The Filter from
 * getFilter searches that copy, and publishResults clears the displayed list and refills it with
 * the matches. Rows show only each pair's value.
 */
package ch.zalridex.android.ui.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.StringPair;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

public class PrefixFilterAdapter extends ArrayAdapter<StringPair> implements Filterable {

    private LayoutInflater inflater;
    private ArrayList<StringPair> items;

    public PrefixFilterAdapter(Context context, int resource, List<StringPair> objects) {
        super(context, resource, objects);
        // ArrayAdapter keeps the passed list as its displayed data, which publishResults clears,
        // so this copy keeps every suggestion available for later queries.
        this.items = new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Can reuse the inflater
        if (inflater == null) {
            // Created on first use and reused for every later row.
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Inflate only if none exists
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.just_text_list_item, parent, false);
            // The typeface is applied only when a row is created, because recycled rows already
            // have it.
            TypefaceHelper.typeface(convertView);
        }

        // Use value if not null
        TextView tvItem = convertView.findViewById(R.id.item_text);
        if (getItem(position) != null)
            tvItem.setText(getItem(position).value);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call; it holds no state of its own and always searches
        // items.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence queryWord) {
                // A null query produces empty results with count 0, so publishResults leaves the
                // list empty.
                FilterResults results;

                // Filter replaced when query != null
                if (queryWord != null) {
                    ArrayList<StringPair> filtered = new ArrayList<>();

                    // Check if each part of the list startsWith() the query word
                    for (StringPair item : items) {
                        // Case-insensitive prefix test on value: the query "be" keeps "Bern",
                        // since "bern" starts with "be", but drops "Basel".
                        if (item.value.toLowerCase().startsWith(queryWord.toString().toLowerCase())) {
                            filtered.add(item);
                        }
                    }

                    // Set the results for the filtered array and the filtered size
                    results = new FilterResults();
                    results.values = filtered;
                    results.count = filtered.size();
                } else results = new FilterResults();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Remove all items, add array again
                // When no more results, the Array will be empty
                clear();
                // The list is cleared first on every publish, so a query with no matches leaves
                // the drop-down empty instead of showing the previous rows.
                if (results != null && results.count > 0) {
                    addAll((ArrayList<StringPair>) results.values);
                }

                notifyDataSetChanged();
            }
        };
    }
}
