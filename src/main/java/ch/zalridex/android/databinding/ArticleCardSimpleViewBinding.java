/*
 * Fills a simple article card with the article's title and first image; the price text view is
 * located by id but nothing here writes to it, so callers set it through the public field.
 * setArticle sets dirty bit 1 and schedules a rebind, invalidateAll sets bit 2, and
 * executeBindings applies title and image whenever either bit is set. bind checks the root tag
 * before building the binding.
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
import android.widget.TextView;

import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.util.DeviceInfo;

import java.util.List;

public class ArticleCardSimpleViewBinding extends ViewDataBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final ImageView image;
    public final TextView priceText;
    public final TextView title;
    private final FrameLayout root;
    private Article mArticle;
    /**
     * Bit 1 is the article and bit 2 a full refresh; bits 4 and 8 are added only to the local copy
     * during a pass to record whether images exist.
     */
    private long mDirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ch.zalridex.android.R.id.article_price_text, 3);
    }

    public ArticleCardSimpleViewBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.image = (ImageView)bindings[1];
        // Views found through binding tags have the tag cleared after mapping; priceText is
        // skipped because it is found by id.
        this.image.setTag(null);
        this.priceText = (TextView)bindings[3];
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
        notifyPropertyChanged(1);
        super.requestRebind();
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
        List<String> images = null;
        Article article = this.mArticle;
        // Runs when the article changed or a full refresh was requested; otherwise the views keep
        // their values.
        if ((dirtyFlags & 3L) != 0L)
        {
            if (article != null)
            {
                title = article.title;
                images = article.images;
            }

            // A null article and a null images list both count as zero images.
            int imagesSize = images != null ? images.size() : 0;
            hasImages = imagesSize > 0;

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
        }

        String imageUrl = null;
        // Bit 8 is set only when at least one image exists, which keeps get(0) off an empty list;
        // a list of two URLs shows the first.
        if ((dirtyFlags & 8L) != 0L && images != null)
        {
            imageUrl = images.get(0);
        }

        // With no images the URL stays null and loadImage is still called with it.
        imageUrl = (dirtyFlags & 3L) != 0L ? (hasImages ? imageUrl : null) : null;

        if ((dirtyFlags & 3L) != 0L)
        {
            DeviceInfo.loadImage(this.image, imageUrl);
            TextViewBindingAdapter.setText(this.title, title);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        switch (variableId)
        {
            case 1:
                // A value that is not an Article fails the cast; ids other than 1 return false.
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

    public static ArticleCardSimpleViewBinding bind(View view)
    {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ArticleCardSimpleViewBinding bind(View view, DataBindingComponent bindingComponent)
    {
        // Also fails for a root already bound, since the constructor clears the root tag.
        if (!"layout/article_card_simple_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArticleCardSimpleViewBinding(bindingComponent, view);
    }
}
