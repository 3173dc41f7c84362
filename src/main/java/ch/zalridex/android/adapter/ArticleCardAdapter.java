package ch.zalridex.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.databinding.ArticleCardSimpleViewBinding;
import ch.zalridex.android.model.article.Article;

import java.util.ArrayList;

/**
 * Shows each article as a simple card. Clicks go to the listener along with the holder, so the
 * receiver reads the position or binding from the holder.
 */
public class ArticleCardAdapter extends RecyclerView.Adapter<ArticleCardAdapter.ArticleCardViewHolder>
{
    private ArrayList<Article> items = new ArrayList<>();
    private final ConfigListener listener;

    /**
     * Class constructor
     */
    public ArticleCardAdapter(ConfigListener listener, ArrayList<Article> items)
    {
        this.listener = listener;
        // The caller's list is kept, not copied. A null list shows no cards.
        this.items = items;
        // Stable ids come from articleId in getItemId, so two cards with the same articleId share
        // one id.
        setHasStableIds(true);
    }

    /**
     * Creates a new view holder of type ArticleCardViewHolder
     *
     * @param parent   The parent view
     * @param viewType The type of the view
     * @return The ArticleCardViewHolder
     */
    @Override
    public ArticleCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_card_simple_view, parent, false);
        return new ArticleCardViewHolder(view, listener);
    }

    /**
     * Binds the view holder
     *
     * @param holder   The view holder to be binded
     * @param position The position in the list
     */
    @Override
    public void onBindViewHolder(ArticleCardViewHolder holder, int position)
    {
        holder.getBinding().setArticle(items.get(position));
        holder.getBinding().executePendingBindings();
    }

    /**
     * Gets the number of items displayed
     *
     * @return The number of items
     */
    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    /**
     * Gets item id
     *
     * @param position position in the list
     * @return the item id
     */
    @Override
    public long getItemId(int position)
    {
        // Returns -1 only for a null list. In that case the count is 0, so no position is asked
        // for.
        return items == null ? -1 : items.get(position).articleId;
    }

    public class ArticleCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final ArticleCardSimpleViewBinding card;
        private final ConfigListener listener;

        /**
         * Class constructor
         *
         * @param itemView the view to be inflated
         * @param listener the callback listener registered
         */
        public ArticleCardViewHolder(View itemView, ConfigListener listener)
        {
            super(itemView);
            // Every holder gets the adapter's listener, and onClick calls it without a null check.
            card = ArticleCardSimpleViewBinding.bind(itemView);
            this.listener = listener;

            itemView.setOnClickListener(this);
            com.norbsoft.typefacehelper.TypefaceHelper.typeface(itemView);
        }

        public ArticleCardSimpleViewBinding getBinding()
        {
            return card;
        }

        @Override
        public void onClick(View view)
        {
            listener.onCardBound(this);
        }
    }
}
