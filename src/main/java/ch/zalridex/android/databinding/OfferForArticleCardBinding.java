/*
 * Fills an offer card from an Offer and its seller, and routes clicks on five views to a
 * DeviceInfo listener. setOffer and setListener store their value, set a dirty bit and request a
 * rebind. executeBindings takes and clears the bits under the lock, derives texts, colours and
 * visibilities from the offer, and writes them to the views in one block. The constructor looks up
 * 22 views by slot and then calls invalidateAll, so the first pass computes everything and also
 * attaches the click listeners. Each click listener carries a source id, and
 * _internalCallbackOnClick uses that id to choose which listener method to call.
 */
package ch.zalridex.android.databinding;

import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import ch.zalridex.android.R;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.HtmlUtils;

/**
 * Binds an Offer and a DeviceInfo listener to the article offer card. In dirtyFlags, 0x1 marks a
 * listener change, 0x2 an offer change and 0x4 a full rebind. Higher bits are set inside executeBindings() to
 * record which branch of each condition was taken, and later steps of executeBindings() test them.
 */
public class OfferForArticleCardBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the ids of views that have no binding expression to slots 17 to 21 of the bindings
     * array, so mapBindings can place them there.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * Starts with all bits set, but the constructor's invalidateAll replaces this with 4 before
     * any pass runs.
     */
    private long dirtyFlags = -1;
    // views
    private final android.widget.LinearLayout root;
    private final android.widget.TextView firstLine;
    private final android.widget.TextView secondLine;
    private final android.widget.TextView thirdLine;
    private final android.widget.TextView detailsButton;
    private final android.widget.LinearLayout extraContainer;
    private final android.widget.ImageView thumbnail;
    private final android.widget.LinearLayout actionContainer;
    public final android.widget.LinearLayout distanceContainer;
    public final android.widget.TextView distanceText;
    public final ch.zalridex.android.util.widget.progressbutton.CircularProgressButton primaryButton;
    public final ch.zalridex.android.util.widget.progressbutton.CircularProgressButton secondaryButton;
    public final ch.zalridex.android.util.widget.progressbutton.CircularProgressButton tertiaryButton;
    public final android.widget.TextView priceLabel;
    public final android.widget.TextView priceHtml;
    public final android.widget.ImageView badgeImage;
    public final android.widget.TextView titleText;
    public final org.adw.library.widgets.discreteseekbar.DiscreteSeekBar slider;
    public final android.widget.TextView shippingText;
    public final android.widget.TextView orText;
    public final android.widget.TextView deliveryText;
    public final android.widget.LinearLayout ratingStars;
    // variables
    private DeviceInfo mListener;
    private Offer mOffer;
    // listeners
    private final View.OnClickListener titleClickListener;
    private final View.OnClickListener detailsClickListener;
    private final View.OnClickListener actionClickListener;
    private final View.OnClickListener thumbnailClickListener;
    private final View.OnClickListener orClickListener;

    static {
        viewsWithIds.put(R.id.offer_for_article_chf_price_label, 17);
        viewsWithIds.put(R.id.offer_for_article_slider, 18);
        viewsWithIds.put(R.id.profile_card_rating_stars, 19);
        viewsWithIds.put(R.id.offer_distance_container, 20);
        viewsWithIds.put(R.id.offer_distance_text, 21);
    }

    public OfferForArticleCardBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills 22 slots: slots 0 to 16 are views tagged in the layout, and slots 17 to 21 come
        // from viewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, includes, viewsWithIds);
        this.root = ((android.widget.LinearLayout) bindings[0]);
        // Each tagged view has its lookup tag cleared once it has been found.
        this.root.setTag(null);
        this.firstLine = ((android.widget.TextView) bindings[10]);
        this.firstLine.setTag(null);
        this.secondLine = ((android.widget.TextView) bindings[11]);
        this.secondLine.setTag(null);
        this.thirdLine = ((android.widget.TextView) bindings[12]);
        this.thirdLine.setTag(null);
        this.detailsButton = ((android.widget.TextView) bindings[15]);
        this.detailsButton.setTag(null);
        this.extraContainer = ((android.widget.LinearLayout) bindings[2]);
        this.extraContainer.setTag(null);
        this.thumbnail = ((android.widget.ImageView) bindings[4]);
        this.thumbnail.setTag(null);
        this.actionContainer = ((android.widget.LinearLayout) bindings[9]);
        this.actionContainer.setTag(null);
        // The id-only views (distance, price label, slider, rating stars) are only read from the
        // array. They get no setTag(null) and no values from executeBindings().
        this.distanceContainer = ((android.widget.LinearLayout) bindings[20]);
        this.distanceText = ((android.widget.TextView) bindings[21]);
        this.primaryButton = ((ch.zalridex.android.util.widget.progressbutton.CircularProgressButton) bindings[7]);
        this.primaryButton.setTag(null);
        this.secondaryButton = ((ch.zalridex.android.util.widget.progressbutton.CircularProgressButton) bindings[16]);
        this.secondaryButton.setTag(null);
        this.tertiaryButton = ((ch.zalridex.android.util.widget.progressbutton.CircularProgressButton) bindings[8]);
        this.tertiaryButton.setTag(null);
        this.priceLabel = ((android.widget.TextView) bindings[17]);
        this.priceHtml = ((android.widget.TextView) bindings[14]);
        this.priceHtml.setTag(null);
        this.badgeImage = ((android.widget.ImageView) bindings[5]);
        this.badgeImage.setTag(null);
        this.titleText = ((android.widget.TextView) bindings[1]);
        this.titleText.setTag(null);
        this.slider = ((org.adw.library.widgets.discreteseekbar.DiscreteSeekBar) bindings[18]);
        this.shippingText = ((android.widget.TextView) bindings[6]);
        this.shippingText.setTag(null);
        this.orText = ((android.widget.TextView) bindings[3]);
        this.orText.setTag(null);
        this.deliveryText = ((android.widget.TextView) bindings[13]);
        this.deliveryText.setTag(null);
        this.ratingStars = ((android.widget.LinearLayout) bindings[19]);
        // Links this binding to the root view.
        setRootTag(root);
        // listeners
        this.titleClickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        this.detailsClickListener = new android.databinding.generated.callback.OnClickListener(this, 5);
        this.actionClickListener = new android.databinding.generated.callback.OnClickListener(this, 4);
        this.thumbnailClickListener = new android.databinding.generated.callback.OnClickListener(this, 3);
        this.orClickListener = new android.databinding.generated.callback.OnClickListener(this, 2);
        // Called last, because the pass it requests reads the view fields and listener objects
        // assigned above.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x4. The 0x6 mask in executeBindings() treats this as "recompute every
     * offer-derived value".
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 4;
        }
        // Runs outside the lock so the rebind request never happens while this binding is locked.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x1 matches neither the 0x6 mask nor the 0x4 mask in executeBindings, so a new listener
     * updates no views. Clicks still use it, because _internalCallbackOnClick reads mListener when
     * the click happens.
     */
    public void setListener(DeviceInfo Listener) {
        this.mListener = Listener;
        synchronized(this) {
            dirtyFlags |= 0x1l;
        }
        // Id 9 is the id that setVariable maps to the listener.
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    /**
     * Bit 0x2 passes the 0x6 mask, so every offer-derived view is recomputed. It does not pass
     * 0x4, so the click listeners are not attached again.
     */
    public void setOffer(Offer Offer) {
        this.mOffer = Offer;
        synchronized(this) {
            dirtyFlags |= 0x2l;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public Offer getOffer() {
        return mOffer;
    }
    @Override
    protected void executeBindings() {
        // The bits are copied and cleared together under the lock. A setter that runs during this
        // pass then sets bits for the next pass, and its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean offerIsFree = false;
        java.lang.String offerShortDescription = null;
        DeviceInfo listener = mListener;
        Offer offer = mOffer;
        double avgDeliveryTime = 0.0;
        Spanned offerDescriptionHtml;
        int offerFreeVisibility;
        int offerDescriptionIsNull;
        int offerSliderVisibility;
        java.lang.String offerDeliveryTimeText;
        java.lang.String offerOrText;
        int offerOrTextVisibility;
        int offerPickupVisibility;
        int offerTitleTextColor;
        java.lang.String offerShippingText;
        java.lang.String offerSecondLine;
        java.lang.String offerThirdLine;
        java.lang.String offerFirstLine;

        // Only an offer change (0x2) or a full rebind (0x4) recomputes values. Otherwise every
        // value gets a default, and the view writes below are skipped by the same mask.
        if ((dirtyFlags & 0x6l) != 0) {
                double offerChfPrice;
                UserProfile offerSeller;
                boolean offerIsPickup;

                // With a null offer the card shows the defaults: not free, price 0.0, no seller,
                // null description, not pickup.
                if (offer != null) {
                    // read offer.isFree()
                    offerIsFree = offer.isFree();
                    // read offer.owner
                    offerSeller = offer.owner;
                    // read offer.priceMoney
                    offerChfPrice = offer.priceMoney;
                    // read offer.description
                    offerShortDescription = offer.description;
                    // read offer.buyerPickup
                    offerIsPickup = offer.buyerPickup;
                } else {
                    offerIsPickup = false;
                    offerChfPrice = 0.0;
                    offerSeller = null;
                }


                // Of these branch bits, 0x8000 (not free) is the one that later enables the points
                // title.
                if (((dirtyFlags & 0x6l) != 0)) {
                    if (offerIsFree) {
                            dirtyFlags |= 0x100l;
                            dirtyFlags |= 0x400l;
                            dirtyFlags |= 0x10000l;
                            dirtyFlags |= 0x40000l;
                    }
                    else {
                            dirtyFlags |= 0x80l;
                            dirtyFlags |= 0x200l;
                            dirtyFlags |= 0x8000l;
                            dirtyFlags |= 0x20000l;
                    }
                }
                if (((dirtyFlags & 0x6l) != 0)) {
                    if (offerIsPickup) {
                            dirtyFlags |= 0x1000l;
                            dirtyFlags |= 0x100000l;
                    }
                    else {
                            dirtyFlags |= 0x800l;
                            dirtyFlags |= 0x80000l;
                    }
                }

                    // A free offer shows only secondaryButton. A priced offer shows details,
                    // extras, primary and tertiary buttons and hides secondaryButton.
                    offerFreeVisibility = offerIsFree ? android.view.View.VISIBLE : android.view.View.GONE;
                    offerSliderVisibility = offerIsFree ? android.view.View.GONE : android.view.View.VISIBLE;
                    offerTitleTextColor = offerIsFree ? getColorFromResource(titleText, R.color.black) : getColorFromResource(titleText, R.color.blue);
                    // Uses exact double equality, so only a price of exactly 0.0 counts as zero.
                    int offerChfPriceIsZero = offerChfPrice == 0.0 ? 1 : 0;
                    java.lang.String offerChfPriceText = FormatUtils.formatPriceWithCurrency(offerChfPrice, orText.getResources().getString(R.string.currency_symbol));
                    offerDescriptionIsNull = offerShortDescription == null ? 1 : 0;
                    java.lang.String offerDescriptionSource = HtmlUtils.toHtml(offerShortDescription);
                    offerPickupVisibility = offerIsPickup ?
                    android.view.View.GONE
                    : android.view.View.VISIBLE;
                    // Pickup offers show the pickup hint, and all other offers show the
                    // free-shipping text.
                    offerShippingText = offerIsPickup ?
                    shippingText.getResources().getString(R.string.post_custom_article_pickup_hint) :
                    shippingText.getResources().getString(R.string.free_shipping);

                if (((dirtyFlags & 0x6l) != 0)) {
                    if (offerChfPriceIsZero != 0) {
                            dirtyFlags |= 0x4000l;
                    }
                    else {
                            dirtyFlags |= 0x2000l;
                    }
                }
                if (((dirtyFlags & 0x6l) != 0)) {
                    // Bit 0x8 (non-null description) enables the whitespace check on the
                    // description further down.
                    if (offerDescriptionIsNull != 0) {
                            dirtyFlags |= 0x10l;
                    }
                    else {
                            dirtyFlags |= 0x8l;
                    }
                }

                double sellerPositivePercentage;
                int sellerRateCount;
                java.lang.String sellerName;
                // Without a seller the name is null, the count 0 and the percentage 0.0.
                // avgDeliveryTime keeps its starting value of 0.0.
                if (offerSeller != null) {
                    // read offer.owner.positivePercentage
                    sellerPositivePercentage = offerSeller.ratingPercentage;
                    // read offer.owner.rateCount
                    sellerRateCount = offerSeller.ratingAbsolute;
                    // read offer.owner.name
                    sellerName = offerSeller.nickname;
                    // read offer.owner.avgDeliveryDays
                    avgDeliveryTime = offerSeller.avgDeliveryTime;
                } else {
                    sellerName = null;
                    sellerRateCount = 0;
                    sellerPositivePercentage = 0.0;
                }

                    // INVISIBLE rather than GONE, so the "or" text keeps its space when the price
                    // is exactly 0.0.
                    offerOrTextVisibility = offerChfPriceIsZero != 0 ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
                    offerOrText = orText.getResources().getString(R.string.or) + " " + offerChfPriceText;
                    offerDescriptionHtml = Html.fromHtml(offerDescriptionSource);
                    // By Java string concatenation, a null name becomes the text "null ".
                    offerFirstLine = sellerName + ' ';
                    // For example, a rate count of 12 gives "(12) ".
                    offerSecondLine = "(" + sellerRateCount + ") ";
                    // The plural form uses the rounded-up day count: 2.3 days picks the form for
                    // 3, while the text below prints the raw 2.3.
                    java.lang.String offerDeliveryDaysText = deliveryText.getResources().getQuantityString(R.plurals.days, (int) Math.ceil(avgDeliveryTime));
                    // Concatenating a double keeps its decimal form: a percentage of 97.0 gives "
                    // 97.0% " followed by the positive string.
                    offerThirdLine = " " + sellerPositivePercentage + "% " + thirdLine.getResources().getString(R.string.positive);
                    offerDeliveryTimeText = deliveryText.getResources().getString(R.string.avg_symbol) + avgDeliveryTime + " "
                            + offerDeliveryDaysText + " " + deliveryText.getResources().getString(R.string.avg_delivery_time);
        } else {
            offerIsFree = false;
            offerDescriptionHtml = null;
            offerFreeVisibility = 0;
            offerDescriptionIsNull = 0;
            offerPickupVisibility = 0;
            offerSliderVisibility = 0;
            offerTitleTextColor = 0;
            offerOrText = null;
            offerOrTextVisibility = 0;
            offerShippingText = null;
            offerShortDescription = null;
            offerSecondLine = null;
            offerFirstLine = null;
            offerThirdLine = null;
            offerDeliveryTimeText = null;
        }

        java.lang.String offerTitle;
        // The points title is built only when the offer is not free (bit 0x8000). It is the
        // formatted offer.price followed by the points string.
        if (((dirtyFlags & 0x8000l) != 0)) {
            offerTitle = FormatUtils.formatDecimal(offer != null ? offer.price : 0.0) + " "
                    + titleText.getResources().getString(R.string.points);
        } else {
            offerTitle = null;
        }
        boolean offerDescriptionIsEmpty;
        // Trimming makes a description of only whitespace count as empty, so priceHtml is hidden
        // for it.
        if (((dirtyFlags & 0x8l) != 0)) {
            java.lang.String trimmedDescription = offerShortDescription != null ? offerShortDescription.trim() : null;
            offerDescriptionIsEmpty = trimmedDescription != null ? trimmedDescription.equals("") : false;
        } else {
            offerDescriptionIsEmpty = false;
        }
        int priceHtmlVisibility;
        if ((dirtyFlags & 0x6l) != 0) {
            // A null description is also treated as empty, so priceHtml is GONE both for null and
            // for blank text.
            if (offerDescriptionIsNull != 0) {
                offerDescriptionIsEmpty = true;
            }
            // For free offers this replaces the null title with the price_free string. A free
            // offer never builds the points title.
            if (offerIsFree) {
                offerTitle = titleText.getResources().getString(R.string.price_free);
            }
            if (((dirtyFlags & 0x6l) != 0)) {
                if (offerDescriptionIsEmpty) {
                        dirtyFlags |= 0x40l;
                }
                else {
                        dirtyFlags |= 0x20l;
                }
            }
            priceHtmlVisibility = offerDescriptionIsEmpty ? android.view.View.GONE : android.view.View.VISIBLE;
        } else {
            offerTitle = null;
            priceHtmlVisibility = 0;
        }
        // Every view write shares the same gate as the computation above, so the default values
        // from the else branch are never written.
        if ((dirtyFlags & 0x6l) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.firstLine, offerFirstLine);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondLine, offerSecondLine);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.thirdLine, offerThirdLine);
            this.detailsButton.setVisibility(offerSliderVisibility);
            this.extraContainer.setVisibility(offerSliderVisibility);
            this.primaryButton.setVisibility(offerSliderVisibility);
            this.secondaryButton.setVisibility(offerFreeVisibility);
            this.tertiaryButton.setVisibility(offerSliderVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceHtml, offerDescriptionHtml);
            this.priceHtml.setVisibility(priceHtmlVisibility);
            // For pickup offers the badge and the delivery text are hidden together, since both
            // use offerPickupVisibility.
            this.badgeImage.setVisibility(offerPickupVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, offerTitle);
            this.titleText.setTextColor(offerTitleTextColor);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.shippingText, offerShippingText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.orText, offerOrText);
            this.orText.setVisibility(offerOrTextVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.deliveryText, offerDeliveryTimeText);
            this.deliveryText.setVisibility(offerPickupVisibility);
        }
        // click listeners are attached only on a full rebind
        if ((dirtyFlags & 0x4l) != 0) {
            // Attaching once is enough, because these listener objects never change and look up
            // mListener only when a click happens.
            this.detailsButton.setOnClickListener(detailsClickListener);
            this.thumbnail.setOnClickListener(thumbnailClickListener);
            this.actionContainer.setOnClickListener(actionClickListener);
            this.titleText.setOnClickListener(titleClickListener);
            this.orText.setOnClickListener(orClickListener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // The listener is read at click time, so it reflects the latest setListener call
                // even before a rebind.
                DeviceInfo listener = mListener;
                boolean listenerJavaLangObjectNull = false;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                DeviceInfo listener = mListener;
                boolean listenerJavaLangObjectNull = false;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                DeviceInfo listener = mListener;
                boolean listenerJavaLangObjectNull = false;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {

                    listener.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                Offer offer = mOffer;
                DeviceInfo listener = mListener;
                boolean listenerJavaLangObjectNull = false;
                UserProfile offerSeller = null;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull && offer != null) {

                    offerSeller = offer.owner;
                    if (offerSeller != null) {
                        listener.onSellerClick(callbackArg_0, offerSeller.nickname);
                    }
                }
                break;
            }
            case 5: {
                Offer offer = mOffer;
                DeviceInfo listener = mListener;
                boolean listenerJavaLangObjectNull = false;
                UserProfile offerSeller = null;

                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull && offer != null) {

                    offerSeller = offer.owner;
                    if (offerSeller != null) {
                        listener.onSellerClick(callbackArg_0, offerSeller.nickname);
                    }
                }
                break;
            }
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 9:
                setListener((DeviceInfo) variable);
                return true;
            case 8:
                setOffer((Offer) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static OfferForArticleCardBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferForArticleCardBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag is null or different fails this check and throws, so bind works only on
        // a root inflated from the matching layout.
        if (!"layout/card_offer_for_article_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OfferForArticleCardBinding(bindingComponent, view);
    }

}
