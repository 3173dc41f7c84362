/*
 * Builds the list for one article's offers screen, using each Offer's index field as its view
 * type. The types select a trade card for the article, a share item, a sold-out item, a wishlist
 * cell, a report item, a recent-articles row, or a standard offer card. On construction it
 * requests recent articles from the API and passes them, without the current article, to a nested
 * horizontal ArticleListAdapter. Tapping one of those recent articles opens
 * OffersForArticleActivity. hideRecentHeader affects only holders created or bound after it is
 * called.
 */
package ch.zalridex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import ch.zalridex.android.R;
import ch.zalridex.android.activity.ArticleDetailsActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.callback.PriceListener;
import ch.zalridex.android.databinding.ArticleCardTradeViewBinding;
import ch.zalridex.android.databinding.OfferForArticleCardBinding;
import ch.zalridex.android.model2.FlagCache;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.ArticleShareButton;
import ch.zalridex.android.ui.OfferActionHandler;
import ch.zalridex.android.util.IdGenerator;
import ch.zalridex.android.util.ListItemViews;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.WishlistCellView;
import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OffersForArticleAdapter extends RecyclerView.Adapter<OffersForArticleAdapter.ArticleViewHolder> {

    /**
     * A static view id for the recent-articles RecyclerView. It is drawn once per class and shared
     * by every instance, so setupHorizontalList can find the list inside the row built in
     * createCardHolder.
     */
    private final static int recentListId = IdGenerator.nextId();

    private final static int placeholderId = IdGenerator.nextId();

    /**
     * Held by reference. It may be null; view type, count and id lookups check for that.
     */
    private final ArrayList<Offer> items;

    /**
     * The article this screen is about. Its articleId filters the recent list and feeds the share
     * and report items. Its onWishlist flag is overwritten from FlagCache when the wishlist cell
     * binds.
     */
    private final Article article;

    /**
     * Compared case-insensitively with each offer owner's nickname to choose between the edit
     * state and the distance display.
     */
    private final String ownerName;

    /**
     * Passed to every OfferActionHandler, and also receives image taps on the trade card.
     */
    private final PriceListener articleCallback;

    /**
     * Attached to the wishlist cell; its onClick runs when the cell is tapped.
     */
    private final View.OnClickListener clickListener;

    /**
     * Only onItemUpdated acts: it opens OffersForArticleActivity for the tapped recent article.
     */
    private final ConfigListener listener = new ConfigListener() {

        @Override
        public void onCardBound(ArticleCardAdapter.ArticleCardViewHolder holder) {
        }

        @Override
        public void onItemUpdated(ArticleListAdapter.ArticleListViewHolder holder) {
            Context context = holder.itemView.getContext();
            Intent buyIntent = new Intent(context, OffersForArticleActivity.class);
            Article item = holder.getBuyBinding().getArticle();
            buyIntent.putExtra("ch.zalridex.android.extra_article", (Parcelable) item);
            holder.itemView.getContext().startActivity(buyIntent);
        }

        @Override
        public void onItemRemoved(ArticleListAdapter.ArticleListViewHolder holder) {
        }

        @Override
        public void onItemBound(ArticleListAdapter.ArticleListViewHolder holder) {
        }

    };

    /**
     * A single adapter shared by every recent-articles row. It starts with an empty list and gets
     * its items only from the recent-articles response.
     */
    private final ArticleListAdapter horizontalAdapter =
            new ArticleListAdapter(listener, new ArrayList<>());

    /**
     * Set only by hideRecentHeader and never cleared. It is read when share and recent rows are
     * created and when recent rows are bound.
     */
    private boolean headerHidden = false;

    public OffersForArticleAdapter(ArrayList<Offer> items, PriceListener articleCallback,
                               View.OnClickListener clickListener, String ownerName,
                               Article article) {
        this.items = items;
        this.articleCallback = articleCallback;
        this.clickListener = clickListener;
        this.ownerName = ownerName;
        this.article = article;

        setHasStableIds(true);

        // The request starts when the adapter is built, once per instance. onFailure does nothing,
        // so a failed request leaves the horizontal list as it was.
        Call<ArrayList<Article>> call = ApiClient.getInstance().getService()
                .getRecentArticles(Credentials.backendOverride);
        call.enqueue(new RetryCallback<ArrayList<Article>>() {

            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(Call<ArrayList<Article>> call,
                                   Response<ArrayList<Article>> response) {
                // An unsuccessful response or a null body also leaves the horizontal list
                // unchanged.
                if (response.isSuccessful()) {
                    ArrayList<Article> articles = response.body();
                    if (articles != null) {
                        // the article shown on this screen is left out of the recent list
                        for (Iterator<Article> iterator = articles.iterator(); iterator.hasNext(); ) {
                            Article article1 = iterator.next();
                            if (article1.articleId == article.articleId) {
                                iterator.remove();
                            }
                        }
                        horizontalAdapter.setItems(articles);
                    }
                }
            }

        });

    }

    /**
     * Rows already created keep the views they were built with. Only holders created or bound
     * after this call see the hidden state.
     */
    public void hideRecentHeader() {
        headerHidden = true;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the offer's index field. It is -1 when the list is null or the position is
        // past its end, and -1 selects the plain offer card.
        int type = -1;
        if (items != null && items.size() > position) {
            Offer offer = items.get(position);
            type = offer.index;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for a null list or a null entry; otherwise the offer's id backs the stable
        // ids set in the constructor.
        long id = -1;
        if (items != null) {
            Offer item = items.get(position);
            id = item == null ? -1 : item.id;
        }
        return id;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    public ArticleViewHolder createCardHolder(ViewGroup parent, int viewType) {
        ArticleViewHolder holder;
        // Java switch matching does not depend on case order, so the case -1 placed after default
        // still receives -1. Every other unlisted type falls to default.
        switch (viewType) {
            case 5:
                holder = new ArticleViewHolder(createTradeView(parent.getContext()), 5);
                break;
            case 6:
                View shareView;
                // With the header hidden, the share slot becomes a bare View instead of the share
                // item, and no margins are applied.
                if (headerHidden) {
                    shareView = new View(parent.getContext());
                } else {
                    shareView = ListItemViews.createShareItem(parent.getContext());
                    ViewUtils.setUniformMargins(shareView, R.dimen.half_small_margin);
                }
                holder = new ArticleViewHolder(shareView, 6);
                break;
            case 8:
                shareView = ListItemViews.createSoldOutItem(parent.getContext());
                ViewUtils.setUniformMargins(shareView, R.dimen.half_small_margin);
                holder = new ArticleViewHolder(shareView, 8);
                break;
            case 9:
                // The wishlist cell is created with false and 0. Its real state is applied later
                // by bindWishlistCell.
                WishlistCellView wishlistCell = ListItemViews.createWishlistItem(
                        parent.getContext(), false, 0);
                ViewUtils.setUniformMargins(wishlistCell, R.dimen.half_small_margin);
                holder = new ArticleViewHolder(wishlistCell, 9);
                break;
            case 10:
                View reportItem = ListItemViews.createReportItem(parent.getContext(),
                        article.articleId);
                ViewUtils.setUniformMargins(reportItem, R.dimen.half_small_margin);
                holder = new ArticleViewHolder(reportItem, 10);
                break;
            // Builds the recent-articles row: a header text and a RecyclerView tagged with
            // recentListId. If the header is hidden, the layout is left empty. bindCardHolder
            // fills this row only when the view type is 3.
            default:
                LinearLayout layout = new LinearLayout(parent.getContext());
                if (!headerHidden) {
                    layout.setOrientation(LinearLayout.VERTICAL);
                    TextView headerView = new TextView(parent.getContext());
                    headerView.setText(R.string.recent_articles_title);
                    // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to keep
                    // it from being scaled a second time.
                    int textSize = (int) parent.getContext().getResources()
                            .getDimension(R.dimen.font_size_default);
                    headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    int margin = (int) parent.getContext().getResources()
                            .getDimension(R.dimen.activity_horizontal_margin);
                    // The top padding is twice the side margin. For example, a 16px margin gives
                    // padding of 16 left, 32 top, 16 right and 16 bottom.
                    headerView.setPadding(margin, margin * 2, margin, margin);
                    headerView.setTextColor(
                            parent.getContext().getResources().getColor(R.color.black));
                    TypefaceHelper.typeface(headerView);
                    layout.addView(headerView);
                    RecyclerView recyclerView = new RecyclerView(parent.getContext());
                    recyclerView.setId(recentListId);
                    layout.addView(recyclerView);
                }
                // This 3 only feeds the type != 5 check in the holder constructor. The bound view
                // type still comes from getItemViewType.
                holder = new ArticleViewHolder(layout, 3);
                break;
            case -1:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_offer_for_article, parent, false);
                TypefaceHelper.typeface(view);
                holder = new ArticleViewHolder(view);
        }
        return holder;
    }

    private View createTradeView(Context context) {
        // Margins are applied first, then the height is fixed to card_height.
        View view = LayoutInflater.from(context).inflate(R.layout.article_card_trade_view, null);
        view.setBackgroundColor(context.getResources().getColor(R.color.lightGray));
        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        int height = (int) view.getResources().getDimension(R.dimen.card_height);
        view.getLayoutParams().height = height;
        TypefaceHelper.typeface(view);
        return view;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        bindCardHolder(holder, position);
    }

    /**
     * Dispatches on the RecyclerView view type. Types 3, 5, 6 and 9 get their own binding, types 8
     * and 10 get none, and every other type is bound as a standard offer card.
     */
    public void bindCardHolder(ArticleViewHolder holder, int position) {
        // The horizontal list is attached on each bind unless the header is hidden. In that case
        // the row holds no RecyclerView to find.
        if (holder.getItemViewType() == 3) {
            if (!headerHidden) {
                holder.setupHorizontalList();
            }
        } else if (holder.getItemViewType() == 5) {
            holder.bindTradeData(article);
        } else if (holder.getItemViewType() == 6) {
            holder.loadAvatar(article.articleId);
        } else if (holder.getItemViewType() != 8 && holder.getItemViewType() != 10) {
            if (holder.getItemViewType() == 9) {
                // A cached flag, looked up by the article id as a string, is written into
                // article.onWishlist before the cell is drawn. When there is no entry, the
                // article's own value stands.
                HashMap<String, Boolean> hashMap = FlagCache.getFlags();
                Boolean flag = hashMap.get(String.valueOf(article.articleId));
                if (flag != null) {
                    article.onWishlist = flag;
                }
                holder.bindWishlistCell((WishlistCellView) holder.itemView,
                        article.onWishlist, article.wishlistCount);
            } else {
                // offer.owner and its nickname are dereferenced directly, so both must be set for
                // every offer that reaches this branch.
                Offer offer = items.get(position);
                holder.getPresenter().bindOffer(offer);
                holder.bindPresenter();

                if (offer.owner.nickname.equalsIgnoreCase(ownerName)) {
                    holder.showFavorite();
                } else {
                    holder.hideFavorite();
                }
            }
        }
    }

    /**
     * Non-static so it can use the adapter's callbacks, the shared horizontal adapter and the
     * recent-list id.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder {

        private OfferActionHandler presenter;

        /**
         * Used only for the -1 type. This is the only constructor that creates a presenter, so
         * getPresenter returns null on holders made by the other constructor.
         */
        public ArticleViewHolder(View itemView) {
            super(itemView);
            OfferForArticleCardBinding binding = OfferForArticleCardBinding.bind(itemView);
            presenter = new OfferActionHandler(binding, articleCallback);
        }

        /**
         * Every holder built by this constructor with a type other than 5 switches the shared
         * horizontal adapter into compact mode. That first happens when the first share, sold-out,
         * wishlist, report or recent row is created.
         */
        public ArticleViewHolder(View itemView, int type) {
            super(itemView);
            if (type != 5) {
                horizontalAdapter.enableCompactMode();
            }
        }

        public OfferActionHandler getPresenter() {
            return presenter;
        }

        public void bindPresenter() {
            presenter.showRatingStars();
        }

        /**
         * On each bind this sets the shared adapter and a new horizontal LinearLayoutManager on
         * the row's list.
         */
        public void setupHorizontalList() {
            if (horizontalAdapter != null) {
                RecyclerView list = itemView.findViewById(recentListId);
                list.setAdapter(horizontalAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(
                        itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
                list.setLayoutManager(layoutManager);
            }
        }

        public void showFavorite() {
            presenter.showEditState();
        }

        public void hideFavorite() {
            presenter.bindDistance();
        }

        /**
         * Reuses a binding already attached to the recycled view when DataBindingUtil finds one;
         * otherwise it binds once here.
         */
        public void bindTradeData(Article article) {
            ArticleCardTradeViewBinding binding = DataBindingUtil.getBinding(itemView);
            if (binding == null) {
                binding = ArticleCardTradeViewBinding.bind(itemView);
            }
            binding.setArticle(article);
            binding.executePendingBindings();

            TextView leftTextView = itemView.findViewById(R.id.article_card_trade_data_line_1);
            TextView rightTextView = itemView.findViewById(R.id.article_card_trade_data_line_2);
            String[] info = {"", ""};
            // The first two pairs are shown only when the article has at least two, each as "key:
            // value". For example, pairs (Size, M) and (Color, Red) give "Size: M" and "Color:
            // Red". With fewer pairs, or a null pair, the line stays blank.
            if (article.data != null && !article.data.isEmpty() && article.data.size() >= 2) {
                for (int i = 0; i < 2; i++) {
                    StringPair pair = article.data.get(i);
                    if (pair != null) {
                        info[i] = pair.key + ": " + pair.value;
                    }
                }
            }
            leftTextView.setText(info[0]);
            rightTextView.setText(info[1]);

            View detailsIcon = itemView.findViewById(R.id.article_card_trade_description);
            // The details icon and the whole-card tap to ArticleDetailsActivity appear when there
            // is a description or at least one data pair, even a single pair that the lines above
            // leave blank.
            if (article.description != null || (article.data != null && !article.data.isEmpty())) {
                detailsIcon.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(itemView.getContext(), ArticleDetailsActivity.class);
                    intent.putExtra("ch.zalridex.android.extra_article", (Parcelable) article);
                    itemView.getContext().startActivity(intent);
                });
            } else {
                detailsIcon.setVisibility(View.GONE);
            }

            // Image taps hand the article's images to articleCallback, starting at index 0.
            itemView.findViewById(R.id.article_image).setOnClickListener(
                    v -> articleCallback.onImageClick(article.images, v, 0));
        }

        /**
         * A new ArticleShareButton is attached to the row on every bind.
         */
        public void loadAvatar(long articleId) {
            new ArticleShareButton(itemView.getContext(), articleId, itemView).attach();
        }

        private void bindWishlistCell(WishlistCellView cell, boolean onWishlist, int wishlistCount) {
            cell.setWishlistState(onWishlist, wishlistCount);
            cell.setOnClickListener(clickListener::onClick);
        }

    }

}
