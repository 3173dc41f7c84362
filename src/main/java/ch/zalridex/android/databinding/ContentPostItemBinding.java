/*
 * Wraps an inflated content_post_item view tree, exposes its views as public fields and fills the
 * title, price, price input, photo and two disclaimer views from an Article and string resources.
 * The constructor collects views into a 48-slot array through mapBindings and the id table, then
 * calls invalidateAll so the first pass binds everything. setItem or setVariable(1, ...) stores
 * the article and sets dirty bit 0x1, while invalidateAll sets bit 0x2; both request a rebind.
 * executeBindings later takes and clears those bits under the object's lock and decides from them
 * which views to write.
 */
package ch.zalridex.android.databinding;

import android.view.View;

import ch.zalridex.android.R;
import ch.zalridex.android.util.FormatUtils;

/**
 * Binds an Article into the content_post_item layout. Slots 0–6 of the bindings array hold views
 * filled from the article or from resources in executeBindings(). Slots 7–47 hold views looked up by id only,
 * which callers drive themselves.
 */
public class ContentPostItemBinding extends android.databinding.ViewDataBinding {

    /**
     * Passed as null to mapBindings, so no included-layout bindings are set up for this layout.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. The slot numbers must match the casts
     * in the constructor, and every slot must stay below the 48 passed to mapBindings(...).
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Slots 0 to 6 are not listed here; those are the views whose tags the constructor sets to
        // null after the cast. Adding an id needs a free slot below 48 and a matching cast and
        // field in the constructor, or the view is never exposed.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.message_view_container, 7);
        sViewsWithIds.put(R.id.post_article_article_view_root, 8);
        sViewsWithIds.put(R.id.post_article_title_and_price_container, 9);
        sViewsWithIds.put(R.id.post_article_duplicate_offer_container, 10);
        sViewsWithIds.put(R.id.post_article_duplicate_offer, 11);
        sViewsWithIds.put(R.id.post_article_category_layout, 12);
        sViewsWithIds.put(R.id.post_article_category_text, 13);
        sViewsWithIds.put(R.id.item_right_arrow, 14);
        sViewsWithIds.put(R.id.post_article_price_item, 15);
        sViewsWithIds.put(R.id.post_article_additional_options, 16);
        sViewsWithIds.put(R.id.post_article_additional_options_text, 17);
        sViewsWithIds.put(R.id.post_article_small_turbo_container, 18);
        sViewsWithIds.put(R.id.post_article_promote_small_turbo, 19);
        sViewsWithIds.put(R.id.post_article_promote_small_turbo_title_label, 20);
        sViewsWithIds.put(R.id.post_article_small_turbo_timer, 21);
        sViewsWithIds.put(R.id.post_article_small_turbo_switch, 22);
        sViewsWithIds.put(R.id.post_article_small_turbo_disclaimer, 23);
        sViewsWithIds.put(R.id.post_article_small_turbo_disclaimer_price_label, 24);
        sViewsWithIds.put(R.id.post_article_small_turbo_disclaimer_price_description, 25);
        sViewsWithIds.put(R.id.post_article_max_turbo_container, 26);
        sViewsWithIds.put(R.id.post_article_small_turbo_line, 27);
        sViewsWithIds.put(R.id.post_article_promote_max_turbo, 28);
        sViewsWithIds.put(R.id.post_article_promote_max_turbo_title_label, 29);
        sViewsWithIds.put(R.id.post_article_max_turbo_timer, 30);
        sViewsWithIds.put(R.id.post_article_max_turbo_switch, 31);
        sViewsWithIds.put(R.id.post_article_max_turbo_disclaimer, 32);
        sViewsWithIds.put(R.id.post_article_max_turbo_disclaimer_price_label, 33);
        sViewsWithIds.put(R.id.post_article_max_turbo_disclaimer_price_description, 34);
        sViewsWithIds.put(R.id.post_article_max_turbo_line, 35);
        sViewsWithIds.put(R.id.post_article_create_mode, 36);
        sViewsWithIds.put(R.id.post_article_share_facebook_container, 37);
        sViewsWithIds.put(R.id.post_article_share_facebook, 38);
        sViewsWithIds.put(R.id.post_article_share_facebook_switch, 39);
        sViewsWithIds.put(R.id.post_article_advanced_button_create_mode, 40);
        sViewsWithIds.put(R.id.post_article_post_button, 41);
        sViewsWithIds.put(R.id.post_article_edit_mode, 42);
        sViewsWithIds.put(R.id.post_article_pause_layout, 43);
        sViewsWithIds.put(R.id.post_article_pause_switch, 44);
        sViewsWithIds.put(R.id.post_article_advanced_button_edit_mode, 45);
        sViewsWithIds.put(R.id.post_article_save_button, 46);
        sViewsWithIds.put(R.id.post_article_delete_button, 47);
    }

    // views
    public final android.widget.ImageView itemRightArrow;
    public final android.widget.FrameLayout messageViewContainer;
    public final android.widget.LinearLayout additionalOptions;
    public final android.widget.TextView additionalOptionsText;
    public final android.widget.LinearLayout advancedButtonCreateMode;
    public final android.widget.LinearLayout advancedButtonEditMode;
    public final android.widget.LinearLayout articleViewRoot;
    public final android.widget.ImageView photo;
    public final android.widget.Switch maxTurboSwitch;
    public final android.widget.Switch pauseSwitch;
    public final android.widget.Switch smallTurboSwitch;
    public final android.widget.LinearLayout root;
    public final android.widget.FrameLayout shareFacebookContainer;
    public final android.widget.TextView title;

    // variables
    private ch.zalridex.android.model.article.Article article;

    /**
     * Bit 0x1 means the article was set and 0x2 means full invalidation. It starts at -1 so
     * hasPendingBindings reports true even before the constructor's invalidateAll runs.
     * executeBindings reads and zeroes it under the object's lock, and bits 0x4 to 0x20 are only
     * ever set on its local copy.
     */
    private long mDirtyFlags = -1L;

    /**
     * Order matters: mapBindings must fill the array before the casts, each cast must match the
     * view type at that slot or a ClassCastException is thrown, and invalidateAll comes last so
     * the first rebind writes every bound view.
     */
    public ContentPostItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 48 is the array length, so it must stay above the highest slot used, 47 here.
        final Object[] bindings = mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds);
        this.itemRightArrow = (android.widget.ImageView) bindings[14];
        this.messageViewContainer = (android.widget.FrameLayout) bindings[7];
        this.additionalOptions = (android.widget.LinearLayout) bindings[16];
        this.additionalOptionsText = (android.widget.TextView) bindings[17];
        this.advancedButtonCreateMode = (android.widget.LinearLayout) bindings[40];
        this.advancedButtonEditMode = (android.widget.LinearLayout) bindings[45];
        this.articleViewRoot = (android.widget.LinearLayout) bindings[8];
        this.categoryLayout = (android.widget.LinearLayout) bindings[12];
        this.categoryText = (ch.zalridex.android.util.widget.fixed.EllipsizingTextView) bindings[13];
        this.createMode = (android.widget.LinearLayout) bindings[36];
        this.deleteButton = (ch.zalridex.android.util.widget.progressbutton.CircularProgressButton) bindings[47];
        this.disclaimerTop = (android.widget.TextView) bindings[5];
        // Each of the views at slots 0 to 6 has its tag cleared right after the cast; the views at
        // slots 7 to 47 are only cast.
        this.disclaimerTop.setTag(null);
        this.disclaimerBottom = (android.widget.TextView) bindings[6];
        this.disclaimerBottom.setTag(null);
        this.duplicateOffer = (android.widget.TextView) bindings[11];
        this.duplicateOfferContainer = (android.widget.LinearLayout) bindings[10];
        this.editMode = (android.widget.LinearLayout) bindings[42];
        this.photo = (android.widget.ImageView) bindings[3];
        this.photo.setTag(null);
        this.maxTurboContainer = (android.widget.LinearLayout) bindings[26];
        this.maxTurboDisclaimer = (android.widget.LinearLayout) bindings[32];
        this.maxTurboDisclaimerPriceDescription = (android.widget.TextView) bindings[34];
        this.maxTurboDisclaimerPriceLabel = (android.widget.TextView) bindings[33];
        this.maxTurboLine = (android.view.View) bindings[35];
        this.maxTurboSwitch = (android.widget.Switch) bindings[31];
        this.maxTurboTimer = (android.widget.TextView) bindings[30];
        this.priceText = (android.widget.TextView) bindings[2];
        this.priceText.setTag(null);
        this.pauseLayout = (android.widget.LinearLayout) bindings[43];
        this.pauseSwitch = (android.widget.Switch) bindings[44];
        this.postButton = (ch.zalridex.android.util.widget.progressbutton.CircularProgressButton) bindings[41];
        this.priceInput = (android.widget.EditText) bindings[4];
        this.priceInput.setTag(null);
        this.priceItem = (android.widget.LinearLayout) bindings[15];
        this.promoteMaxTurbo = (android.widget.LinearLayout) bindings[28];
        this.promoteMaxTurboTitleLabel = (android.widget.TextView) bindings[29];
        this.promoteSmallTurbo = (android.widget.LinearLayout) bindings[19];
        this.promoteSmallTurboTitleLabel = (android.widget.TextView) bindings[20];
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.saveButton = (ch.zalridex.android.util.widget.progressbutton.CircularProgressButton) bindings[46];
        this.shareFacebook = (android.widget.LinearLayout) bindings[38];
        this.shareFacebookContainer = (android.widget.FrameLayout) bindings[37];
        this.shareFacebookSwitch = (android.widget.Switch) bindings[39];
        this.smallTurboContainer = (android.widget.LinearLayout) bindings[18];
        this.smallTurboDisclaimer = (android.widget.LinearLayout) bindings[23];
        this.smallTurboDisclaimerPriceDescription = (android.widget.TextView) bindings[25];
        this.smallTurboDisclaimerPriceLabel = (android.widget.TextView) bindings[24];
        this.smallTurboLine = (android.view.View) bindings[27];
        this.smallTurboSwitch = (android.widget.Switch) bindings[22];
        this.smallTurboTimer = (android.widget.TextView) bindings[21];
        this.title = (android.widget.TextView) bindings[1];
        this.title.setTag(null);
        this.titleAndPriceContainer = (android.widget.LinearLayout) bindings[9];
        // Attaches this binding to the root view so the view can be mapped back to its binding.
        setRootTag(root);
        // Sets bit 0x2 and requests a rebind, so the disclaimers and the article views are written
        // on the first pass even while article is still null.
        invalidateAll();
    }

    public final ch.zalridex.android.util.widget.fixed.EllipsizingTextView categoryText;
    public final android.widget.LinearLayout categoryLayout;
    public final android.widget.LinearLayout createMode;
    public final ch.zalridex.android.util.widget.progressbutton.CircularProgressButton deleteButton;
    public final android.widget.TextView disclaimerTop;
    public final android.widget.TextView disclaimerBottom;
    public final android.widget.TextView duplicateOffer;
    public final android.widget.LinearLayout duplicateOfferContainer;
    public final android.widget.LinearLayout editMode;
    public final android.widget.LinearLayout maxTurboContainer;
    public final android.widget.LinearLayout maxTurboDisclaimer;
    public final android.widget.TextView maxTurboDisclaimerPriceDescription;
    public final android.widget.TextView maxTurboDisclaimerPriceLabel;
    public final android.view.View maxTurboLine;
    public final android.widget.TextView maxTurboTimer;
    public final android.widget.TextView priceText;
    public final android.widget.LinearLayout pauseLayout;
    public final ch.zalridex.android.util.widget.progressbutton.CircularProgressButton postButton;
    public final android.widget.EditText priceInput;
    public final android.widget.LinearLayout priceItem;
    public final android.widget.LinearLayout promoteMaxTurbo;
    public final android.widget.TextView promoteMaxTurboTitleLabel;
    public final android.widget.LinearLayout promoteSmallTurbo;
    public final android.widget.TextView promoteSmallTurboTitleLabel;
    public final ch.zalridex.android.util.widget.progressbutton.CircularProgressButton saveButton;
    public final android.widget.LinearLayout shareFacebook;
    public final android.widget.Switch shareFacebookSwitch;
    public final android.widget.LinearLayout smallTurboContainer;
    public final android.widget.LinearLayout smallTurboDisclaimer;
    public final android.widget.TextView smallTurboDisclaimerPriceDescription;
    public final android.widget.TextView smallTurboDisclaimerPriceLabel;
    public final android.view.View smallTurboLine;
    public final android.widget.TextView smallTurboTimer;
    public final android.widget.LinearLayout titleAndPriceContainer;

    /**
     * Replaces the pending bits with 0x2 instead of ORing into them; because executeBindings tests
     * 0x2 inside its 0x3 mask, the article views are still rebound, and 0x2 alone also rewrites
     * the two disclaimers.
     */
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
     * Accepts null; the next pass then writes a null title, a null image and a zero price. Bit 0x1
     * is ORed in, so a pending 0x2 is kept. The id 1 passed to notifyPropertyChanged is the same
     * id that setVariable dispatches on.
     */
    public void setItem(ch.zalridex.android.model.article.Article article) {
        this.article = article;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        // Snapshot and reset the bits under the lock, so changes that arrive while this pass runs
        // set new bits and are left for a later pass instead of being lost.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        ch.zalridex.android.model.article.Article article = this.article;
        String articleTitle = null;
        double articlePricePrice = 0;
        java.util.List<String> articleImages = null;
        String priceFmt = null;
        String priceTextValue = null;
        boolean imageLargerThenZero = false;
        int priceTextRANDOMGONE = 0;
        java.lang.String itemImagesI = null;

        // Runs when the article changed (0x1) or everything was invalidated (0x2). A null article
        // leaves title null, price 0 and images null, so the image count stays 0.
        if ((dirtyFlags & 0x3L) != 0) {
            if (article != null) {
                // read item.title
                articleTitle = article.title;
                // read item.minPrice
                articlePricePrice = article.minPrice;
                // read item.images
                articleImages = article.images;
            }
            // read item.images.size()
            int itemImagesSizeI0 = 0;
            if (articleImages != null) {
                itemImagesSizeI0 = articleImages.size();
            }

            priceFmt = FormatUtils.formatDecimal(articlePricePrice);

            // Example: minPrice 0 makes priceEqualsZero true, marks 0x20 and hides priceText with
            // 8 (View.GONE); minPrice 12.5 marks 0x10 and leaves it at 0 (View.VISIBLE). The
            // comparison is exact, so any nonzero double shows the price.
            boolean priceEqualsZero = articlePricePrice == 0;
            dirtyFlags |= priceEqualsZero ? 0x20L : 0x10L;

            // Example: a list with 2 entries gives size 2, marks 0x8 and lets the first entry be
            // read below; an empty or null list marks 0x4 instead.
            imageLargerThenZero = itemImagesSizeI0 > 0;
            dirtyFlags |= imageLargerThenZero ? 0x8L : 0x4L;

            // priceText reads the R.string.ab text, a space, the formatted price, a space and the
            // R.string.points text, while priceInput later gets only the bare formatted number.
            String priceNumber = this.priceText.getResources().getString(R.string.ab) + " " + priceFmt;
            priceTextRANDOMGONE = priceEqualsZero ? 8 : 0;
            priceTextValue = priceNumber + " " + this.priceText.getResources().getString(R.string.points);
        }

        // 0x8 is set only in the block above and only when the list has at least one entry, so
        // get(0) never runs on an empty list.
        if ((dirtyFlags & 0x8L) != 0) {
            if (articleImages != null) {
                // read item.images.get(0)
                itemImagesI = articleImages.get(0);
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // With no images this yields null, so loadImage receives null for an empty or missing
            // list.
            itemImagesI = imageLargerThenZero ? itemImagesI : null;
        }

        // Only bit 0x2 rewrites the disclaimers, so setItem alone leaves them as they are. Both
        // views get the same post_article_disclaimer string, parsed as HTML by Html.fromHtml.
        if ((dirtyFlags & 0x2L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.disclaimerTop, android.text.Html.fromHtml(disclaimerTop.getResources().getString(R.string.post_article_disclaimer)));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.disclaimerBottom, android.text.Html.fromHtml(disclaimerBottom.getResources().getString(R.string.post_article_disclaimer)));
        }

        if ((dirtyFlags & 0x3L) != 0) {
            // Writes the values computed above: the photo gets the first image URL or null,
            // priceText its composed text and visibility, priceInput the formatted number and
            // title the article title.
            ch.zalridex.android.util.DeviceInfo.loadImage(this.photo, itemImagesI);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, priceTextValue);
            this.priceText.setVisibility(priceTextRANDOMGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceInput, priceFmt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, articleTitle);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted; any other id returns false and the value is ignored.
        switch (variableId) {
            case 1:
                setItem((ch.zalridex.android.model.article.Article) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, so no field change triggers a rebind here.
        return false;
    }

    public static ContentPostItemBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ContentPostItemBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The view must carry the tag layout/content_post_item_0; any other tag, or a null one,
        // throws a RuntimeException before any binding is built.
        if (!"layout/content_post_item_0".equals(view.getTag())) {
            throw new java.lang.RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContentPostItemBinding(bindingComponent, view);
    }
}
