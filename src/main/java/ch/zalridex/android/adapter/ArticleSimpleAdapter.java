/*
 * Shows TradeOffer entries as simple article cards in a RecyclerView, each card bound to the
 * offer's article and showing its price in points. Each card view carries its TradeOffer as a tag.
 * A tap passes that offer first to the optional selection listener and then to the click listener
 * given at construction. Stable ids come from each offer's id.
 */
package ch.zalridex.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.databinding.ArticleCardSimpleViewBinding;
import ch.zalridex.android.model.trade.TradeOffer;
import ch.zalridex.android.util.FormatUtils;

import java.util.ArrayList;

/**
 * Adapter for simple tradable articles.
 */
public class ArticleSimpleAdapter extends RecyclerView.Adapter<ArticleSimpleAdapter.ArticleSimpleViewHolder> {

    /**
     * The empty initial list is replaced by the constructor argument, which may be null;
     * getItemCount then reports zero.
     */
    private ArrayList<TradeOffer> articles = new ArrayList<>();

    private final WishlistCallback clickListener;

    private WishlistCallback selectionListener;

    public ArticleSimpleAdapter(WishlistCallback listener, ArrayList<TradeOffer> articles) {
        clickListener = listener;
        this.articles = articles;

        // Stable ids let RecyclerView keep item identity across data changes, using the offer ids
        // from getItemId.
        setHasStableIds(true);
    }

    @Override
    public ArticleSimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ArticleSimpleViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_card_simple_view, parent, false);
        ArticleSimpleViewHolder holder = new ArticleSimpleViewHolder(view, clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ArticleSimpleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * The tag set here is what onClick reads back, so it must stay the TradeOffer at this
     * position. executePendingBindings applies the article at once, so a recycled card does not
     * keep showing the previous article until the next frame.
     */
    public void bindHolder(ArticleSimpleViewHolder holder, int position) {
        holder.getBinding().setArticle(articles.get(position).article);
        holder.getBinding().executePendingBindings();
        holder.setPrice(articles.get(position).price);
        holder.itemView.setTag(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for a null list; otherwise the offer's id, which must be unique across the
        // list for stable ids to hold.
        return articles == null ? -1 : articles.get(position).id;
    }

    public void setSelectionListener(WishlistCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Non-static so onClick can read the adapter's current selectionListener.
     */
    public class ArticleSimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ArticleCardSimpleViewBinding binding;

        private final WishlistCallback clickListener;

        public ArticleSimpleViewHolder(View itemView, WishlistCallback listener) {
            super(itemView);
            binding = ArticleCardSimpleViewBinding.bind(itemView);
            clickListener = listener;

            itemView.setOnClickListener(this);

            TypefaceHelper.typeface(itemView);
        }

        public ArticleCardSimpleViewBinding getBinding() {
            return binding;
        }

        @Override
        public void onClick(View v) {
            // The selection listener is read at click time, so one set after this holder was
            // created still receives the tap, and it always runs before the click listener.
            if (selectionListener != null) {
                selectionListener.onAdd((TradeOffer) v.getTag());
            }

            clickListener.onAdd((TradeOffer) v.getTag());
        }

        /**
         * The price view is looked up on each call. The text is FormatUtils.formatDecimal(price),
         * a space and the points string.
         */
        public void setPrice(double price) {
            TextView priceView = ((TextView) itemView.findViewById(R.id.article_price_text));
            priceView.setText(FormatUtils.formatDecimal(price) + " " + itemView.getResources().getString(R.string.points));
        }

    }

}
