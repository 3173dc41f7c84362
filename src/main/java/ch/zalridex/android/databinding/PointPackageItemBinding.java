/*
 * Binds a Promotion into the point_package_item layout: its description as points text, a price
 * line, a best-price badge and a price label, with the LinearLayout field root hidden for custom
 * packages. setItem or setVariable(11, ...) stores the promotion and sets dirty bit 0x1, and
 * invalidateAll sets 0x2. After requestRebind, executeBindings takes and clears the bits under the
 * object's lock and, when either is set, recomputes all texts and visibilities from the promotion.
 * The arrow is looked up by id only and left to callers.
 */
package ch.zalridex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.R;
import ch.zalridex.android.util.FormatUtils;

public class PointPackageItemBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Only the arrow is looked up by id, at slot 6; slots 0 to 5 are the views whose tags the
        // constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ch.zalridex.android.R.id.point_package_arrow, 6);
    }

    // views
    public final android.widget.ImageView arrow;
    private final android.widget.LinearLayout root;
    public final android.widget.FrameLayout container;
    public final android.widget.TextView priceLabel;

    // variables
    private ch.zalridex.android.payment2.Promotion item;

    /**
     * Starts at -1 so a pass is pending from the start; 0x1 means the item was set and 0x2 means
     * full invalidation.
     */
    private long mDirtyFlags = -1L;

    public PointPackageItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots, 0 to 6. The field root is the LinearLayout at slot 3, not the container at
        // slot 0, and it is the view that custom packages hide.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.root = (android.widget.LinearLayout) bindings[3];
        this.root.setTag(null);
        this.arrow = (android.widget.ImageView) bindings[6];
        this.priceLabel = (android.widget.TextView) bindings[4];
        this.priceLabel.setTag(null);
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.badge = (android.widget.TextView) bindings[5];
        this.badge.setTag(null);
        this.points = (android.widget.TextView) bindings[1];
        this.points.setTag(null);
        this.priceText = (android.widget.TextView) bindings[2];
        this.priceText.setTag(null);
        setRootTag(root);
        // Sets bit 0x2, so the first pass binds every view even while item is still null.
        invalidateAll();
    }

    public final android.widget.TextView badge;
    public final android.widget.TextView points;
    public final android.widget.TextView priceText;

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Bit 0x1 marks the item as changed, and executeBindings() rereads all of its fields on the next pass.
     */
    public void setItem(ch.zalridex.android.payment2.Promotion Item) {
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 11 is the variable id that setVariable also dispatches on; both must stay in step.
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public ch.zalridex.android.payment2.Promotion getItem() {
        return item;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        ch.zalridex.android.payment2.Promotion item = this.item;
        boolean ItemShowBestPrice = false;
        int ItemShowBestPriceBadgeINVISIBLEGONE = 0;
        java.lang.String ItemDescription = null;
        boolean ItemPoints2 = false;
        int ItemPoints2INVISIBLEGONE = 0;
        double ItemFreeItem3 = 0;
        int ItemFreeItem3P0DoubleVISIBLEINVISIBLE = 0;
        double ItemPriceDouble4 = 0;
        java.lang.String priceTextB = null;

        // A null item leaves every value at its default: false flags, a null description and price
        // 0. The badge and price label then get 4 (View.INVISIBLE), root stays visible, and
        // priceText still shows the for_append text followed by the formatted zero price.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                // read Item.bestPrice
                ItemShowBestPrice = item.bestPrice;
                // read Item.description
                ItemDescription = item.description;
                // read Item.custom
                ItemPoints2 = item.custom;
                // read Item.freeItem
                ItemFreeItem3 = item.freeItem;
                // read Item.price
                ItemPriceDouble4 = item.price;
            }
            dirtyFlags |= ItemShowBestPrice ? 0x80L : 0x40L;
            // Example: custom true later hides root with 8 (View.GONE), taking it out of the
            // layout; false keeps it at 0 (View.VISIBLE).
            dirtyFlags |= ItemPoints2 ? 0x8L : 0x4L;
            // read Item.bestPrice ? View.VISIBLE : View.INVISIBLE
            ItemShowBestPriceBadgeINVISIBLEGONE = ItemShowBestPrice ? 0 : 4;
            // Example: freeItem 1.0 shows the price label with 0; 0 or any negative value gives 4,
            // which hides it but keeps its space in the layout.
            dirtyFlags |= ItemFreeItem3 > 0 ? 0x20L : 0x10L;
            // read Item.custom ? View.GONE : View.VISIBLE
            ItemPoints2INVISIBLEGONE = ItemPoints2 ? 8 : 0;
            // read Item.freeItem > 0 ? View.VISIBLE : View.INVISIBLE
            ItemFreeItem3P0DoubleVISIBLEINVISIBLE = ItemFreeItem3 > 0 ? 0 : 4;
            // read FormatUtils.formatPriceWithCurrency(Item.price, priceText.getResources().getString(R.string.currency_symbol))
            String priceTextA = FormatUtils.formatPriceWithCurrency(ItemPriceDouble4, priceText.getResources().getString(R.string.currency_symbol));
            // priceText.getResources().getString(R.string.for_append) + " " + formatted price
            priceTextB = priceText.getResources().getString(R.string.for_append) + " " + priceTextA;
        }

        // Example: price 9.9 gives priceText the for_append text, a space, and
        // formatPriceWithCurrency's result for 9.9 with the currency_symbol string.
        if ((dirtyFlags & 0x3L) != 0) {
            this.root.setVisibility(ItemPoints2INVISIBLEGONE);
            this.priceLabel.setVisibility(ItemFreeItem3P0DoubleVISIBLEINVISIBLE);
            this.badge.setVisibility(ItemShowBestPriceBadgeINVISIBLEGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.points, ItemDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, priceTextB);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Only variable id 11 is accepted; other ids return false and the value is ignored.
            case 11:
                setItem((ch.zalridex.android.payment2.Promotion) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static PointPackageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PointPackageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (PointPackageItemBinding)android.databinding.DataBindingUtil.inflate(inflater, ch.zalridex.android.R.layout.point_package_item, root, attachToRoot, bindingComponent);
    }
    public static PointPackageItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PointPackageItemBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then bind checks the root tag before
        // building the binding.
        return bind(inflater.inflate(ch.zalridex.android.R.layout.point_package_item, null, false), bindingComponent);
    }
    public static PointPackageItemBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PointPackageItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException when the view's tag isn't layout/point_package_item_0, which
        // includes a null tag.
        if (!"layout/point_package_item_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PointPackageItemBinding(bindingComponent, view);
    }
}
