/*
 * Binds a PaymentMethod into the payment_method_item layout: a FrameLayout container, an icon
 * loaded from the method's image URL and a name label. setItem or setVariable(10, ...) stores the
 * method and sets dirty bit 0x1, and invalidateAll sets 0x2. executeBindings takes and clears the
 * bits under the object's lock and rewrites both views when either bit is set. The inflate
 * overloads build the view tree and hand it to a binding.
 */
package ch.zalridex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PaymentMethodItemBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = null;
    }

    // views
    private final android.widget.ImageView icon;
    public final android.widget.FrameLayout container;
    public final android.widget.TextView name;

    // variables
    private ch.zalridex.android.payment2.PaymentMethod item;

    /**
     * Starts at -1 so a pass is pending from the start; 0x1 means the item was set and 0x2 means
     * full invalidation.
     */
    private long mDirtyFlags = -1L;

    public PaymentMethodItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: 0 container, 1 icon, 2 name. sViewsWithIds is null, so no view is looked up
        // by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.container = (android.widget.FrameLayout) bindings[0];
        this.container.setTag(null);
        this.name = (android.widget.TextView) bindings[2];
        this.name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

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
     * Null is accepted: the next pass then gives loadImage a null URL and sets the name text to
     * null. The id 10 matches the case in setVariable.
     */
    public void setItem(ch.zalridex.android.payment2.PaymentMethod Item) {
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    public ch.zalridex.android.payment2.PaymentMethod getItem() {
        return item;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        ch.zalridex.android.payment2.PaymentMethod item = this.item;
        java.lang.String ItemImageUrl2 = null;
        java.lang.String ItemName1 = null;

        // Either bit 0x1 or 0x2 triggers the read; a null item leaves both values null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (item != null) {
                // read Item.imageUrl
                ItemImageUrl2 = item.imageUrl;
                // read Item.name
                ItemName1 = item.name;
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            ch.zalridex.android.util.DeviceInfo.loadImage(this.icon, ItemImageUrl2);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, ItemName1);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Only variable id 10 is accepted; other ids return false and the value is ignored.
            case 10:
                setItem((ch.zalridex.android.payment2.PaymentMethod) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static PaymentMethodItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PaymentMethodItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (PaymentMethodItemBinding)android.databinding.DataBindingUtil.inflate(inflater, ch.zalridex.android.R.layout.payment_method_item, root, attachToRoot, bindingComponent);
    }
    public static PaymentMethodItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static PaymentMethodItemBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then bind checks the root tag before
        // building the binding.
        return bind(inflater.inflate(ch.zalridex.android.R.layout.payment_method_item, null, false), bindingComponent);
    }
    public static PaymentMethodItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws a RuntimeException when the view's tag isn't layout/payment_method_item_0, which
        // includes a null tag.
        if (!"layout/payment_method_item_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new PaymentMethodItemBinding(bindingComponent, view);
    }
}
