/*
 * Binds one selected collectable entry to a five-view layout: a name string and an ArticleItem
 * fill three text views, while the delete button is only exposed for callers to wire up. Setters
 * set a dirty bit under the object lock and ask the base class for a rebind. executeBindings then
 * takes and clears those bits and refreshes only the texts whose inputs changed. bind rejects
 * views tagged for any other layout.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.ArticleItem;
import ch.zalridex.android.util.FormatUtils;

public class CollectableSelectedItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIndexes = new SparseIntArray();
    static {
        // The delete button is the only view found by its id and lands in slot 4 of the five-slot
        // array from mapBindings; slots 0 to 3 hold the root and the three expression-bound text
        // views.
        viewIndexes.put(ch.zalridex.android.R.id.delete_button, 4);
    }
    // views
    public final ImageView deleteButton;
    public final TextView countText;
    public final TextView nameText;
    public final TextView pointsText;
    private final LinearLayout root;
    // variables
    private String name;
    private ArticleItem item;
    // dirty flags: 0x1 name, 0x2 item, 0x4 everything
    private long dirtyFlags = -1L;

    public CollectableSelectedItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includes, viewIndexes);
        this.deleteButton = (ImageView) bindings[4];
        this.countText = (TextView) bindings[2];
        this.countText.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.pointsText = (TextView) bindings[3];
        this.pointsText.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR is enough, because bit 0x4 is in both masks tested in
            // executeBindings (0x6 and 0x5) and so refreshes every text.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }
    public void setName(String Name) {
        this.name = Name;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Bits are only ORed in, so several setter calls before the next pass collapse into one
        // executeBindings that reads the latest values.
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public void setItem(ArticleItem Item) {
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public ArticleItem getItem() {
        return item;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and zeroing the flags together means a setter that runs after this point sets
            // a fresh bit and gets its own pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Field Variable Declarations
        int itemCount = 0;
        double itemPrice = 0.0;
        String nameData = this.name;
        ArticleItem itemData = this.item;
        // View Field Variable Declaration
        String itemCountCountText = null;
        String itemPricePoints = null;

        // item changed
        if ((0x6L & dirtyFlags) != 0) {
            if (itemData != null) {
                itemCount = itemData.count;
                itemPrice = itemData.price;
            }
            // Item.Count + @string.char_x
            itemCountCountText = itemCount + countText.getResources().getString(R.string.char_x);
            // FormatUtils.formatDecimal(Item.Price) + " " + @string.points
            itemPricePoints = FormatUtils.formatDecimal(itemPrice) + " ";
            // Example: count 3 and price 12.5 give 3 followed by the char_x string, and
            // formatDecimal(12.5), a space, then the points string; a null item falls back to
            // count 0 and price 0.0.
            itemPricePoints = itemPricePoints + pointsText.getResources().getString(R.string.points);
        }
        // Field Variable Assignments
        if ((0x6L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(countText, itemCountCountText);
            TextViewBindingAdapter.setText(pointsText, itemPricePoints);
        }
        // The name text depends only on bits 0x1 and 0x4, so a setItem call alone leaves it as it
        // is.
        if ((0x5L & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(nameText, nameData);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 16:
                setName((String) variable);
                return true;
            case 1:
                setItem((ArticleItem) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so changing count or price inside an ArticleItem shows
        // nothing until setItem is called again or the binding is invalidated.
        return false;
    }

    public static CollectableSelectedItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static CollectableSelectedItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
    
        return bind(inflater.inflate(R.layout.collectable_selected_item, null, false), bindingComponent);
    }

    public static CollectableSelectedItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // check if the tag fits
        if (!"layout/collectable_selected_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    
        return new CollectableSelectedItemBinding(bindingComponent, view);
    }
}
