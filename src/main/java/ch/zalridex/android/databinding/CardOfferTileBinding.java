/*
 * Binds an Offer to one tile: a square image, a price line and a detail line. Setters and
 * invalidateAll() set bits in dirtyFlags and request a rebind. executeBindings() later copies and
 * clears those bits under the object lock, and refreshes all three views when the offer bit or the
 * full-rebind bit is set. In that pass, offer.isValid() picks the source: a valid offer gives its
 * own title and image plus the price_free text, an invalid one gives the article's title, its
 * first image and the offer price in points. bind() checks the root's layout tag before it builds
 * the binding.
 */
package ch.zalridex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.util.widget.SquareImageView;

public class CardOfferTileBinding extends android.databinding.ViewDataBinding {
  
  private static final android.databinding.ViewDataBinding.IncludedLayouts sBindingComponent = null;
  
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // These views have no layout tag, so they are found by id and placed after the tagged slots 0
    // to 3. That is why mapBindings() must be given 6 slots.
    sViewsWithIds.put(R.id.offer_progress_layout, 4);
    sViewsWithIds.put(R.id.offer_layout, 5);
  }
  
  // views
  public final SquareImageView offerImage;
  public final TextView priceText;
  public final TextView detailText;
  private final FrameLayout progressLayout;
  public final android.widget.LinearLayout offerLayout;
  public final ProgressBar offerProgress;
  private Offer offer;
  
  /**
   * Starts with every bit set, and the constructor's invalidateAll() then replaces it with 0x2.
   * Bit 0x1 marks a new offer.
   */
  private long dirtyFlags = -1;
  public CardOfferTileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Slots 0 to 3 hold the views tagged in the layout. Their tags are cleared below so they are
    // not bound a second time.
    final Object[] bindings = mapBindings(bindingComponent, root, 6, sBindingComponent, sViewsWithIds);
    this.offerImage = (SquareImageView) bindings[1];
    this.offerImage.setTag(null);
    this.priceText = (TextView) bindings[3];
    this.priceText.setTag(null);
    this.detailText = (TextView) bindings[2];
    this.detailText.setTag(null);
    this.progressLayout = (FrameLayout) bindings[0];
    this.progressLayout.setTag(null);
    this.offerLayout = (android.widget.LinearLayout) bindings[5];
    this.offerProgress = (ProgressBar) bindings[4];
    setRootTag(root);
    invalidateAll();
  }
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x2 lies in the 0x3 mask every branch of executeBindings() checks, so any
        // pending 0x1 is covered.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  public boolean hasPendingBindings() {
    // True while any bit is pending, including the branch bits executeBindings() sets only on its local copy.
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
  public void setOffer(Offer offer) {
    this.offer = offer;
    synchronized(this) {
      // ORed under the lock so a change made while executeBindings() copies the flags is not lost.
      dirtyFlags |= 0x1L;
    }
    // 8 is the same variable id that setVariable() maps to this setter.
    notifyPropertyChanged(8);
    super.requestRebind();
  }
  public Offer getOffer() {
    return offer;
  }
  
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing in one locked step means a setter called during this pass requests a
      // new pass instead of being wiped.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.util.List<java.lang.String> offerArticleImages = null;
    int offerArticleImagesCount = 0;
    java.lang.String offerBPriceFormatInt32PointsBPrice = null;
    java.lang.String _app_resoucePointsId = null;
    java.lang.String offerArticleImagesGet0 = null;
    java.lang.String articleTitle = null;
    Article offerArticle = null;
    double offerBPriceFormatInt32 = 0.0;
    java.lang.String offerPriceFormat = null;
    java.lang.String AppResoucePrice_free = null;
    boolean offerValid = false;
    // Read once into a local so every expression below sees the same offer, even if setOffer()
    // runs meanwhile.
    Offer offer = this.offer;
    if ((dirtyFlags & 0x3L) != 0) {
      // A null offer counts as invalid, so the tile falls back to the article and points branches.
      offerValid = (((offer != null) ? (offer.isValid()) : false));
      if ((dirtyFlags & 0x3L) != 0) {
        if (offerValid) {
          dirtyFlags |= 0x8L;
          dirtyFlags |= 0x20L;
          dirtyFlags |= 0x80L;
        } else {
          dirtyFlags |= 0x4L;
          dirtyFlags |= 0x10L;
          dirtyFlags |= 0x40L;
        }
      }
    }
    java.lang.String offerArticleTitle = null;
    java.lang.String offerPicture = null;
    java.lang.String offerBPrice = null;
    // 0xf4 gathers every branch bit that needs offer or article data. Each inner test computes
    // only the values the chosen branch will display.
    if ((dirtyFlags & 0xf4L) != 0) {
      if ((dirtyFlags & 0x50L) != 0) {
        offerArticle = ((offer != null) ? (offer.article) : null);
        if ((dirtyFlags & 0x10L) != 0) {
          offerArticleImages = ((offerArticle != null) ? (offerArticle.images) : null);
          // A missing image list counts as zero images. For example, an invalid offer whose
          // article has images ["a", "b"] gets count 2, sets 0x200 and later shows "a".
          offerArticleImagesCount = ((offerArticleImages != null) ? (offerArticleImages.size()) : (0));
          if ((dirtyFlags & 0x10L) != 0) {
            if (offerArticleImagesCount > 0) {
              dirtyFlags |= 0x200L;
            } else {
              dirtyFlags |= 0x100L;
            }
          }
        }
        if ((dirtyFlags & 0x40L) != 0) {
          articleTitle = ((offerArticle != null) ? (offerArticle.title) : null);
        }
      }
      if ((dirtyFlags & 0x4L) != 0) {
        // With a null offer the price falls back to 0.0. The text then becomes the formatted zero,
        // a space and the points string.
        offerPriceFormat = ch.zalridex.android.util.FormatUtils.formatDecimal((offer != null) ? (offer.price) : (offerBPriceFormatInt32));
        _app_resoucePointsId = priceText.getResources().getString(R.string.points);
        offerBPriceFormatInt32PointsBPrice = offerPriceFormat + " " + _app_resoucePointsId;
      }
      if ((dirtyFlags & 0x80L) != 0) {
        offerBPrice = ((offer != null) ? (offer.title) : (null));
      }
      if ((dirtyFlags & 0x20L) != 0) {
        offerPicture = ((offer != null) ? (offer.image) : (null));
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // A valid offer shows the price_free string, otherwise the formatted points price built
      // above.
      AppResoucePrice_free = (offerValid) ?priceText.getResources().getString(R.string.price_free): offerBPriceFormatInt32PointsBPrice;
      // An invalid offer shows the article title, a valid one the offer's own title.
      offerArticleTitle = (!offerValid) ? articleTitle : offerBPrice;
    }
    if ((dirtyFlags & 0x200L) != 0) {
      offerArticleImagesGet0 = ((offerArticleImages != null) ? (offerArticleImages.get(0)) : null);
    }
    if ((dirtyFlags & 0x10L) != 0) {
      // Clears the image when the article has no images, so the loader receives null instead of an
      // element from an empty list.
      offerArticleImagesGet0 = ((offerArticleImagesCount != 0) ? (offerArticleImagesGet0) : (null));
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // For a valid offer, offer.image replaces the article image picked above.
      offerArticleImagesGet0 = (offerValid) ? offerPicture : offerArticleImagesGet0;
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // All three views are written together, and only when the offer bit or the full-rebind bit
      // was set.
      ch.zalridex.android.util.DeviceInfo.loadImage(this.offerImage, offerArticleImagesGet0);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, AppResoucePrice_free);
      android.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, offerArticleTitle);
    }
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    switch (variableId) {
      case 8:
        // A value of another type throws ClassCastException here.
        setOffer((Offer) variable);
        return true;
    }
    // Any other id is declined, so the caller can tell the variable does not belong to this
    // layout.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  public static CardOfferTileBinding bind(View view) {
    return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static CardOfferTileBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
    // A view inflated from a different layout fails here with a RuntimeException that names the
    // tag it found.
    if (!"layout/card_offer_tile_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new CardOfferTileBinding(bindingComponent, view);
  }
}
