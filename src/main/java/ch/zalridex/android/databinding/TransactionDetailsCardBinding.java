/*
 * Binds one Order onto a card of six text views: a points line, an HTML description and four
 * dates, with the text of R.string.open shown for each missing date. setItem(Order) stores the
 * item and sets bit 1, and invalidateAll() sets bit 2. executeBindings() acts when either bit is
 * set: it picks a branch bit for each field depending on whether it is null, and it formats only
 * the fields that are present. bind(View) accepts a root only if its tag names this layout.
 */
package ch.zalridex.android.databinding;

import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model.trade.Order;
import ch.zalridex.android.util.FormatUtils;

public class TransactionDetailsCardBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No view is looked up by id; mapBindings finds every view through its binding tag.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final LinearLayout rootLayout;
    private final TextView pointsText;
    private final TextView descriptionText;
    private final TextView startText;
    private final TextView endText;
    private final TextView fromText;
    private final TextView toText;
    /**
     * -1 keeps hasPendingBindings() true until the constructor's invalidateAll sets bit 2.
     */
    private long dirtyFlags = -1;
    /**
     * Read only inside executeBindings, so a new item reaches the views on the next binding pass.
     */
    private Order item;

    public TransactionDetailsCardBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root layout at 0 and the six text views at 1 to 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.pointsText = (TextView) bindings[1];
        this.pointsText.setTag(null);
        this.descriptionText = (TextView) bindings[2];
        this.descriptionText.setTag(null);
        this.startText = (TextView) bindings[3];
        this.startText.setTag(null);
        this.endText = (TextView) bindings[4];
        this.endText.setTag(null);
        this.fromText = (TextView) bindings[5];
        this.fromText.setTag(null);
        this.toText = (TextView) bindings[6];
        this.toText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets bit 2, so the first pass fills every view even before an item is set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since bit 2 alone already enters every mask tested in
            // executeBindings.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Bit 1 enters mask 3, which rebuilds every text on the next pass.
     */
    public void setItem(Order item) {
        this.item = item;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // Id 17 matches the case in setVariable.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    // Each dirty bit marks a changed variable or a branch of a binding expression that still has to be evaluated.
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Taking and clearing the bits in one locked step keeps bits set during this pass for
            // the next one.
            this.dirtyFlags = 0;
        }
        String description = null;
        Order item = this.item;
        String orderDateText = null;
        String sentDateText = null;
        String endDate = null;
        String pointsValue;
        boolean descriptionEmpty;
        boolean sentDateNotEmpty;
        boolean receptionDateNotEmpty;
        boolean orderDateNotEmpty;
        boolean endDateNotEmpty;
        String receptionDate;
        String sentDate;
        String orderDate;
        if ((dirtyFlags & 3) != 0) {
            double price;
            if (item != null) {
                description = item.description;
                orderDate = item.orderDate;
                receptionDate = item.receptionDate;
                sentDate = item.sentDate;
                price = item.price;
                endDate = item.endDate;
            } else {
                // A null item yields price 0, so the points line still reads as 0 followed by the
                // points label.
                price = 0;
                sentDate = null;
                orderDate = null;
                endDate = null;
                description = null;
                receptionDate = null;
            }
            // Only null counts as missing here; an empty description string still takes bit 16 and
            // goes through Html.fromHtml.
            descriptionEmpty = description == null;
            orderDateNotEmpty = orderDate != null;
            receptionDateNotEmpty = receptionDate != null;
            sentDateNotEmpty = sentDate != null;
            String approximatePrice = FormatUtils.formatDecimal(price);
            endDateNotEmpty = endDate != null;
            if ((dirtyFlags & 3) != 0) {
                // Each field gets one branch bit: 16 or 32 for the description, 512 or 256 for the
                // order date, 128 or 64 for reception, 8 or 4 for sent, 2048 or 1024 for end.
                if (descriptionEmpty) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (orderDateNotEmpty) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (receptionDateNotEmpty) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (sentDateNotEmpty) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            if ((dirtyFlags & 3) != 0) {
                if (endDateNotEmpty) {
                    dirtyFlags |= 2048;
                } else {
                    dirtyFlags |= 1024;
                }
            }
            String price2 = new StringBuilder().append(approximatePrice).append(' ').toString();
            // For a price that formats as 12.5, this builds "12.5 " followed by the points string.
            pointsValue = new StringBuilder().append(price2).append(this.pointsText.getResources().getString(R.string.points)).toString();
        } else {
            orderDate = null;
            receptionDate = null;
            endDateNotEmpty = false;
            orderDateNotEmpty = false;
            receptionDateNotEmpty = false;
            sentDateNotEmpty = false;
            descriptionEmpty = false;
            pointsValue = null;
            sentDate = null;
        }
        // Each present-value bit guards its formatDate or fromHtml call, so neither is ever called
        // on a null value.
        if ((dirtyFlags & 512) != 0) {
            orderDateText = FormatUtils.formatDate(orderDate);
        }
        Spanned descriptionSpanned = (dirtyFlags & 16) != 0 ? Html.fromHtml(description) : null;
        if ((dirtyFlags & 8) != 0) {
            sentDateText = FormatUtils.formatDate(sentDate);
        }
        String receptionDateText = (dirtyFlags & 128) != 0 ? FormatUtils.formatDate(receptionDate) : null;
        String endDateText = (dirtyFlags & 2048) != 0 ? FormatUtils.formatDate(endDate) : null;
        String sentDateValue;
        String orderDateValue;
        if ((dirtyFlags & 3) != 0) {
            // A null date is replaced by the R.string.open text. For example, an order with no
            // sent date shows that text in endText.
            sentDateValue = sentDateNotEmpty ? sentDateText : this.endText.getResources().getString(R.string.open);
            if (descriptionEmpty) {
                descriptionSpanned = null;
            }
            // Missing reception and end dates take the same open text, read through their own
            // views' resources.
            if (!receptionDateNotEmpty) {
                receptionDateText = this.fromText.getResources().getString(R.string.open);
            }
            orderDateValue = orderDateNotEmpty ? orderDateText : this.startText.getResources().getString(R.string.open);
            if (!endDateNotEmpty) {
                endDateText = this.toText.getResources().getString(R.string.open);
            }
        } else {
            endDateText = null;
            receptionDateText = null;
            descriptionSpanned = null;
            orderDateValue = null;
            sentDateValue = null;
        }
        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pointsText, pointsValue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionText, descriptionSpanned);
            // The dates go to views as follows: order date to startText, sent date to endText,
            // reception date to fromText, end date to toText.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.startText, orderDateValue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.endText, sentDateValue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fromText, receptionDateText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.toText, endDateText);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 17 is the same id that setItem passes to notifyPropertyChanged; other ids return
        // false.
        switch (variableId) {
            case 17:
                setItem((Order) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static TransactionDetailsCardBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static TransactionDetailsCardBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; any other tag, including null, throws a
        // RuntimeException.
        if ("layout/transaction_details_card_view_0".equals(view.getTag())) {
            return new TransactionDetailsCardBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
