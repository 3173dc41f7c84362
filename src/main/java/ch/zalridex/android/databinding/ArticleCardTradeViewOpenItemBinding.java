/*
 * Binds an expanded trade article item in which only the title is driven by the Article:
 * setArticle sets dirty bit 1 and schedules a rebind, invalidateAll sets bit 2, and
 * executeBindings copies the title when either bit is set. The pager, details and data views are
 * located by id and exposed for callers to fill. bind checks the root tag before construction.
 */
package ch.zalridex.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.util.widget.PagerBullet;

public class ArticleCardTradeViewOpenItemBinding extends ViewDataBinding
{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 2 to 5 are looked up by id; slots 0 and 1, the root and the title, come from binding
     * tags.
     */
    private static final SparseIntArray sViewsWithIds;
    public final TextView data;
    public final TextView details;
    public final LinearLayout detailsView;
    public final TextView title;
    public final PagerBullet pagerBullet;
    private final LinearLayout root;
    private Article mArticle;
    /**
     * Bit 1 marks an article change and bit 2 a full refresh; the all-ones start value is
     * overwritten by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ch.zalridex.android.R.id.article_card_open_item_viewpager, 2);
        sViewsWithIds.put(ch.zalridex.android.R.id.article_card_open_item_details_view, 3);
        sViewsWithIds.put(ch.zalridex.android.R.id.article_card_open_item_details, 4);
        sViewsWithIds.put(ch.zalridex.android.R.id.article_card_open_item_data, 5);
    }

    public ArticleCardTradeViewOpenItemBinding(DataBindingComponent bindingComponent, View root)
    {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.data = (TextView)bindings[5];
        this.details = (TextView)bindings[4];
        this.detailsView = (LinearLayout)bindings[3];
        this.title = (TextView)bindings[1];
        this.title.setTag(null);
        this.pagerBullet = (PagerBullet)bindings[2];
        this.root = (LinearLayout)bindings[0];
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
        // Id 1 matches the case in setVariable, so listeners observing that id see each article
        // change.
        notifyPropertyChanged(1);

        super.requestRebind();
    }

    @Override
    protected void executeBindings()
    {
        long dirtyFlags = 0L;
        synchronized(this)
        {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String title = null;
        Article article = this.mArticle;
        // With a null article the title stays null and is passed to the TextView as null text.
        if ((dirtyFlags & 3L) != 0L)
        {
            if (article != null)
            {
                title = article.title;
            }
        }
        if ((dirtyFlags & 3L) != 0L)
        {
            TextViewBindingAdapter.setText(this.title, title);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable)
    {
        switch (variableId)
        {
            case 1:
                // A value that is not an Article throws from the cast; other ids return false.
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

    public static ArticleCardTradeViewOpenItemBinding bind(View view)
    {
        // Passes the default DataBindingComponent, which is null unless one was set.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ArticleCardTradeViewOpenItemBinding bind(View view, DataBindingComponent bindingComponent)
    {
        // A root already bound fails too, because the constructor cleared its tag.
        if (!"layout/article_card_trade_view_open_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ArticleCardTradeViewOpenItemBinding(bindingComponent, view);
    }
}
