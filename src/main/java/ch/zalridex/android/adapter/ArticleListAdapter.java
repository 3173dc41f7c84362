/*
 * Shows a list of articles in up to four row styles, chosen per position from each article's flags
 * and from whether swipe-to-delete is on. getItemViewType picks the style, onCreateViewHolder
 * inflates a layout for it, the holder constructor wires the bindings and click targets, and
 * onBindViewHolder fills in the article. The compact-mode and transition-name settings are read
 * inside the holder constructor, so they only affect holders created after they are set. Every row
 * click is passed to a shared ConfigListener, except on progress rows, whose holders get no
 * listener. The list changes only through setItems, addItems, clear and removeItem, and each sends
 * the matching notify call.
 */
package ch.zalridex.android.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.databinding.ArticleCardBuyBinding;
import ch.zalridex.android.databinding.CardArticleHorizontalBinding;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.util.ViewUtils;

import java.util.ArrayList;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleListViewHolder>
{
    // view types
    private static final int TYPE_BUY = -1;
    /**
     * Only TYPE_BUY, TYPE_PROGRESS and TYPE_SHOW_ALL have their own case in onCreateViewHolder;
     * TYPE_DELETE and any other value get the default card_article_row layout.
     */
    private static final int TYPE_PROGRESS = 2;
    private static final int TYPE_DELETE = 4;
    private static final int TYPE_SHOW_ALL = 11;

    private ArrayList<Article> items = new ArrayList<>();
    /**
     * Read when a holder is built, so enableCompactMode must be called before the list first
     * creates its rows.
     */
    private boolean compactMode = false;
    /**
     * Every non-show-all holder gets this same name on its article image when it is built.
     */
    private String transitionName = "";
    private boolean swipeDeleteEnabled = false;

    private final ConfigListener listener;

    /**
     * Class constructor
     */
    public ArticleListAdapter(ConfigListener listener, ArrayList<Article> items)
    {
        this.listener = listener;
        this.items = items;
        // getItemId must then return a fixed id for each article, which is why it uses articleId
        // instead of the position.
        setHasStableIds(true);
    }

    public void enableCompactMode()
    {

        compactMode = true;
    }

    public void setTransitionName(String transitionName)
    {
        this.transitionName = transitionName;
    }

    /**
     * Creates a new view holder of type ArticleListViewHolder
     *
     * @param parent   The parent view
     * @param viewType The type of the view
     * @return The ArticleListViewHolder
     */
    @Override
    public ArticleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        switch (viewType) {
            case TYPE_PROGRESS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_article_row, parent, false);
                break;
            case TYPE_BUY:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_card_buy, parent, false);
                break;
            case TYPE_SHOW_ALL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_show_all, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_article_row, parent, false);
                break;
        }
        // Progress rows get no listener, so the null check in onClick makes their taps do nothing.
        if (viewType == TYPE_PROGRESS)
            return new ArticleListViewHolder(view, null, viewType);
        else
            return new ArticleListViewHolder(view, listener, viewType);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Flags are checked in a fixed order: favorite beats pinned, and pinned beats
        // swipe-delete. For example, an article with both isFavoriteFlag and isPinnedFlag set is
        // shown as TYPE_PROGRESS, not TYPE_SHOW_ALL.
        return items == null ? TYPE_BUY :
               items.get(position).isFavoriteFlag ? TYPE_PROGRESS
               : items.get(position).isPinnedFlag ? TYPE_SHOW_ALL
                 : swipeDeleteEnabled ? TYPE_DELETE
                 : TYPE_BUY;
    }

    /**
     * Binds the view holder
     *
     * @param holder   The view holder to be binded
     * @param position The position in the list
     */
    @Override
    public void onBindViewHolder(ArticleListViewHolder holder, int position)
    {
        Article article = items.get(position);

        // Show-all rows have no case here and bind nothing; their content comes only from the
        // card_show_all layout.
        switch (holder.getItemViewType()) {
            case TYPE_BUY:
                holder.getBuyBinding().setArticle(article);
                holder.getBuyBinding().executePendingBindings();

                String distance = "";
                // A null or empty distance hides the points layout and sets the text to "", so a
                // recycled row does not keep the previous article's distance.
                if (article.distance != null && !article.distance.isEmpty()) {
                    distance = article.distance;
                    holder.getBuyBinding().pointsLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.getBuyBinding().pointsLayout.setVisibility(View.GONE);
                }

                holder.getBuyBinding().distanceText.setText(distance);
                break;
            case TYPE_PROGRESS:
                holder.showProgress();
                break;
            case TYPE_DELETE:
                // A hidden article shows the delete confirmation in place of the article, and its
                // binding is not updated.
                if (article.isHiddenFlag) {
                    holder.showDeleteLayout();
                } else {
                    holder.hideDeleteLayout();
                    holder.getArticleBinding().setArticle(article);
                    holder.getArticleBinding().executePendingBindings();
                }
                break;
        }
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
        // A null entry also gives -1, so any null entries would all share the same id.
        return items == null ? -1 : items.get(position) == null ? -1 : items.get(position).articleId;
    }

    /**
     * Sets the items of the adapter, adds all the items at once.
     *
     * @param articles articles to be added to the adapter
     */
    public void setItems(ArrayList<Article> articles)
    {
        if (articles == null)
            return;

        if (items == null)
            items = new ArrayList<>();

        // The old rows are removed first, and then the new list is announced as inserted from
        // position 0. For example, replacing 3 items with 5 sends a removal of (0, 3) and then an
        // insertion of (0, 5).
        int size = items.size();
        if (size > 0) {
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
        // The adapter now holds the caller's list object itself, so later changes the caller makes
        // to that list affect this adapter too.
        items = articles;
        notifyItemRangeInserted(0, articles.size());
    }

    public void clear()
    {
        if (items == null)
            return;

        int size = items.size();
        items.clear();

        notifyItemRangeRemoved(0, size);
    }

    /**
     * Adds a single item or a list of items to the adapter
     *
     * @param object the object to be added, could be an instance of Article or ArrayList<Article>
     */
    public void addItems(Object object)
    {
        if (items == null)
            items = new ArrayList<>();

        // Anything that is not an ArrayList is cast to Article, so any other type throws
        // ClassCastException.
        if (object instanceof ArrayList)
            items.addAll((ArrayList<Article>) object);
        else
            items.add((Article) object);

        // The inserted range starts where the old list ended. For example, adding 3 articles to 4
        // gives size 7 and notifies an insertion at 4 with count 3.
        if (object instanceof ArrayList)
            notifyItemRangeInserted(items.size() - ((ArrayList<Article>) object).size(), ((ArrayList<Article>) object).size());
        else
            notifyItemInserted(items.size() - 1);
    }

    public boolean removeItem(Article item)
    {
        // indexOf uses Article.equals, and only the first match is removed.
        int position = items.indexOf(item);
        if (position == -1) {
            return false;
        }

        items.remove(position);
        notifyItemRemoved(position);
        return true;
    }

    public ArrayList<Article> getItems()
    {
        return items;
    }

    public void enableSwipeDelete()
    {

        swipeDeleteEnabled = true;
    }

    public boolean isSwipeDeleteEnabled()
    {

        return swipeDeleteEnabled;
    }

    public class ArticleListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final int viewType;
        private ArticleCardBuyBinding buyBinding;
        private CardArticleHorizontalBinding articleBinding;
        private View deleteLayout;
        private final ConfigListener listener;
        private View deleteYesButton;
        private View deleteNoButton;

        /**
         * Class constructor
         *
         * @param itemView the view to be inflated
         * @param listener the callback listener registered
         * @param viewType type of the view holder, will affect the way views are handled
         */
        public ArticleListViewHolder(View itemView, ConfigListener listener, int viewType)
        {
            super(itemView);
            this.viewType = viewType;
            // The default branch covers progress and delete rows, which both use card_article_row.
            // Only buy rows get buyBinding, and only default rows get articleBinding and the
            // delete controls.
            switch (viewType) {
                case TYPE_BUY:
                    buyBinding = ArticleCardBuyBinding.bind(itemView);
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_SHOW_ALL:
                    itemView.setOnClickListener(this);
                    break;
                default:
                    articleBinding = CardArticleHorizontalBinding.bind(itemView.findViewById(R.id.article_layout));
                    deleteLayout = itemView.findViewById(R.id.delete_layout);
                    ((TextView) deleteLayout.findViewById(R.id.swipe_delete_title)).setText(R.string.remove_from_wishlist_alert);
                    deleteYesButton = deleteLayout.findViewById(R.id.swipe_delete_yes);
                    deleteNoButton = deleteLayout.findViewById(R.id.swipe_delete_no);
                    deleteYesButton.setOnClickListener(this);
                    deleteNoButton.setOnClickListener(this);

                    itemView.findViewById(R.id.article_layout).setOnClickListener(this);
                    // Default rows start with the confirmation hidden; onBindViewHolder shows it
                    // again only for hidden articles.
                    hideDeleteLayout();
                    break;
            }
            this.listener = listener;

            // The buy and article layouts are expected to contain these view ids, but show-all
            // rows skip the lookups.
            if (viewType != TYPE_SHOW_ALL) {
                itemView.findViewById(R.id.article_buy_layout_article_view).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.article_buy_layout_progress_view).setVisibility(View.GONE);

                if (compactMode) {
                    itemView.findViewById(R.id.article_distance_container).setVisibility(View.GONE);
                    // The width is the screen width divided by 2.3. For example, a 1080-pixel
                    // screen gives (int) 469.56, which is 469 pixels.
                    itemView.setLayoutParams(new FrameLayout.LayoutParams((int) (ViewUtils.getScreenWidth() / 2.3f), ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // View.setTransitionName exists only from API 21.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Set the transition name for single view
                    itemView.findViewById(R.id.article_image).setTransitionName(transitionName);
                }
            }

            com.norbsoft.typefacehelper.TypefaceHelper.typeface(itemView);
        }

        public ArticleCardBuyBinding getBuyBinding()
        {

            return buyBinding;
        }

        public CardArticleHorizontalBinding getArticleBinding()
        {

            return articleBinding;
        }

        public void showProgress()
        {
            itemView.findViewById(R.id.article_buy_layout_article_view).setVisibility(View.GONE);
            itemView.findViewById(R.id.article_buy_layout_progress_view).setVisibility(View.VISIBLE);
        }

        public void showDeleteLayout()
        {
            // Buy and show-all holders have no delete layout, so for them this does nothing.
            if (deleteLayout != null) {
                deleteLayout.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.article_buy_layout_article_view).setVisibility(View.GONE);
                itemView.findViewById(R.id.article_buy_layout_progress_view).setVisibility(View.GONE);
            }
        }

        public void hideDeleteLayout()
        {
            if (deleteLayout != null) {
                deleteLayout.setVisibility(View.GONE);
                itemView.findViewById(R.id.article_buy_layout_article_view).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.article_buy_layout_progress_view).setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view)
        {
            // The delete buttons are matched by identity before the row itself. Show-all rows
            // report onReset instead of onItemUpdated.
            if (listener != null) {
                // Only default-type holders have delete buttons; for other holders these fields
                // are null and cannot match the clicked view.
                if (view == deleteYesButton) {
                    listener.onItemRemoved(this);
                } else if (view == deleteNoButton) {
                    listener.onItemBound(this);
                } else if (view == itemView.findViewById(R.id.article_layout) || view == itemView) {
                    if (viewType == TYPE_SHOW_ALL) {
                        listener.onReset();
                    } else {
                        listener.onItemUpdated(this);
                    }
                }
            }
        }

        public Article getItem()
        {
            // Buy rows answer from buyBinding and default rows from articleBinding; show-all rows
            // have neither binding and return null.
            return buyBinding != null ? getBuyBinding().getArticle() : articleBinding != null ? getArticleBinding().getArticle() : null;
        }
    }
}
