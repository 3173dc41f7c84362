package ch.zalridex.android.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.databinding.CategoryItemBinding;
import ch.zalridex.android.listing.Listing;

import java.util.List;

/**
 * Each Listing forms a header followed by its children as items. Taps report the Listing and
 * whether it was a header.
 */
public class CategoryAdapter extends com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter implements View.OnClickListener
{

    private List<Listing> categories;
    private final OnCategoryClickListener listener;
    private String sectionPrefix = null;

    /**
     * Class constructor
     */
    public CategoryAdapter(List<Listing> categories, OnCategoryClickListener listener)
    {

        // The caller's list is kept, not copied, so clear() empties the caller's list.
        this.categories = categories;
        this.listener = listener;
    }

    public void setSectionPrefix(String sectionPrefix)
    {

        this.sectionPrefix = sectionPrefix;
    }

    /**
     * Returns the totals sections in the list
     *
     * @return total sections
     */
    @Override
    protected int getSectionCount()
    {

        // Returns one per category, or 0 when the list is null.
        return categories == null ? 0 : categories.size();
    }

    /**
     * Gets the number of items in a section
     *
     * @param section section to be taken
     * @return items in the section
     */
    @Override
    protected int getItemCountForSection(int section)
    {

        // Returns 0 for a section without children. It also returns 0 for an active section,
        // unless that section is the only category. For example, an active category with 5
        // children gives 0 among 3 categories but 5 when alone.
        return categories == null ? 0 :
               categories.get(section).children == null ? 0 :
                 categories.get(section).active && categories.size() != 1 ? 0 : categories.get(section).children.size();
    }

    @Override
    protected boolean hasFooterInSection(int section)
    {

        return false;
    }

    /**
     * Creates a view holder for the specific section
     *
     * @param parent   top level parent view
     * @param itemType view type
     * @return the view holder created
     */
    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int itemType)
    {

        return createSectionViewHolder(parent, itemType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int itemType)
    {

        return createEmptyViewHolder(parent, itemType);
    }

    /**
     * Binds the view holder of an empty section; nothing is bound here.
     *
     * @param holder        the view holder of the current empty section
     * @param sectionIndex  current section index
     */
    protected void bindEmptyViewHolder(EmptyViewHolder holder, int sectionIndex)
    {

    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int sectionIndex)
    {

        bindEmptyViewHolder((EmptyViewHolder) holder, sectionIndex);
    }

    /**
     * Performs the actual binding for section view holders
     *
     * @param holder       the view holder that will be binded own data
     * @param sectionIndex current section index
     */
    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionIndex)
    {

        bindSectionViewHolder((SectionViewHolder) holder, sectionIndex);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex)
    {

        bindItemViewHolder((CategoryItemViewHolder) holder, sectionIndex, itemIndex);
    }

    /**
     * Creates a view holder for items in the section (not including signature views)
     *
     * @param parent   top level parent view
     * @param itemType view type
     * @return the view holder created
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType)
    {

        return createItemViewHolder(parent, itemType);
    }

    protected EmptyViewHolder createEmptyViewHolder(ViewGroup parent, int viewType)
    {

        return null;
    }

    protected SectionViewHolder createSectionViewHolder(ViewGroup parent, int itemType)
    {

        // Return back the view holder implementation of a section view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new SectionViewHolder(view);
    }

    protected CategoryItemViewHolder createItemViewHolder(ViewGroup parent, int itemType)
    {

        // Return back the view holder implementation of a section item view holder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryItemViewHolder(view);
    }

    protected void bindSectionViewHolder(SectionViewHolder holder, int sectionIndex)
    {

        // Performs the actual binding of the data to the view holder
        holder.itemView.setOnClickListener(null);
        // onClick reads these two tags back, and TRUE marks a header.
        holder.itemView.setTag(R.id.holderItem, categories.get(sectionIndex));
        holder.itemView.setTag(R.id.holderType, Boolean.TRUE);

        // The listener was cleared above, so a recycled header stays untappable unless a rule here
        // sets it again. This rule applies to headers with no children, or active headers among
        // several categories.
        if (categories.get(sectionIndex).children == null ||
              categories.get(sectionIndex).active && categories.size() != 1)
            holder.itemView.setOnClickListener(this);
        // A prefix makes every header tappable.
        if (sectionPrefix != null) {
            holder.itemView.setOnClickListener(this);
            holder.bind(sectionPrefix + " " + categories.get(sectionIndex).name, false, false);
        }
        // With more than one category, this replaces the prefixed title just bound. The prefix
        // text therefore remains only for a single category, and that header is drawn toggled only
        // when no prefix is set.
        if (categories.size() > 1) {
            holder.bind(categories.get(sectionIndex).name, false, categories.get(sectionIndex).active);
        } else {
            if (sectionPrefix == null)
                holder.bind(categories.get(sectionIndex).name, true, false);
        }
    }

    protected void bindItemViewHolder(CategoryItemViewHolder holder, int sectionIndex, int itemIndex)
    {

        // Items exist only for sections with non-null children, because getItemCountForSection(int) returns 0
        // otherwise.
        Listing child = categories.get(sectionIndex).children.get(itemIndex);
        // Performs the actual binding of the data to the view holder
        holder.itemView.setTag(R.id.holderItem, child);
        holder.itemView.setTag(R.id.holderType, Boolean.FALSE);
        holder.itemView.setOnClickListener(this);
        holder.getBinding().setCategory(child);
        holder.getBinding().executePendingBindings();
    }

    @Override
    public void onClick(View view)
    {

        // Both tags are set in the bind methods, and the Boolean unboxes into isHeader.
        listener.onCategoryClick((Listing) view.getTag(R.id.holderItem), (Boolean) view.getTag(R.id.holderType));
    }

    public void setCategories(List<Listing> categories)
    {

        // Only the reference is swapped; no change is notified here.
        this.categories = categories;
    }

    public void clear()
    {

        categories.clear();
    }

    public interface OnCategoryClickListener
    {

        void onCategoryClick(Listing child, boolean isHeader);
    }

    protected class EmptyViewHolder extends RecyclerView.ViewHolder
    {

        protected EmptyViewHolder()
        {

            super(null);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder
    {

        private final TextView titleView;

        public SectionViewHolder(View itemView)
        {

            super(itemView);
            com.norbsoft.typefacehelper.TypefaceHelper.typeface(itemView);
            titleView = itemView.findViewById(R.id.section_item_text);
        }

        public void bind(String title, boolean toggled, boolean active)
        {

            // Without a title view nothing changes, background included.
            if (titleView != null) {
                if (toggled) {
                    itemView.setBackgroundColor(itemView.getResources().getColor(R.color.lightGray));
                } else {
                    itemView.setBackgroundColor(itemView.getResources().getColor(R.color.white));
                }

                if (active) {
                    itemView.findViewById(R.id.selection_item_right_arrow).setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the arrow's space, so titles line up whether or not a
                    // section is active.
                    itemView.findViewById(R.id.selection_item_right_arrow).setVisibility(View.INVISIBLE);
                }
                titleView.setText(title);
            }
        }
    }

    public class CategoryItemViewHolder extends RecyclerView.ViewHolder
    {

        private final CategoryItemBinding binding;

        public CategoryItemViewHolder(View itemView)
        {

            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
            com.norbsoft.typefacehelper.TypefaceHelper.typeface(itemView);
        }

        public CategoryItemBinding getBinding()
        {

            return binding;
        }
    }
}
