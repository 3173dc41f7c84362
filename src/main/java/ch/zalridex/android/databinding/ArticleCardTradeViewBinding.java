/*
 * Fills a trade article card: title and first image come from the Article, and the description
 * shows a fixed resource string followed by " >". The description is written only on a full
 * refresh, bit 2, which invalidateAll sets from the constructor; setArticle sets bit 1 and
 * refreshes title and image only. The two trade line views are found by id and left for callers to
 * fill. bind checks the root tag first.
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

public class ArticleCardTradeViewBinding extends ViewDataBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    public final TextView tradeLine1;
    public final TextView tradeLine2;
    public final TextView description;
    public final ImageView image;
    private final FrameLayout root;
    private final TextView title;
    private Article mArticle;
    /**
     * Bit 1 means the article changed and bit 2 a full refresh; bits 4 and 8 appear only in the
     * local copy during a pass and record whether images exist.
     */
    private long mDirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ch.zalridex.android.R.id.article_card_trade_data_line_1, 4);
        sViewsWithIds.put(ch.zalridex.android.R.id.article_card_trade_data_line_2, 5);
    }

    public ArticleCardTradeViewBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.tradeLine1 = (TextView)bindings[4];
        this.tradeLine2 = (TextView)bindings[5];
        this.description = (TextView)bindings[2];
        this.description.setTag(null);
        this.image = (ImageView)bindings[3];
        this.image.setTag(null);
        this.root = (FrameLayout)bindings[0];
        this.root.setTag(null);
        this.title = (TextView)bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll()
    {
        synchronized(this)
        {
            // Setting bit 2 is what makes the first pass write the description.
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
        if ((dirtyFlags & 3L) != 0L)
        {
            if (article != null)
            {
                title = article.title;
                images = article.images;
            }


            // A null article or a null list both give a size of 0.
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

        // Bit 8 is set only for a non-empty list, so get(0) is reached only when an element
        // exists; for a list of three URLs the first is shown.
        if ((dirtyFlags & 8L) != 0L && images != null)
        {
            imageUrl = images.get(0);
        }

        imageUrl = (dirtyFlags & 3L) != 0L ? (hasImages ? imageUrl : null) : null;

        // Only bit 2 qualifies here, so a later setArticle does not rewrite the description; the
        // text is read from the view's Resources.
        if ((dirtyFlags & 2L) != 0L)
        {
            TextViewBindingAdapter.setText(this.description, this.description.getResources().getString(ch.zalridex.android.R.string.post_custom_article_description_title) + " >");
        }

        if ((dirtyFlags & 3L) != 0L)
        {
            // loadImage runs on each article change, with null when the article has no images.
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
                // A value that is not an Article throws ClassCastException from the cast.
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

    public static ArticleCardTradeViewBinding bind(View view)
    {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ArticleCardTradeViewBinding bind(View view, DataBindingComponent bindingComponent)
    {
        // Roots from other layouts, and roots already bound whose tag the constructor cleared, are
        // rejected.
        if (!"layout/article_card_trade_view_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArticleCardTradeViewBinding(bindingComponent, view);
    }
}
