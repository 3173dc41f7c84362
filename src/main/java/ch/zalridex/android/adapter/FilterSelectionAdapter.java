/*
 * Lists search filters as rows and adds one "apply" button row after the last filter. Each filter
 * row shows just its name, or, when a filter with the same name is in the selected list, the name
 * followed by the selected value keys, in bold with a delete icon. Taps go to a FavoriteCallback:
 * tapping the icon removes that filter, tapping the row adds it, and the button branch calls
 * onClearAll. The filters and the selected filters are set separately, and each setter redraws the
 * whole list.
 */
package ch.zalridex.android.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.FavoriteCallback;
import ch.zalridex.android.model.article.KeyValuePair;
import ch.zalridex.android.search.SearchFilter;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import java.util.ArrayList;

public class FilterSelectionAdapter extends RecyclerView.Adapter<FilterSelectionAdapter.FilterViewHolder>
{
    // view types
    private static final int TYPE_APPLY_BUTTON = 382;
    private static final int TYPE_FILTER = 481;

    private ArrayList<SearchFilter> filters = new ArrayList<>();
    private ArrayList<SearchFilter> selectedFilters = new ArrayList<>();
    private final FavoriteCallback filterListener;

    public FilterSelectionAdapter(FavoriteCallback filterListener)
    {
        this.filterListener = filterListener;
    }

    /**
     * Creates the view holder
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        if (viewType == TYPE_FILTER)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apply_filters_button, parent, false);

        return new FilterViewHolder(view, viewType);
    }

    /**
     * Gets the item view type for binding the corresponding view holder
     * @param position position in the list
     * @return type of the view holder to use
     */
    @Override
    public int getItemViewType(int position)
    {
        // The extra row sits right after the filters. For example, with 3 filters, positions 0 to
        // 2 are filter rows and position 3 is the button.
        return position == filters.size() ? TYPE_APPLY_BUTTON : TYPE_FILTER;
    }

    /**
     * Binds a view holder to a position
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position)
    {
        if (holder.getItemViewType() == TYPE_FILTER) {
            // The default text is the plain name; the bind call below treats any other text as
            // selected.
            String text = filters.get(position).name;

            // check if this filter was already set
            for (SearchFilter filter : selectedFilters) {
                // Matching is by name only; if several selected filters share a name, the last one
                // wins.
                if (filter.name.equals(filters.get(position).name)) {
                    // construct description for this filter, it is already set
                    StringBuilder builder = new StringBuilder();
                    builder.append(filters.get(position).name).append(": ");
                    for (KeyValuePair value : filter.allowedValues) {
                        builder.append(value.key).append(", ");
                    }
                    // The two deletes remove the trailing ", ". For example, keys A and B give
                    // "Size: A, B, ", which becomes "Size: A, B". With no allowed values, "Size: "
                    // becomes "Size", which equals the name, so the row is shown as not selected.
                    builder.deleteCharAt(builder.length() - 1);
                    builder.deleteCharAt(builder.length() - 1);
                    text = builder.toString();
                }
            }

            if (text.equals(filters.get(position).name))
                holder.bind(text, false);
            else
                holder.bind(text, true);
        }
    }

    /**
     * Gets the total item count
     * @return
     */
    @Override
    public int getItemCount()
    {
        // One extra row is added for the apply button, so an empty filter list still shows the
        // button.
        return filters.size() + 1;
    }

    /**
     * Sets the filters for the adapter
     * @param filters new filters
     */
    public void setFilters(ArrayList<SearchFilter> filters)
    {
        // A null list becomes an empty one, so getItemViewType and getItemCount never see null.
        this.filters = filters == null ? new ArrayList<SearchFilter>() : filters;
        notifyDataSetChanged();
    }

    /**
     * Sets the selected filters
     * @param selectedFilters
     */
    public void setSelectedFilters(ArrayList<SearchFilter> selectedFilters)
    {
        this.selectedFilters = selectedFilters == null ? new ArrayList<SearchFilter>() : selectedFilters;
        notifyDataSetChanged();
    }

    /**
     * Gets the original search filters
     * @return
     */
    public ArrayList<SearchFilter> getFilters()
    {
        return filters;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView titleView;

        /**
         * A value of zero means the dimension has not been loaded yet; bind reads it from
         * resources on first use and keeps it.
         */
        private int verticalPadding = 0;
        private int iconPadding = 0;

        public FilterViewHolder(View itemView, int type)
        {
            super(itemView);
            com.norbsoft.typefacehelper.TypefaceHelper.typeface(itemView);
            // The button row leaves titleView null, so bind does nothing for it.
            if (type == TYPE_APPLY_BUTTON) {
                CircularProgressButton button = itemView.findViewById(R.id.circular_button_green);
                button.setText(itemView.getContext().getString(R.string.action_apply_filter));
                button.invalidate();
                button.setOnClickListener(this);
            } else {
                titleView = itemView.findViewById(R.id.section_item_text);
                itemView.findViewById(R.id.selection_item_right_arrow).setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
            }
        }

        public void bind(String title, boolean isSelected)
        {
            if (titleView != null) {
                if (verticalPadding == 0)
                    verticalPadding = (int) itemView.getContext().getResources().getDimension(R.dimen.message_view_padding_vertical);

                if (iconPadding == 0)
                    iconPadding = (int) itemView.getContext().getResources().getDimension(R.dimen.icon_padding_large);

                if (titleView != null) {
                    ImageView arrow = itemView.findViewById(R.id.selection_item_right_arrow);
                    if (isSelected) {
                        // selected filter
                        titleView.setTextColor(itemView.getResources().getColor(R.color.black));
                        arrow.setImageResource(R.drawable.ic_red_delete);
                        arrow.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
                        // Only selected rows give the arrow a click handler, which sends the
                        // onClick branch that removes the filter.
                        arrow.setOnClickListener(this);
                        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                        com.norbsoft.typefacehelper.TypefaceHelper.typeface(titleView);
                    } else {
                        // unselected filter
                        titleView.setTextColor(itemView.getResources().getColor(R.color.blackLight));
                        arrow.setImageResource(R.drawable.ic_arrow_right);
                        arrow.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                        titleView.setTypeface(titleView.getTypeface(), Typeface.NORMAL);
                        com.norbsoft.typefacehelper.TypefaceHelper.typeface(titleView);
                    }

                    titleView.setText(title);
                }
            }
        }

        @Override
        public void onClick(View view)
        {
            // The filter is looked up by the holder's current adapter position, so it follows the
            // row even after the list has changed.
            if (view == itemView.findViewById(R.id.selection_item_right_arrow)) {
                // delete the filter
                filterListener.onFilterRemoved(filters.get(getAdapterPosition()));
            } else if (view == itemView) {
                // click in the area of the filter
                filterListener.onFilterAdded(filters.get(getAdapterPosition()));
                // After this, the row no longer reports taps on itself, because the constructor is
                // the only place that sets this listener.
                itemView.setOnClickListener(null);
            } else if (view instanceof Button) {
                // click on the apply filters button
                filterListener.onClearAll();
            }
        }
    }
}
