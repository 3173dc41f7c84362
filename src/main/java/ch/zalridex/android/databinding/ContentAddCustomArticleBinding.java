/*
 * Binds a custom article form: an OfferRequest fills the title input, the price input and a
 * switch, and two disclaimer views get HTML-formatted text from a string resource. Every other
 * view, from the category row and image list to the turbo promotion blocks, the create and edit
 * sections and the action buttons, is found by id and exposed as a public field for the caller to
 * drive. setArticle marks the article bit and requests a rebind; executeBindings then copies the
 * article's values into the views, and only a full invalidation also rewrites the disclaimers. The
 * binding only writes into the inputs and reads nothing back.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.widget.fixed.EllipsizingTextView;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

public class ContentAddCustomArticleBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIndexes = new SparseIntArray();
    static {
        // Views listed here are found by id and fill slots 6 to 47; slots 0 to 5 hold the root
        // layout, title input, switch, price input and the two disclaimer texts, which mapBindings
        // finds through their binding tags instead.
        viewIndexes.put(ch.zalridex.android.R.id.message_view_container, 6);
        viewIndexes.put(ch.zalridex.android.R.id.scroll_container_custom_article, 7);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_category_layout, 8);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_category_text, 9);
        viewIndexes.put(ch.zalridex.android.R.id.item_right_arrow, 10);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_title_layout, 11);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_description_layout, 12);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_description_text, 13);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_optional_items, 14);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_pickup_layout, 15);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_image_recycler, 16);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_price_item, 17);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_small_turbo_container, 18);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_promote_small_turbo, 19);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_promote_small_turbo_title_label, 20);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_small_turbo_timer, 21);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_small_turbo_switch, 22);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_small_turbo_disclaimer, 23);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_small_turbo_disclaimer_price_label, 24);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_small_turbo_disclaimer_price_description, 25);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_small_turbo_line, 26);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_max_turbo_container, 27);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_promote_max_turbo, 28);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_promote_max_turbo_title_label, 29);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_max_turbo_timer, 30);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_max_turbo_switch, 31);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_max_turbo_disclaimer, 32);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_max_turbo_disclaimer_price_label, 33);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_max_turbo_disclaimer_price_description, 34);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_max_turbo_line, 35);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_create_mode, 36);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_share_facebook_container, 37);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_share_facebook, 38);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_share_facebook_switch, 39);
        viewIndexes.put(ch.zalridex.android.R.id.post_article_advanced_button_create_mode, 40);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_post_button, 41);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_edit_mode, 42);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_pause_layout, 43);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_pause_switch, 44);
        viewIndexes.put(ch.zalridex.android.R.id.post_article_advanced_button_edit_mode, 45);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_save_button, 46);
        viewIndexes.put(ch.zalridex.android.R.id.post_custom_article_delete_button, 47);
    }
    // views
    public final ImageView rightArrow;
    public final FrameLayout messageContainer;
    public final LinearLayout advancedButtonCreate;
    public final LinearLayout advancedButtonEdit;
    public final LinearLayout categoryLayout;
    /**
     * Found by id only; no expression sets its text, so whatever it shows comes from the caller.
     */
    public final EllipsizingTextView categoryText;
    /**
     * createMode and editMode are separate id-mapped sections; nothing in this binding shows or
     * hides either one.
     */
    public final LinearLayout createMode;
    /**
     * One of three CircularProgressButton actions (delete, post, save); all are exposed for
     * callers and none is bound by an expression.
     */
    public final CircularProgressButton deleteButton;
    public final LinearLayout descriptionLayout;
    public final TextView descriptionText;
    public final TextView disclaimerText;
    public final TextView secondDisclaimerText;
    public final LinearLayout editMode;
    public final RecyclerView imageRecycler;
    public final FrameLayout maxTurboContainer;
    public final LinearLayout maxTurboDisclaimer;
    public final TextView maxTurboDisclaimerPriceDescription;
    public final TextView maxTurboDisclaimerPriceLabel;
    public final View maxTurboLine;
    public final Switch maxTurboSwitch;
    public final TextView maxTurboTimer;
    public final LinearLayout optionalItems;
    public final LinearLayout pauseLayout;
    public final Switch pauseSwitch;
    public final LinearLayout pickupLayout;
    /**
     * Driven by article.buyerPickup: checked when that is true, unchecked when it is false or no
     * article is set.
     */
    public final Switch availableSwitch;
    public final CircularProgressButton postButton;
    /**
     * Receives the article price as formatted by FormatUtils.formatDecimal, not the raw double.
     */
    public final EditText priceInput;
    public final LinearLayout priceItem;
    public final LinearLayout promoteMaxTurbo;
    public final TextView promoteMaxTurboTitleLabel;
    public final LinearLayout promoteSmallTurbo;
    public final TextView promoteSmallTurboTitleLabel;
    public final LinearLayout rootLayout;
    public final CircularProgressButton saveButton;
    public final LinearLayout shareFacebook;
    public final FrameLayout shareFacebookContainer;
    public final Switch shareFacebookSwitch;
    public final FrameLayout smallTurboContainer;
    public final LinearLayout smallTurboDisclaimer;
    public final TextView smallTurboDisclaimerPriceDescription;
    public final TextView smallTurboDisclaimerPriceLabel;
    public final View smallTurboLine;
    public final Switch smallTurboSwitch;
    public final TextView smallTurboTimer;
    public final LinearLayout titleLayout;
    /**
     * Receives article.title from slot 1 of the mapped array.
     */
    public final EditText titleInput;
    public final NestedScrollView scrollContainer;
    // variables
    private OfferRequest article;
    // dirty flags: 0x1 article, 0x2 everything
    private long dirtyFlags = -1L;

    public ContentAddCustomArticleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 48 slots are six expression-bound views plus the 42 id-mapped ones; the casts below
        // assume the inflated views have exactly these types, and any mismatch throws
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 48, includes, viewIndexes);
        this.rightArrow = (ImageView) bindings[10];
        this.messageContainer = (FrameLayout) bindings[6];
        this.advancedButtonCreate = (LinearLayout) bindings[40];
        this.advancedButtonEdit = (LinearLayout) bindings[45];
        this.categoryLayout = (LinearLayout) bindings[8];
        this.categoryText = (EllipsizingTextView) bindings[9];
        this.createMode = (LinearLayout) bindings[36];
        this.deleteButton = (CircularProgressButton) bindings[47];
        this.descriptionLayout = (LinearLayout) bindings[12];
        this.descriptionText = (TextView) bindings[13];
        this.disclaimerText = (TextView) bindings[5];
        // Only the six expression-bound views have their tag cleared after mapping; views found by
        // id keep theirs.
        this.disclaimerText.setTag(null);
        this.secondDisclaimerText = (TextView) bindings[4];
        this.secondDisclaimerText.setTag(null);
        this.editMode = (LinearLayout) bindings[42];
        this.imageRecycler = (RecyclerView) bindings[16];
        this.maxTurboContainer = (FrameLayout) bindings[27];
        this.maxTurboDisclaimer = (LinearLayout) bindings[32];
        this.maxTurboDisclaimerPriceDescription = (TextView) bindings[34];
        this.maxTurboDisclaimerPriceLabel = (TextView) bindings[33];
        this.maxTurboLine = (View) bindings[35];
        this.maxTurboSwitch = (Switch) bindings[31];
        this.maxTurboTimer = (TextView) bindings[30];
        this.optionalItems = (LinearLayout) bindings[14];
        this.pauseLayout = (LinearLayout) bindings[43];
        this.pauseSwitch = (Switch) bindings[44];
        this.pickupLayout = (LinearLayout) bindings[15];
        this.availableSwitch = (Switch) bindings[2];
        this.availableSwitch.setTag(null);
        this.postButton = (CircularProgressButton) bindings[41];
        this.priceInput = (EditText) bindings[3];
        this.priceInput.setTag(null);
        this.priceItem = (LinearLayout) bindings[17];
        this.promoteMaxTurbo = (LinearLayout) bindings[28];
        this.promoteMaxTurboTitleLabel = (TextView) bindings[29];
        this.promoteSmallTurbo = (LinearLayout) bindings[19];
        this.promoteSmallTurboTitleLabel = (TextView) bindings[20];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.saveButton = (CircularProgressButton) bindings[46];
        this.shareFacebook = (LinearLayout) bindings[38];
        this.shareFacebookContainer = (FrameLayout) bindings[37];
        this.shareFacebookSwitch = (Switch) bindings[39];
        this.smallTurboContainer = (FrameLayout) bindings[18];
        this.smallTurboDisclaimer = (LinearLayout) bindings[23];
        this.smallTurboDisclaimerPriceDescription = (TextView) bindings[25];
        this.smallTurboDisclaimerPriceLabel = (TextView) bindings[24];
        this.smallTurboLine = (View) bindings[26];
        this.smallTurboSwitch = (Switch) bindings[22];
        this.smallTurboTimer = (TextView) bindings[21];
        this.titleLayout = (LinearLayout) bindings[11];
        this.titleInput = (EditText) bindings[1];
        this.titleInput.setTag(null);
        this.scrollContainer = (NestedScrollView) bindings[7];
        setRootTag(root);
        // The constructor ends with a full invalidation, so the first pass also fills both
        // disclaimers even if setArticle is never called.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the initial -1L with the single bit 0x2, which both masks in
            // executeBindings (0x3 and 0x2) include.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including right after construction, since bit 0x2 stays
            // until the first pass.
            return dirtyFlags != 0;
        }
    }
    public void setArticle(OfferRequest Article) {
        this.article = Article;
        synchronized(this) {
            // Sets bit 0x1 only, which matches mask 0x3 but not 0x2, so a new article refreshes
            // the inputs and switch but leaves the disclaimers untouched.
            dirtyFlags |= 0x1L;
        }
        // Notifies listeners on property id 1 before scheduling the rebind; setVariable routes the
        // same id back to this setter.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Flags are taken and zeroed together under the lock, so a setArticle arriving
            // mid-pass sets a new bit and triggers its own pass.
            this.dirtyFlags = 0L;
        }
        // Field Variable Declarations
        double articlePrice = 0.0;
        // Defaults used when no article is set: null title, price 0.0 and pickup false.
        String articleTitle = null;
        boolean articleBuyerPickup = false;
        // Reading the field once into a local gives the pass one consistent reference even if the
        // field is replaced meanwhile.
        OfferRequest article = this.article;
        // View Field Variable Declaration
        String priceInputPrice = null;

        // article changed
        if ((0x3L & dirtyFlags) != 0) {
            // Article.Title
            articleTitle = (article != null ? article.title : null);
            // Article.Price
            articlePrice = (article != null ? article.price : 0.0);
            // Article.BuyerPickup
            articleBuyerPickup = (article != null ? article.buyerPickup : false);
        }

        // article changed
        if ((0x3L & dirtyFlags) != 0) {
        
            // priceInputPrice = FormatUtils.formatDecimal(Article.Price)
            priceInputPrice = FormatUtils.formatDecimal(articlePrice);}

        // disclaimers are only set when everything is rebound
        if ((0x2L & dirtyFlags) != 0) {
            // Runs only on a full invalidation: Html.fromHtml turns the markup in the
            // post_article_disclaimer resource into styled text, and both disclaimer views receive
            // it, each looking the string up through its own Resources.
            TextViewBindingAdapter.setText(disclaimerText, Html.fromHtml(disclaimerText.getResources().getString(ch.zalridex.android.R.string.post_article_disclaimer)));
            TextViewBindingAdapter.setText(secondDisclaimerText, Html.fromHtml(secondDisclaimerText.getResources().getString(ch.zalridex.android.R.string.post_article_disclaimer)));}
        // Field Variable Assignments
        if ((0x3L & dirtyFlags) != 0) {
            // Example: an article with title Lamp, price 12.5 and buyerPickup true checks the
            // switch, sets the price input to formatDecimal(12.5) and the title input to Lamp;
            // with no article the switch is unchecked and the price input shows
            // formatDecimal(0.0).
            CompoundButtonBindingAdapter.setChecked(availableSwitch, articleBuyerPickup);
            // One-way only: nothing here copies typed text back into the OfferRequest.
            TextViewBindingAdapter.setText(priceInput, priceInputPrice);
            TextViewBindingAdapter.setText(titleInput, articleTitle);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted and cast to OfferRequest, so a value of another type
        // throws ClassCastException; any other id returns false.
        switch (variableId) {
            case 1:
                setArticle((OfferRequest) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes made inside the OfferRequest after
        // setArticle do not reach the views until setArticle or invalidateAll runs again.
        return false;
    }

    public static ContentAddCustomArticleBinding bind(View view) {
        // Uses the default DataBindingComponent from DataBindingUtil.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ContentAddCustomArticleBinding bind(View view, DataBindingComponent bindingComponent) {
        // check if the tag fits
        if (!"layout/content_add_custom_article_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
    
        return new ContentAddCustomArticleBinding(bindingComponent, view);
    }
}
