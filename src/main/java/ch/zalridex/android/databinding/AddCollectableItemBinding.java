/*
 * Binds the add-collectable-item screen layout: the constructor looks up its 24 views once into
 * final fields, and the only bound value is the disclaimer text, filled from an HTML string
 * resource. invalidateAll sets the single dirty bit and schedules a rebind, and executeBindings
 * takes and clears the flags under the object lock before touching views. The layout has no
 * variable, so setVariable and onFieldChange reject every id. inflate creates the view tree and
 * hands it to bind, which checks the root tag before calling the constructor.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

public class AddCollectableItemBinding extends ViewDataBinding
{
    /**
     * Null because the layout includes no other binding layouts, so mapBindings has no includes to
     * resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array mapBindings returns; slots 0 to 2 are absent
     * because those views are found by their binding tags rather than by id.
     */
    private static final SparseIntArray sViewsWithIds;
    public final EditText amount;
    public final LinearLayout amountItem;
    public final CircularProgressButton addItemButton;
    public final LinearLayout additionalOptions;
    public final TextView additionalOptionsText;
    public final LinearLayout commonOptionsContainer;
    public final LinearLayout collectableContainer;
    public final LinearLayout itemDetailsContainer;
    public final ScrollView mainView;
    public final ScrollView offerDataContainer;
    public final CircularProgressButton postButton;
    public final EditText searchField;
    public final LinearLayout selectedItems;
    public final TextView title;
    public final TextView disclaimer;
    public final RecyclerView list;
    public final FrameLayout messageContainer;
    public final ProgressBar progressBar;
    public final EditText price;
    public final LinearLayout priceItem;
    public final LinearLayout root;
    public final Toolbar toolbar;
    public final ImageButton checkmarkButton;
    private final FrameLayout frame;
    /**
     * Each bit marks a binding expression that must run again; bit 1 covers the disclaimer. The
     * all-ones start value is replaced by invalidateAll before the constructor returns.
     */
    private long mDirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ch.zalridex.android.R.id.toolbar, 3);
        sViewsWithIds.put(ch.zalridex.android.R.id.toolbar_checkmark_button, 4);
        sViewsWithIds.put(ch.zalridex.android.R.id.post_custom_article_toolbar_progress, 5);
        sViewsWithIds.put(ch.zalridex.android.R.id.message_view_container, 6);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_offer_data_container, 7);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_main_view, 8);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_title, 9);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_container, 10);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_search_field, 11);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_selected_items, 12);
        sViewsWithIds.put(ch.zalridex.android.R.id.list, 13);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_item_details_container, 14);
        sViewsWithIds.put(ch.zalridex.android.R.id.price_item, 15);
        sViewsWithIds.put(ch.zalridex.android.R.id.price, 16);
        sViewsWithIds.put(ch.zalridex.android.R.id.amount_item, 17);
        sViewsWithIds.put(ch.zalridex.android.R.id.amount, 18);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_add_item_button, 19);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_common_options_container, 20);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_additional_options, 21);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_additional_options_text, 22);
        sViewsWithIds.put(ch.zalridex.android.R.id.collectable_post_button, 23);
    }

    public AddCollectableItemBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        // 24 must be larger than the highest slot used below, 23, or an index would fall outside
        // the array.
        Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        this.amount = (EditText)bindings[18];
        this.amountItem = (LinearLayout)bindings[17];
        this.addItemButton = (CircularProgressButton)bindings[19];
        this.additionalOptions = (LinearLayout)bindings[21];
        this.additionalOptionsText = (TextView)bindings[22];
        this.commonOptionsContainer = (LinearLayout)bindings[20];
        this.collectableContainer = (LinearLayout)bindings[10];
        this.itemDetailsContainer = (LinearLayout)bindings[14];
        this.mainView = (ScrollView)bindings[8];
        this.offerDataContainer = (ScrollView)bindings[7];
        this.postButton = (CircularProgressButton)bindings[23];
        this.searchField = (EditText)bindings[11];
        this.selectedItems = (LinearLayout)bindings[12];
        this.title = (TextView)bindings[9];
        this.disclaimer = (TextView)bindings[2];
        // Clears the binding tag the layout processor put on views with bound expressions, so the
        // tag is free once mapping is done.
        this.disclaimer.setTag(null);
        this.list = (RecyclerView)bindings[13];
        this.frame = (FrameLayout)bindings[1];
        this.frame.setTag(null);
        this.messageContainer = (FrameLayout)bindings[6];
        this.progressBar = (ProgressBar)bindings[5];
        this.price = (EditText)bindings[16];
        this.priceItem = (LinearLayout)bindings[15];
        this.root = (LinearLayout)bindings[0];
        this.root.setTag(null);
        this.toolbar = (Toolbar)bindings[3];
        this.checkmarkButton = (ImageButton)bindings[4];
        // Uses the View parameter, not the root field it shadows; this records the binding on the
        // root view so it can later be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll()
    {
        synchronized(this)
        {
            // Assigns rather than ORs because 1 is the only bit this binding uses.
            this.mDirtyFlags = 1L;
        }
        // Asks the base class to schedule executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized(this)
        {
            boolean result = this.mDirtyFlags != 0L;

            return result;
        }
    }

    @Override
    protected void executeBindings()
    {
        long dirtyFlags = 0L;
        synchronized(this)
        {
            // Snapshot and reset share the lock used by invalidateAll, so a request arriving
            // during a pass sets the flag again and leads to another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        if ((dirtyFlags & 1L) != 0L) {
            // Html.fromHtml turns the markup in the resource into styled text; the resource is
            // read from the view's own Resources on each pass.
            TextViewBindingAdapter.setText(this.disclaimer, Html.fromHtml(this.disclaimer.getResources().getString(ch.zalridex.android.R.string.post_article_disclaimer)));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        // No variables exist in this layout, so false tells the caller the id was not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        return false;
    }

    public static AddCollectableItemBinding inflate(LayoutInflater inflater)
    {
        // Falls back to the default component DataBindingUtil holds, which is null when none was
        // set.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static AddCollectableItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent)
    {
        // Inflates with no parent and without attaching, so the root's layout parameters are not
        // resolved against a container; the caller must add getRoot() to its own parent.
        return bind(inflater.inflate(ch.zalridex.android.R.layout.activity_add_collectable_item, null, false), bindingComponent);
    }

    public static AddCollectableItemBinding bind(View view, DataBindingComponent bindingComponent)
    {
        // The tag marks a root inflated from this layout; any other view, or a root already bound
        // because the constructor clears that tag, fails here with a RuntimeException.
        if (!"layout/activity_add_collectable_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AddCollectableItemBinding(bindingComponent, view);
    }
}
