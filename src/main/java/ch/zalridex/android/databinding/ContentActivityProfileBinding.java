/*
 * Wraps the profile screen layout, whose only bound content is an included profile card with its
 * own binding; the five public views are left for callers to fill directly. Lifecycle calls are
 * forwarded to the card binding: invalidating this binding invalidates the card, pending work
 * includes the card's flags, and each rebind pass runs the card's bindings.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ch.zalridex.android.R;

public class ContentActivityProfileBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(7);
    private static final SparseIntArray viewIndexes = new SparseIntArray();
    static {
        // Slot 1, the card container, hosts the included card_profile_view layout, whose binding
        // object goes into slot 2 of the seven-slot array; that is why the constructor casts slot
        // 2 to CardProfileViewBinding.
        includes.setIncludes(1, 
            new String[] {"card_profile_view"},
            new int[] {2},
            new int[] {R.layout.card_profile_view});
        viewIndexes.put(R.id.profile_root, 3);
        viewIndexes.put(R.id.profile_trades_primary, 4);
        viewIndexes.put(R.id.profile_trades_secondary, 5);
        viewIndexes.put(R.id.profile_item_list_container, 6);
    }
    // views
    public final LinearLayout itemListContainer;
    public final ScrollView profileRoot;
    public final SwipeRefreshLayout refreshLayout;
    public final LinearLayout tradesPrimary;
    public final LinearLayout tradesSecondary;
    private final LinearLayout cardContainer;
    private final CardProfileViewBinding cardProfile;
    private long dirtyFlags = -1L;

    public ContentActivityProfileBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includes, viewIndexes);
        this.cardContainer = (LinearLayout) bindings[1];
        this.cardContainer.setTag(null);
        this.cardProfile = (CardProfileViewBinding) bindings[2];
        setContainedBinding(cardProfile);
        this.itemListContainer = (LinearLayout) bindings[6];
        this.profileRoot = (ScrollView) bindings[3];
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.tradesPrimary = (LinearLayout) bindings[4];
        this.tradesSecondary = (LinearLayout) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // The layout has no variables, so 0x2 is the only flag; the card is invalidated as well so
        // that a full refresh also reaches its views.
        cardProfile.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work is reported when either this binding or the card still has dirty flags.
        if (cardProfile.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // With no variables of its own, a pass here only clears the flags and runs the card's
        // bindings.
        executeBindingsOn(cardProfile);
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static ContentActivityProfileBinding bind(View view, DataBindingComponent bindingComponent) {
        // check if the tag fits
        if (!"layout/content_activity_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    
        return new ContentActivityProfileBinding(bindingComponent, view);
    }
}
