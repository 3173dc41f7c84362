/*
 * Setters store a value, set its dirty bit and request a rebind, and executeBindings later takes
 * and clears the flags under the lock and rewrites only the TextViews whose inputs changed. The
 * constructor maps the inflated tree into an array, casts its slots to the fields, and marks
 * everything dirty so the first pass fills every text. The static bind methods check the root's
 * layout tag before building the binding.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.zalridex.android.model3.Transaction;

/**
 * Binds one account statement row (layout konto_item): the Transaction's date, action and detail,
 * and the change and balance texts the adapter formats. Bits: 1 item, 2 balance, 4 change, 8 full
 * rebind.
 */
public class AccountItemBinding extends ViewDataBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout contentLayout;
    public final ProgressBar loadingView;
    public final TextView dateText;
    public final TextView actionText;
    public final TextView detailText;
    public final TextView changeText;
    public final TextView balanceText;
    private final LinearLayout root;
    private Transaction mItem;
    private String mBalance;
    private String mChange;
    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows it to the full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        // Slots 6 and 7 hold views looked up by id only; executeBindings never writes to them.
        sViewsWithIds.put(ch.zalridex.android.R.id.konto_item_content, 6);
        sViewsWithIds.put(ch.zalridex.android.R.id.konto_item_loading, 7);
    }

    public AccountItemBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        // 8 is the array size: slot 0 is the root, 1 to 5 the bound texts, and 6 and 7 the id-only
        // views.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.contentLayout = (LinearLayout)bindings[6];
        this.loadingView = (ProgressBar)bindings[7];
        this.dateText = (TextView)bindings[1];
        // The tag was only needed for mapBindings to find this view, so it is cleared once the
        // view is cast.
        this.dateText.setTag(null);
        this.actionText = (TextView)bindings[2];
        this.actionText.setTag(null);
        this.detailText = (TextView)bindings[3];
        this.detailText.setTag(null);
        this.changeText = (TextView)bindings[4];
        this.changeText.setTag(null);
        this.balanceText = (TextView)bindings[5];
        this.balanceText.setTag(null);
        this.root = (LinearLayout)bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll()
    {
        synchronized(this)
        {
            // Assigns rather than ORs, because 8 is part of every mask in executeBindings (9, 12
            // and 10), so one pass rewrites all five texts anyway.
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized(this)
        {
            return this.mDirtyFlags != 0L;
        }
    }

    public void setItem(Transaction item)
    {
        this.mItem = item;
        synchronized(this)
        {
            this.mDirtyFlags |= 1L;
        }
        // The property id follows setVariable's case numbers, not the dirty bit; setChange
        // notifies 3 while setting bit 4.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public Transaction getItem()
    {
        return this.mItem;
    }

    public void setBalance(String balance)
    {
        this.mBalance = balance;
        synchronized(this)
        {
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setChange(String change)
    {
        this.mChange = change;
        synchronized(this)
        {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings()
    {
        long dirtyFlags;
        synchronized(this)
        {
            // Reading and zeroing under the same lock the setters use means a value set during a
            // pass raises its bit again for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Transaction item = this.mItem;
        String date = null;
        String action = null;
        String detail = null;
        // 9 is the item bit plus full rebind. A null item leaves date, action and detail null, so
        // setItem(null) clears the three texts instead of keeping the old ones.
        if ((dirtyFlags & 9L) != 0L && item != null)
        {
            date = item.date;
            action = item.action;
            detail = item.detail;
        }
        if ((dirtyFlags & 9L) != 0L)
        {
            TextViewBindingAdapter.setText(this.dateText, date);
            TextViewBindingAdapter.setText(this.actionText, action);
            TextViewBindingAdapter.setText(this.detailText, detail);
        }
        // 12 is the change bit plus full rebind; for example setBalance alone leaves the flags at
        // 2, so this block is skipped and only the balance text is rewritten.
        if ((dirtyFlags & 12L) != 0L)
        {
            TextViewBindingAdapter.setText(this.changeText, this.mChange);
        }
        if ((dirtyFlags & 10L) != 0L)
        {
            TextViewBindingAdapter.setText(this.balanceText, this.mBalance);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        // Any other id returns false, telling the caller this layout has no such variable; a value
        // of the wrong type throws ClassCastException on the cast.
        switch (variableId)
        {
            case 1:
                setItem((Transaction) variable);
                return true;
            case 2:
                setBalance((String) variable);
                return true;
            case 3:
                setChange((String) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    public static AccountItemBinding bind(View view)
    {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AccountItemBinding bind(View view, DataBindingComponent bindingComponent)
    {
        // A view without that exact tag, including one with no tag, fails here before any binding
        // is built.
        if (!"layout/konto_item_0".equals(view.getTag()))
        {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AccountItemBinding(bindingComponent, view);
    }
}
