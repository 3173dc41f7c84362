/*
 * Fills a horizontal article card with title, first image and a points price, hiding the points
 * text when the price is zero. setArticle sets dirty bit 1 and schedules a rebind, invalidateAll
 * sets bit 2, and executeBindings rebuilds all three values when either bit is set and writes them
 * in one block. Only the article view, progress view and image are public; title and points text
 * are private and driven only by the binding. bind checks the root tag.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.FormatUtils;

import java.util.List;

public class CardArticleHorizontalBinding extends ViewDataBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout articleView;
    public final ProgressBar progressView;
    public final ImageView image;
    private final FrameLayout root;
    private final TextView title;
    private final TextView pointsText;
    private Article mArticle;
    /**
     * Bit 1 means the article changed and bit 2 a full refresh; bits 4 to 32 exist only in the
     * local copy during a pass and record the image and zero-points branches.
     */
    private long mDirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ch.zalridex.android.R.id.article_buy_layout_progress_view, 4);
        sViewsWithIds.put(ch.zalridex.android.R.id.article_buy_layout_article_view, 5);
    }

    public CardArticleHorizontalBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.articleView = (LinearLayout)bindings[5];
        this.progressView = (ProgressBar)bindings[4];
        this.image = (ImageView)bindings[1];
        this.image.setTag(null);
        this.root = (FrameLayout)bindings[0];
        this.root.setTag(null);
        this.title = (TextView)bindings[2];
        this.title.setTag(null);
        this.pointsText = (TextView)bindings[3];
        this.pointsText.setTag(null);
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
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String title = null;
        int imagesSize = 0;
        String pointsStr = null;
        List<String> images = null;
        int pointsTextVisibility = 0;
        Article article = this.mArticle;
        boolean pointsFree = false;
        String pointsOrText = null;
        if ((dirtyFlags & 3L) != 0L)
        {
            // Only needed to derive the points text and its visibility; a null article leaves it
            // at 0.
            double points = 0.0D;

            if (article != null)
            {
                title = article.title;
                images = article.images;
                points = article.minPrice;
            }

            imagesSize = images != null ? images.size() : 0;
            // Uses minPrice, formatted by FormatUtils.formatDecimal, as the number shown before
            // the points word.
            pointsStr = FormatUtils.formatDecimal(points);
            pointsFree = points == 0.0D;

            if ((dirtyFlags & 3L) != 0L)
            {
                if (pointsFree)
                {
                    dirtyFlags |= 32L;
                } else
                {
                    dirtyFlags |= 16L;
                }
            }

            hasImages = imagesSize > 0;
            pointsOrText = pointsStr + " ";
            // 4 is View.INVISIBLE, so a zero price hides the text but keeps its space in the
            // layout; minPrice 0 gives INVISIBLE, minPrice 150 gives VISIBLE (0).
            pointsTextVisibility = pointsFree ? 4 : 0;

            if ((dirtyFlags & 3L) != 0L)
            {
                if (hasImages)
                {
                    dirtyFlags |= 8L;
                } else
                {
                    dirtyFlags |= 4L;
                }
            }

            // Appends the localized points word, giving the formatted number, a space, then that
            // word.
            pointsOrText = pointsOrText + this.pointsText.getResources().getString(ch.zalridex.android.R.string.points);
        }

        String imageUrl = null;

        // Bit 8 is set only when images has at least one element, so get(0) never runs on an empty
        // list.
        if ((dirtyFlags & 8L) != 0L && images != null)
        {
            imageUrl = images.get(0);
        }

        // Keeps the URL only during a pass with images; otherwise loadImage receives null.
        imageUrl = (dirtyFlags & 3L) != 0L ? (hasImages ? imageUrl : null) : null;

        if ((dirtyFlags & 3L) != 0L)
        {
            DeviceInfo.loadImage(this.image, imageUrl);
            TextViewBindingAdapter.setText(this.title, title);
            TextViewBindingAdapter.setText(this.pointsText, pointsOrText);
            // Text and visibility are set together, so the text is still written for a zero price
            // even though it is then hidden.
            this.pointsText.setVisibility(pointsTextVisibility);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        switch (variableId)
        {
            case 1:
                // A value that is not an Article throws from the cast.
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

    public static CardArticleHorizontalBinding bind(View view)
    {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CardArticleHorizontalBinding bind(View view, DataBindingComponent bindingComponent)
    {
        // Rejects other layouts and roots already bound, since the constructor clears the root
        // tag.
        if (!"layout/card_article_horizontal_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CardArticleHorizontalBinding(bindingComponent, view);
    }
}
