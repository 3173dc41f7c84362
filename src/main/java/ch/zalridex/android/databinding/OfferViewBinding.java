/*
 * Fills a compact offer view from one Offer: its article's first image, a price text, a colour for
 * paused offers, a rating badge, a promotion marker and the article title. setOffer stores the
 * offer, sets bit 0x1 and requests a rebind. executeBindings takes and clears the bits under the
 * lock, then sets branch bits that decide which later blocks run. Several blocks read
 * offer.status, offer.article or offer.price again, because each one runs under its own gate. All
 * view writes happen together under the 0x3 mask at the end.
 */
package ch.zalridex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.PromoOption;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.FormatUtils;

import java.util.List;

/**
 * Binds one Offer to the offer view. In dirtyFlags, 0x1 marks an offer change and 0x2 a full
 * rebind. Higher bits record branch outcomes inside executeBindings() and gate the later steps.
 */
public class OfferViewBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * No views are looked up by id alone, so every slot comes from a tag in the layout.
     */
    private static final SparseIntArray viewsWithIds = null;
    private long dirtyFlags = -1;
    // views
    private final android.widget.FrameLayout root;
    public final android.widget.ImageView image;
    public final android.view.View divider;
    public final android.widget.TextView titleText;
    public final android.widget.TextView subtitleText;
    public final android.widget.TextView ratingView;
    public final android.widget.TextView progressText;
    public final android.widget.TextView detailText;
    // variables
    private Offer mOffer;

    public OfferViewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills eight slots: the root plus the seven child views assigned below.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includes, viewsWithIds);
        this.root = ((android.widget.FrameLayout) bindings[0]);
        this.root.setTag(null);
        this.image = ((android.widget.ImageView) bindings[1]);
        this.image.setTag(null);
        this.divider = ((android.view.View) bindings[7]);
        this.divider.setTag(null);
        this.titleText = ((android.widget.TextView) bindings[5]);
        this.titleText.setTag(null);
        this.subtitleText = ((android.widget.TextView) bindings[4]);
        this.subtitleText.setTag(null);
        this.ratingView = ((android.widget.TextView) bindings[3]);
        this.ratingView.setTag(null);
        this.progressText = ((android.widget.TextView) bindings[6]);
        this.progressText.setTag(null);
        this.detailText = ((android.widget.TextView) bindings[2]);
        this.detailText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit, covered by the 0x3 mask in executeBindings().
                dirtyFlags = 2;
        }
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
     * Bit 0x1 passes the 0x3 mask, so a new offer recomputes and rewrites every bound view. Id 8
     * is the id that setVariable maps to the offer.
     */
    public void setOffer(Offer Offer) {
        this.mOffer = Offer;
        synchronized(this) {
            dirtyFlags |= 0x1l;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    public Offer getOffer() {
        return mOffer;
    }
    @Override
    protected void executeBindings() {
        // The bits are copied and cleared together under the lock, so a setOffer call during this
        // pass sets bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        List<String> offerImageImages = null;
        Article offerArticle = null;
        int offerShowPlainPrice = 0;
        boolean offerIsCheapestOffer = false;
        Offer offer = mOffer;
        double offerPrice = 0.0;
        int offerMatchesArticlePrice = 0;
        int offerIsBestPrice = 0;
        boolean offerShowsBadge = false;
        double articlePrice = 0.0;
        java.lang.String offerState = null;
        java.lang.String offerPriceText = null;
        boolean offerIsRemote = false;
        int articlePriceIsZero = 0;
        boolean offerIsPaused = false;
        int ratingViewVisibility = 0;
        java.lang.String articleTitle = null;
        int offerPausedVisibility;
        int offerPromotionVisibility;
        int offerTitleTextColor;
        int offerHasImages;

        // The 0x3 mask covers both an offer change (0x1) and a full rebind (0x2). Otherwise no
        // view is written.
        if ((dirtyFlags & 0x3l) != 0) {
                PromoOption offerPromotion;

                // A null offer leaves the article, promotion and status null, and both cheapest
                // and remote false.
                if (offer != null) {
                    // read offer.article
                    offerArticle = offer.article;
                    // read offer.cheapest
                    offerIsCheapestOffer = offer.cheapest;
                    // read offer.promoOption
                    offerPromotion = offer.promoOption;
                    // read offer.status
                    offerState = offer.status;
                    // read offer.isRemote
                    offerIsRemote = offer.isRemote;
                } else {
                    offerPromotion = null;
                }

                if (((dirtyFlags & 0x3l) != 0)) {
                    // Bit 0x200 (cheapest) enables the check that decides whether the plain price
                    // text is used.
                    if (offerIsCheapestOffer) {
                            dirtyFlags |= 0x200l;
                    }
                    else {
                            dirtyFlags |= 0x100l;
                    }
                }
                // Only offers that are not remote set 0x400 when they are not the cheapest, and
                // 0x400 enables the comparison with the article's minimum price.
                if (!offerIsRemote && ((dirtyFlags & 0x3l) != 0)) {
                    if (offerIsCheapestOffer) {
                            dirtyFlags |= 0x800l;
                    }
                    else {
                            dirtyFlags |= 0x400l;
                    }
                }
                if (((dirtyFlags & 0x3l) != 0)) {
                    // Remote offers (0x2000000) get a GONE rating view. Offers that are not remote
                    // (0x1000000) go through the best-price and badge checks.
                    if (offerIsRemote) {
                            dirtyFlags |= 0x2000000l;
                    }
                    else {
                            dirtyFlags |= 0x1000000l;
                    }
                }

                if (offerArticle != null) {
                    // read offer.article.images
                    offerImageImages = offerArticle.images;
                    // read offer.article.title
                    articleTitle = offerArticle.title;
                }

                int offerPromotionIsNull = offerPromotion == null ? 1 : 0;

                if (((dirtyFlags & 0x3l) != 0)) {
                    if (offerPromotionIsNull != 0) {
                            dirtyFlags |= 0x80000l;
                    }
                    else {
                            dirtyFlags |= 0x40000l;
                    }
                }

                // The match ignores case, so "paused" also counts. A null status leaves the offer
                // not paused.
                if (offerState != null) {
                    offerIsPaused = offerState.equalsIgnoreCase("PAUSED");
                }

                if (((dirtyFlags & 0x3l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x8l;
                            dirtyFlags |= 0x2000l;
                    }
                    else {
                            dirtyFlags |= 0x4l;
                            dirtyFlags |= 0x1000l;
                    }
                }
                if (((dirtyFlags & 0x30000l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x200000l;
                    }
                    else {
                            dirtyFlags |= 0x100000l;
                    }
                }
                if (((dirtyFlags & 0x2004000l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x8000000l;
                    }
                    else {
                            dirtyFlags |= 0x4000000l;
                    }
                }

                    // A null image list counts as size 0, so the offer gets no image.
                    int offerImageImagesSize = offerImageImages != null ? offerImageImages.size() : 0;
                    // INVISIBLE rather than GONE, so the promotion marker keeps its space when
                    // there is no promotion.
                    offerPromotionVisibility = offerPromotionIsNull != 0 ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
                    offerTitleTextColor = offerIsPaused ? getColorFromResource(subtitleText, R.color.black) : getColorFromResource(subtitleText, R.color.blue);
                    // The divider and titleText are shown only for paused offers.
                    offerPausedVisibility = offerIsPaused ? android.view.View.VISIBLE : android.view.View.GONE;
                    offerHasImages = offerImageImagesSize > 0 ? 1 : 0;

                if (((dirtyFlags & 0x3l) != 0)) {
                    // Bit 0x800000 allows the first image to be read further down. With an empty
                    // list no get(0) is attempted.
                    if (offerHasImages != 0) {
                            dirtyFlags |= 0x800000l;
                    }
                    else {
                            dirtyFlags |= 0x400000l;
                    }
                }
        } else {
            offerImageImages = null;
            offerPausedVisibility = 0;
            offerArticle = null;
            offerPromotionVisibility = 0;
            offerIsCheapestOffer = false;
            offerTitleTextColor = 0;
            offerIsRemote = false;
            offerHasImages = 0;
            offerState = null;
            articleTitle = null;
        }

        // Runs for a non-remote offer that is not the cheapest (0x400), for a cheapest offer
        // (0x200), or for a remote offer (0x2000000).
        if (((dirtyFlags & 0x2000600l) != 0)) {
            if (((dirtyFlags & 0x400l) != 0)) {
                if (offer != null) {
                    // read offer.article
                    offerArticle = offer.article;
                    // read offer.price
                    offerPrice = offer.price;
                }
                if (offerArticle != null) {
                    // read offer.article.price
                    articlePrice = offerArticle.minPrice;
                }
                // Uses exact double equality: a price of 10.0 against a minimum of 10.0 gives 1.
                // With a null article the minimum stays 0.0.
                offerMatchesArticlePrice = offerPrice == articlePrice ? 1 : 0;
            }
            if (((dirtyFlags & 0x2000200l) != 0)) {
                if (offer != null) {
                    offerState = offer.status;
                }
                if (offerState != null) {
                    offerIsPaused = offerState.equalsIgnoreCase("PAUSED");
                }
                if (((dirtyFlags & 0x3l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x8l;
                            dirtyFlags |= 0x2000l;
                    }
                    else {
                            dirtyFlags |= 0x4l;
                            dirtyFlags |= 0x1000l;
                    }
                }
                if (((dirtyFlags & 0x30000l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x200000l;
                    }
                    else {
                            dirtyFlags |= 0x100000l;
                    }
                }
                if (((dirtyFlags & 0x2004000l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x8000000l;
                    }
                    else {
                            dirtyFlags |= 0x4000000l;
                    }
                }
                // The plain price is chosen only for a cheapest offer that is not paused.
                if (((dirtyFlags & 0x200l) != 0)) {
                    offerShowPlainPrice = !offerIsPaused ? 1 : 0;
                }
                if (((dirtyFlags & 0x2000000l) != 0)) {
                    // Remote offers get a GONE rating view at this point, and the remote check
                    // further down keeps this value.
                    ratingViewVisibility = android.view.View.GONE;
                }
            }
        }
        java.lang.String offerImageImagesGet;
        if (((dirtyFlags & 0x800000l) != 0) && offerImageImages != null) {
            offerImageImagesGet = offerImageImages.get(0);
        } else {
            offerImageImagesGet = null;
        }
        if ((dirtyFlags & 0x3l) != 0) {
            // An offer that is not the cheapest always uses the points text, even if the cheapest
            // block set the plain-price flag.
            if (!offerIsCheapestOffer) {
                offerShowPlainPrice = 0;
            }
            if (offerHasImages == 0) {
                offerImageImagesGet = null;
            }
            if (((dirtyFlags & 0x3l) != 0)) {
                // Bit 0x20000 asks for the plain price text, and bit 0x10000 for the points text.
                // The price block below builds only the text whose bit is set.
                if (offerShowPlainPrice != 0) {
                        dirtyFlags |= 0x20000l;
                }
                else {
                        dirtyFlags |= 0x10000l;
                }
            }
        } else {
            offerImageImagesGet = null;
            offerShowPlainPrice = 0;
        }
        if (((dirtyFlags & 0x1000000l) != 0)) {
            // For offers that are not remote, being the cheapest counts the same as matching the
            // article's minimum price.
            if (offerIsCheapestOffer) {
                offerMatchesArticlePrice = 1;
            }
            if (((dirtyFlags & 0x1000000l) != 0)) {
                if (offerMatchesArticlePrice != 0) {
                        dirtyFlags |= 0x20l;
                }
                else {
                        dirtyFlags |= 0x10l;
                }
            }
        } else {
            offerMatchesArticlePrice = 0;
        }
        java.lang.String offerPointsPriceText;
        java.lang.String offerPlainPriceText;
        if (((dirtyFlags & 0x30010l) != 0)) {
            // Bit 0x10 (price does not match) checks whether the article's minimum price is 0.0.
            // If so, the offer still counts as the best price. With a null article this compares
            // the 0.0 fallback, so it also counts.
            if (((dirtyFlags & 0x10l) != 0)) {
                if (offer != null) {
                    offerArticle = offer.article;
                }
                articlePriceIsZero = (offerArticle != null ? offerArticle.minPrice : articlePrice) == 0.0 ? 1 : 0;
            }
            if (((dirtyFlags & 0x30000l) != 0)) {
                if (offer != null) {
                    offerPrice = offer.price;
                    offerState = offer.status;
                }
                java.lang.String offerPriceFormatted = FormatUtils.formatDecimal(offerPrice);
                if (offerState != null) {
                    offerIsPaused = offerState.equalsIgnoreCase("PAUSED");
                }
                if (((dirtyFlags & 0x3l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x8l;
                            dirtyFlags |= 0x2000l;
                    }
                    else {
                            dirtyFlags |= 0x4l;
                            dirtyFlags |= 0x1000l;
                    }
                }
                if (((dirtyFlags & 0x30000l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x200000l;
                    }
                    else {
                            dirtyFlags |= 0x100000l;
                    }
                }
                if (((dirtyFlags & 0x2004000l) != 0)) {
                    if (offerIsPaused) {
                            dirtyFlags |= 0x8000000l;
                    }
                    else {
                            dirtyFlags |= 0x4000000l;
                    }
                }
                java.lang.String offerPointsText;
                if (((dirtyFlags & 0x10000l) != 0)) {
                    // The formatted offer.price, a space, then the points string.
                    offerPointsText = offerPriceFormatted + " " + subtitleText.getResources().getString(R.string.points);
                } else {
                    offerPointsText = null;
                }
                // a paused offer's price is followed by a comma, otherwise by a space
                char priceSeparator = offerIsPaused ? ',' : ' ';
                if (((dirtyFlags & 0x10000l) != 0)) {
                    // For example, a paused offer ends with a comma after the points string, and
                    // an active one ends with a space.
                    offerPointsPriceText = offerPointsText + priceSeparator;
                } else {
                    offerPointsPriceText = null;
                }
                if (((dirtyFlags & 0x20000l) != 0)) {
                    offerPlainPriceText = offerPriceFormatted + priceSeparator;
                } else {
                    offerPlainPriceText = null;
                }
            } else {
                offerPlainPriceText = null;
                offerPointsPriceText = null;
            }
        } else {
            offerPlainPriceText = null;
            offerPointsPriceText = null;
        }
        if (((dirtyFlags & 0x1000000l) != 0)) {
            // An offer is the best price if it matches the article's minimum price or if that
            // minimum is 0.0.
            offerIsBestPrice = offerMatchesArticlePrice != 0 ? 1 : articlePriceIsZero;
            if (((dirtyFlags & 0x1000000l) != 0)) {
                if (offerIsBestPrice != 0) {
                        dirtyFlags |= 0x80l;
                }
                else {
                        dirtyFlags |= 0x40l;
                }
            }
        }
        if ((dirtyFlags & 0x3l) != 0) {
            // A zero flag selects the points text. Otherwise the plain text, built only for
            // non-paused cheapest offers, is used.
            offerPriceText = offerShowPlainPrice == 0 ? offerPointsPriceText : offerPlainPriceText;
        }
        boolean offerIsActive;
        // Bit 0x80 (best price) is the only case in which the status is compared with "ACTIVE",
        // ignoring case.
        if (((dirtyFlags & 0x80l) != 0)) {
            if (offer != null) {
                offerState = offer.status;
            }
            offerIsActive = offerState != null ? offerState.equalsIgnoreCase("ACTIVE") : false;
        } else {
            offerIsActive = false;
        }
        if (((dirtyFlags & 0x1000000l) != 0)) {
            // The badge shows only for an offer that is not remote, is the best price and is
            // active. Bit 0x4000 marks the case in which it is not shown.
            if (offerIsBestPrice == 0) {
                offerIsActive = false;
            }
            offerShowsBadge = offerIsActive;
            if (((dirtyFlags & 0x1000000l) != 0)) {
                if (offerIsActive) {
                        dirtyFlags |= 0x8000l;
                }
                else {
                        dirtyFlags |= 0x4000l;
                }
            }
        }
        if (((dirtyFlags & 0x4000l) != 0)) {
            if (offer != null) {
                offerState = offer.status;
            }
            if (offerState != null) {
                offerIsPaused = offerState.equalsIgnoreCase("PAUSED");
            }
            if (((dirtyFlags & 0x3l) != 0)) {
                if (offerIsPaused) {
                        dirtyFlags |= 0x8l;
                        dirtyFlags |= 0x2000l;
                }
                else {
                        dirtyFlags |= 0x4l;
                        dirtyFlags |= 0x1000l;
                }
            }
            if (((dirtyFlags & 0x30000l) != 0)) {
                if (offerIsPaused) {
                        dirtyFlags |= 0x200000l;
                }
                else {
                        dirtyFlags |= 0x100000l;
                }
            }
            if (((dirtyFlags & 0x2004000l) != 0)) {
                if (offerIsPaused) {
                        dirtyFlags |= 0x8000000l;
                }
                else {
                        dirtyFlags |= 0x4000000l;
                }
            }
            // When the badge is not shown, the rating view falls back to GONE.
            ratingViewVisibility = android.view.View.GONE;
        }
        // Example: an offer that is not remote, is the cheapest and is "ACTIVE" gets VISIBLE. One
        // priced at 12.0 against a minimum of 10.0 fails both best-price checks and gets GONE.
        int offerBadgeVisibility = ((dirtyFlags & 0x1000000l) != 0)
                ? (offerShowsBadge ? android.view.View.VISIBLE : ratingViewVisibility) : 0;
        if ((dirtyFlags & 0x3l) != 0) {
            // Only offers that are not remote take the badge result. Remote offers keep the GONE
            // value set earlier.
            if (!offerIsRemote) {
                ratingViewVisibility = offerBadgeVisibility;
            }
        } else {
            ratingViewVisibility = 0;
        }
        if ((dirtyFlags & 0x3l) != 0) {
            // When the offer has no images, loadImage receives null.
            DeviceInfo.loadImage(this.image, offerImageImagesGet);
            this.divider.setVisibility(offerPausedVisibility);
            this.titleText.setVisibility(offerPausedVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, offerPriceText);
            this.subtitleText.setTextColor(offerTitleTextColor);
            this.ratingView.setVisibility(ratingViewVisibility);
            this.progressText.setVisibility(offerPromotionVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, articleTitle);
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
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

    public static OfferViewBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferViewBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag is null or different throws here, so binding works only on a root
        // inflated from the matching layout.
        if (!"layout/card_offer_offer_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OfferViewBinding(bindingComponent, view);
    }

}
