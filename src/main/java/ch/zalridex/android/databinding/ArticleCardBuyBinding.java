/*
 * Fills a buy article card from one Article: title, first image, a money price shown as
 * alternative text, a points price and a promo price label. setArticle stores the article, sets
 * dirty bit 1 and schedules a rebind; invalidateAll sets bit 2; executeBindings recomputes every
 * displayed value when either bit is set and writes them all in one block. A zero points price
 * swaps the points line for alternative text, and a zero money price hides the money text. bind
 * accepts only a root whose tag names this layout.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.widget.SquareImageView;

import java.util.List;

public class ArticleCardBuyBinding extends ViewDataBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the three views without bound expressions are found by id; slots 0 to 7 come from
     * binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout articleView;
    public final ProgressBar progressView;
    public final LinearLayout pointsLayout;
    public final TextView distanceText;
    public final SquareImageView image;
    public final TextView priceOrText;
    public final TextView pointsOrText;
    public final TextView pointsText;
    public final TextView priceLayout;
    public final TextView title;
    private final FrameLayout root;
    private Article mArticle;
    /**
     * Bit 1 means the article changed and bit 2 a full refresh; executeBindings adds higher bits
     * to its local copy to note which branch each condition took.
     */
    private long mDirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ch.zalridex.android.R.id.article_buy_layout_progress_view, 8);
        sViewsWithIds.put(ch.zalridex.android.R.id.article_buy_layout_article_view, 9);
        sViewsWithIds.put(ch.zalridex.android.R.id.article_distance_text, 10);
    }

    public ArticleCardBuyBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.articleView = (LinearLayout)bindings[9];
        this.progressView = (ProgressBar)bindings[8];
        this.pointsLayout = (LinearLayout)bindings[6];
        this.pointsLayout.setTag(null);
        this.distanceText = (TextView)bindings[10];
        this.image = (SquareImageView)bindings[1];
        this.image.setTag(null);
        this.priceOrText = (TextView)bindings[4];
        this.priceOrText.setTag(null);
        this.pointsOrText = (TextView)bindings[5];
        this.pointsOrText.setTag(null);
        this.pointsText = (TextView)bindings[3];
        this.pointsText.setTag(null);
        this.priceLayout = (TextView)bindings[7];
        this.priceLayout.setTag(null);
        this.title = (TextView)bindings[2];
        this.title.setTag(null);
        this.root = (FrameLayout)bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll()
    {
        synchronized(this)
        {
            this.mDirtyFlags = 2L;
        }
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

    public void setArticle(Article article)
    {
        this.mArticle = article;
        synchronized(this)
        {
            this.mDirtyFlags |= 1L;
        }
        // Notifies property-change listeners with id 1, the same id setVariable routes to this
        // setter, before scheduling the rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public Article getArticle()
    {
        return this.mArticle;
    }

    @Override
    protected void executeBindings()
    {
        boolean hasImages = false;
        long dirtyFlags = 0L;
        synchronized(this)
        {
            // Taking and clearing the flags under the lock means a setArticle call during the pass
            // leaves bit 1 set for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String pointsStr = null;
        boolean promo = false;
        int priceOrTextVisibility = 0;
        List<String> images = null;
        String title = null;
        int imagesSize = 0;
        Article article = this.mArticle;
        String priceStr = null;
        int pointsOrTextVisibility = 0;
        double price = 0.0D;
        int pointsVisibility = 0;
        double points = 0.0D;
        boolean priceFree = false;
        String priceOrText = null;
        boolean pointsFree = false;
        int promoVisibility = 0;
        // A null article leaves every local at its default: no title, no images, price and points
        // 0, promo false, so the card shows both free states, a hidden promo label and a null
        // image URL.
        if ((dirtyFlags & 3L) != 0L)
        {
            if (article != null)
            {
                title = article.title;
                images = article.images;
                price = article.minPriceMoney;
                points = article.minPrice;
                promo = article.promo;
            }

            if ((dirtyFlags & 3L) != 0L)
            {
                if (promo)
                {
                    dirtyFlags |= 2048L;
                } else
                {
                    dirtyFlags |= 1024L;
                }
            }

            // The currency symbol comes from resources and is passed to the formatter together
            // with the minimum money price.
            priceStr = FormatUtils.formatPriceWithCurrency(price, this.priceOrText.getResources().getString(ch.zalridex.android.R.string.currency_symbol));
            priceFree = price == 0.0D;
            pointsStr = FormatUtils.formatDecimal(points);
            pointsFree = points == 0.0D;
            // 0 is View.VISIBLE and 8 is View.GONE, so the price layout view takes no space unless
            // promo is true.
            promoVisibility = promo ? 0 : 8;

            if ((dirtyFlags & 3L) != 0L)
            {
                if (priceFree)
                {
                    dirtyFlags |= 512L;
                } else
                {
                    dirtyFlags |= 256L;
                }
            }

            if ((dirtyFlags & 3L) != 0L)
            {
                if (pointsFree)
                {
                    dirtyFlags |= 128L;
                    dirtyFlags |= 8L;
                } else
                {
                    dirtyFlags |= 64L;
                    dirtyFlags |= 4L;
                }
            }

            imagesSize = images != null ? images.size() : 0;

            // Example: money price 5 and points 200 give priceFree false, so the or-text is
            // visible, and pointsFree false, so the points line shows and pointsOrText is GONE;
            // points 0 instead hides the points layout and text and shows pointsOrText.
            priceOrText = this.priceOrText.getResources().getString(ch.zalridex.android.R.string.or) + " " + priceStr;
            priceOrTextVisibility = priceFree ? 8 : 0;
            // The points label is built in two steps: number plus space here, then the localized
            // word for points appended below.
            pointsStr = pointsStr + " ";
            pointsOrTextVisibility = pointsFree ? 0 : 8;
            pointsVisibility = pointsFree ? 8 : 0;
            hasImages = imagesSize > 0;

            if ((dirtyFlags & 3L) != 0L)
            {
                if (hasImages)
                {
                    dirtyFlags |= 32L;
                } else
                {
                    dirtyFlags |= 16L;
                }
            }

            pointsStr = pointsStr + this.pointsText.getResources().getString(ch.zalridex.android.R.string.points);
        }

        String imageUrl = null;

        // Bit 32 is set only when the list is non-empty, so get(0) never runs on an empty list.
        if ((dirtyFlags & 32L) != 0L && images != null)
        {
            imageUrl = images.get(0);
        }

        // Drops the URL unless a pass is running and images exist, so an article without images
        // hands loadImage a null URL.
        imageUrl = (dirtyFlags & 3L) != 0L ? (hasImages ? imageUrl : null) : null;

        if ((dirtyFlags & 3L) != 0L)
        {
            this.pointsLayout.setVisibility(pointsVisibility);
            // Called on each pass even when imageUrl is null; how a null URL is displayed is up to
            // DeviceInfo.loadImage.
            DeviceInfo.loadImage(this.image, imageUrl);
            TextViewBindingAdapter.setText(this.priceOrText, priceOrText);
            this.priceOrText.setVisibility(priceOrTextVisibility);
            this.pointsOrText.setVisibility(pointsOrTextVisibility);
            TextViewBindingAdapter.setText(this.pointsText, pointsStr);
            this.pointsText.setVisibility(pointsVisibility);
            this.priceLayout.setVisibility(promoVisibility);
            TextViewBindingAdapter.setText(this.title, title);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        // Id 1 is the article variable; any other id returns false, and a value that is not an
        // Article fails the cast with ClassCastException.
        switch (variableId)
        {
            case 1:
                setArticle((Article) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        return false;
    }

    public static ArticleCardBuyBinding bind(View view)
    {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ArticleCardBuyBinding bind(View view, DataBindingComponent bindingComponent)
    {
        // Rejects views from other layouts and roots already bound, because the constructor clears
        // the root tag.
        if (!"layout/article_card_buy_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArticleCardBuyBinding(bindingComponent, view);
    }
}
