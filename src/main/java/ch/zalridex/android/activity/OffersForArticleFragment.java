/*
 * Shows one article with its offers and handles the actions taken on them. onViewCreated reads the
 * fragment arguments and fetches the article in one of three ways: from a parcelled Article, from
 * a free-gift Offer, or from a plain article id. The fetched article goes to showArticle. For type
 * 3, showArticle builds a header of cards and list rows. For every other type it fills a
 * RecyclerView with the offers plus marker rows. It then requests either all offers for the
 * article or the single free offer. As a PriceListener, the fragment routes price changes to
 * editing, booking or price proposals. Network callbacks check host or isReady because host is set
 * in onAttach and cleared in onDetach, and the fragment listens on MainThreadBus only between
 * onStart and onStop.
 */
package ch.zalridex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.ArticleCardAdapter;
import ch.zalridex.android.adapter.OffersForArticleAdapter;
import ch.zalridex.android.adapter.ArticleListAdapter;
import ch.zalridex.android.adapter.ImagePagerAdapter;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.callback.ListenerHelper;
import ch.zalridex.android.callback.PriceListener;
import ch.zalridex.android.databinding.ArticleCardTradeViewOpenItemBinding;
import ch.zalridex.android.databinding.OfferForArticleCardBinding;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.WatchlistChange;
import ch.zalridex.android.events.tracking.items.ValidationResult;
import ch.zalridex.android.job.ToggleWishlistJob;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.FlagCache;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.PricedChecksum;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.NotificationHelper;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.ArticleShareButton;
import ch.zalridex.android.ui.OfferActionHandler;
import ch.zalridex.android.ui.OrderConfirmationLauncher;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.ListItemViews;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.PagerBullet;
import ch.zalridex.android.util.widget.WishlistCellView;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OffersForArticleFragment extends Fragment implements PriceListener {

    /**
     * Only assigned on the non-type-3 path in showOffers, so it stays null for open articles and
     * onDetach checks it before clearing its adapter.
     */
    private RecyclerView recyclerView;

    private OffersForArticleAdapter offersAdapter;

    /**
     * Activity this fragment is attached to; every network callback that touches the UI checks it
     * first, since it becomes null once the fragment detaches while a request is still in flight.
     */
    private NavigationActivity host;
    /**
     * Nickname from the arguments, only read on the parcelled-article path; showOffers uses it to
     * move that user's offer to the front.
     */
    private String username = null;
    /**
     * Set from the fetched article in showArticle and read later by the wishlist, share, report
     * and recent-article code, so those callbacks only work once showArticle has run.
     */
    private long articleId;
    /**
     * Type of the fetched article; onPriceChanged uses it to choose between fetching the full
     * offer (type 3) and opening the offer directly.
     */
    private int articleType;
    /**
     * True only when the arguments carry a free-gift offer; it suppresses the wishlist, share,
     * report and recent-article rows.
     */
    private boolean isFreeGift = false;

    private LikeButton wishlistButton;
    private View shareButton;

    /**
     * Kept so onPriceChanged can detach the listener while it sets the button to liked, then
     * reattach the same instance.
     */
    private OnLikeListener wishlistListener;

    /**
     * Image pager of the open-article card, kept so onActivityResult can scroll it to the image
     * the gallery returns.
     */
    private PagerBullet pagerBullet;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host context leaves host null, and onViewCreated then loads nothing.
        if (context instanceof NavigationActivity) {
            this.host = (NavigationActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the adapter and nulling host lets late network responses see a detached
        // fragment and return without touching views.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        offersAdapter = null;

        host = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers_for_article, container, false);
        wishlistButton = view.findViewById(R.id.wishlist_button);
        shareButton = view.findViewById(R.id.offers_for_article_share_button);

        // Back arrow in the layout's toolbar, handled the same way as the system back key.
        view.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> getActivity().onBackPressed());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TypefaceHelper.typeface(view);

        //Set screen title
        Bundle bundle = getArguments();
        // Without arguments the screen stays empty; nothing is loaded.
        if (bundle != null) {
            // An empty or missing title keeps the layout's default toolbar text.
            String screenTitle = bundle.getString("ch.zalridex.android.extra_screen_title", "");
            if (!screenTitle.isEmpty()) {
                ((TextView) view.findViewById(R.id.toolbar_title)).setText(screenTitle);
            }

            Article article = bundle.getParcelable("ch.zalridex.android.extra_article");
            // Local variable that shadows the field; 0 is the default when the extra is absent and
            // is treated as no article id at all.
            long articleId = bundle.getLong("ch.zalridex.android.extra_article_id", 0);

            if (host != null) {
                // Branch order matters: a parcelled Article wins over an id, an id of 0 closes the
                // screen, and a non-zero id loads a free gift if that offer extra is present,
                // otherwise the plain article.
                if (article != null) {
                    //Load article completely
                    isFreeGift = false;
                    username = bundle.getString("ch.zalridex.android.extra_username");

                    // The parcelled article is only used for its id; the full article is always
                    // fetched again before anything is shown.
                    ApiClient.getInstance().getService().getArticle(article.articleId, Credentials.backendOverride).enqueue(new RetryCallback<Article>() {
                        @Override
                        public void onFailure(Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<Article> call, Response<Article> response) {
                            // Host is null when the fragment detached before the response arrived,
                            // so the result is dropped.
                            if (host == null) {
                                //do nothing
                            } else {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        // -1L tells showArticle this is not a free gift, so it
                                        // loads all offers and shows the wishlist and share
                                        // buttons.
                                        showArticle(response.body(), -1L);
                                    } else {
                                        // A successful response with no body means there is
                                        // nothing to show, so the whole activity closes.
                                        host.finish();
                                    }
                                } else {
                                    if (response.errorBody() != null) {
                                        try {
                                            // Parses the error body as an ApiResponse so the
                                            // server's own message can be shown; if parsing
                                            // throws, the error is only printed and the screen
                                            // stays as it is.
                                            ApiResponse r = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                                            DialogUtils.showErrorMessage(host, r.getMessage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                        }
                    });

                } else if (articleId == 0) {
                    host.finish();
                    return;
                } else {
                    //Load offer for free gift
                    final Offer freeGiftOffer = bundle.getParcelable("ch.zalridex.android.extra_free_gift_offer");
                    if (freeGiftOffer != null) {
                        // Set before the request so showArticle and showOffers already see the
                        // free-gift mode when the response arrives.
                        isFreeGift = true;
                        host.setScreenTitle(getString(R.string.claim_free_gift_title));

                        ApiClient.getInstance().getService().getArticle(freeGiftOffer.articleId, Credentials.backendOverride).enqueue(new RetryCallback<Article>() {
                            @Override
                            public void onFailure(Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<Article> call, Response<Article> response) {
                                if (host == null) {
                                    //do nothing
                                } else {
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // Passing the offer id switches showArticle to the
                                            // single-offer free-gift path.
                                            showArticle(response.body(), freeGiftOffer.id);
                                        } else {
                                            host.finish();
                                        }
                                    } else {
                                        if (response.errorBody() != null) {
                                            try {
                                                ApiResponse r = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                                                DialogUtils.showErrorMessage(host, r.getMessage());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    } else {
                        isFreeGift = false;

                        //Load article
                        int notificationId = bundle.getInt("ch.zalridex.android.extra_notification_id", 0);
                        NotificationHelper.cancelNotification(host, notificationId);

                        ApiClient.getInstance().getService().getArticle(articleId, Credentials.backendOverride).enqueue(new RetryCallback<Article>() {
                            @Override
                            public void onFailure(Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<Article> call, Response<Article> response) {
                                if (host == null) {
                                    //do nothing
                                } else {
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            showArticle(response.body(), -1L);
                                        } else {
                                            host.finish();
                                        }
                                    } else {
                                        if (response.errorBody() != null) {
                                            try {
                                                ApiResponse r = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                                                DialogUtils.showErrorMessage(host, r.getMessage());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Entry point after the article is fetched. It stores the article id and type, picks which
     * container acts as header, starts the offer request and sets up the toolbar buttons. The
     * open-article card is added last, synchronously. freeGiftOfferId is -1L for a normal article,
     * or the free offer's id.
     */
    private void showArticle(final Article article, long freeGiftOfferId) {
        // Guards against a response arriving after the activity, view or host is gone.
        if (!isReady()) {
            return;
        }
        // Kept in fields for later callbacks. articleType picks the edit path in onPriceChanged,
        // and articleId filters the recent list and targets wishlist toggles.
        this.articleId = article.articleId;
        this.articleType = article.type;

        ViewGroup header;
        // Type 3 uses the first child of the open-article container as header and hides the media
        // container; every other type uses the media container itself and hides the open one.
        if (articleType == 3) {
            getView().findViewById(R.id.offers_for_media_article_container).setVisibility(View.GONE);
            ViewGroup openContainer = getView().findViewById(R.id.offers_for_open_article_container);
            openContainer.setVisibility(View.VISIBLE);
            header = (ViewGroup) openContainer.getChildAt(0);
        } else {
            getView().findViewById(R.id.offers_for_open_article_container).setVisibility(View.GONE);
            ViewGroup mediaContainer = getView().findViewById(R.id.offers_for_media_article_container);
            mediaContainer.setVisibility(View.VISIBLE);
            header = mediaContainer;
        }

        // Normal article: all offers are requested, and wishlist and share are wired in the
        // toolbar. For a free gift both buttons are hidden and only the one offer is loaded.
        if (freeGiftOfferId == -1L) {
            loadOffers(article, header);

            //Set wishlist button state, preferring the cached flag
            Boolean wishListed = FlagCache.getFlags().get(String.valueOf(article.articleId));
            if (wishListed != null) {
                article.onWishlist = wishListed;
            }

            wishlistButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            wishlistButton.setLiked(article.onWishlist);
            wishlistListener = new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Liking queues an add (remove=false) and records true in FlagCache so a
                    // reopened screen shows the same state before the server catches up.
                    setWishlisted(articleId, false);
                    FlagCache.getFlags().put(String.valueOf(articleId), true);
                    // The wishlist row only exists on the type-3 path, so the lookup can return
                    // null; when present, its count is changed in place on the article, e.g. 4
                    // becomes 5 on like.
                    WishlistCellView wishlistCell = getView().findViewById(ListItemViews.wishlistCellId);
                    if (wishlistCell != null) {
                        wishlistCell.setWishlistState(true, ++article.wishlistCount);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    // Unliking queues a removal and records false in FlagCache, decrementing the
                    // row count the same way.
                    setWishlisted(articleId, true);
                    FlagCache.getFlags().put(String.valueOf(articleId), false);
                    WishlistCellView wishlistCell = getView().findViewById(ListItemViews.wishlistCellId);
                    if (wishlistCell != null) {
                        wishlistCell.setWishlistState(false, --article.wishlistCount);
                    }
                }
            };
            wishlistButton.setOnLikeListener(wishlistListener);
            // The share action is wired to the toolbar share view for the current article id.
            new ArticleShareButton(host, articleId, shareButton).attach();
        } else {
            wishlistButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            loadOfferById(article, freeGiftOfferId, header);
        }

        // Runs before either offer request can return, so for type 3 the article card sits at
        // index 0 of the header when showOffers later inserts at index 1.
        addOpenArticleView(header, article);
    }

    /**
     * Fetches a single free offer and hands it to showOffers as a one-item list, so both loading
     * paths share the same display code. A failed request leaves the screen without offers.
     */
    private void loadOfferById(final Article article, final long offerId, final ViewGroup header) {
        ApiClient.getInstance().getService().freeOffer(offerId, Credentials.backendOverride).enqueue(new RetryCallback<Offer>() {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(Call<Offer> call, Response<Offer> response) {
                if (response.isSuccessful()) {
                    ArrayList<Offer> offers = new ArrayList<Offer>();
                    Offer offer = response.body();
                    // The offer is marked complete before display.
                    offer.complete = true;
                    offers.add(offer);
                    showOffers(offers, article, header);
                }
            }
        });
    }

    /**
     * Requests every offer for the article; on success the list goes to showOffers unchanged, and
     * a failed request shows nothing more.
     */
    private void loadOffers(final Article article, final ViewGroup header) {
        ApiClient.getInstance().getService().getArticleOffers(article.articleId, Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<Offer>>() {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(Call<ArrayList<Offer>> call, Response<ArrayList<Offer>> response) {
                if (response.isSuccessful()) {
                    ArrayList<Offer> offers = response.body();
                    showOffers(offers, article, header);
                }
            }
        });
    }

    /**
     * Builds the offer area once offers arrive. For type 3 it adds views to the header. For other
     * types it creates the offers RecyclerView and its adapter.
     */
    private void showOffers(ArrayList<Offer> offers, Article article, ViewGroup header) {
        if (!isReady()) {
            return;
        }
        if (article.type == 3) {
            // Only the first offer is shown as a card for open articles; an empty list shows a
            // sold-out row instead.
            if (offers.size() > 0) {
                View offerCardView = LayoutInflater.from(host).inflate(R.layout.card_offer_for_article, null);
                // Reuses a binding if the inflated view already has one, otherwise binds it now.
                OfferForArticleCardBinding binding = DataBindingUtil.getBinding(offerCardView);
                if (binding == null) {
                    binding = OfferForArticleCardBinding.bind(offerCardView);
                }
                OfferActionHandler buyAction = new OfferActionHandler(binding, this);
                Offer offer = offers.get(0);
                buyAction.bindOffer(offer);
                // The signed-in user's own offer gets the edit state instead of the distance line;
                // the nickname match ignores case.
                if (offer.owner.nickname.equalsIgnoreCase(AppPreferences.getUsername(host))) {
                    buyAction.showEditState();
                } else {
                    bindDistance(binding);
                }

                TypefaceHelper.typeface(offerCardView);
                ViewUtils.setUniformMargins(offerCardView, R.dimen.small_margin);
                // Index 1 places the offer card directly beneath the article card that
                // addOpenArticleView put at index 0.
                header.addView(offerCardView, 1);

                if (!isFreeGift) {
                    //Add wishlist, share, report button
                    WishlistCellView wishlistView = ListItemViews.createWishlistItem(host, article.onWishlist, article.wishlistCount);
                    // Tapping the wishlist row clicks the toolbar button, so its like listener
                    // does the actual toggle and count update.
                    wishlistView.setOnClickListener(v -> wishlistButton.callOnClick());
                    header.addView(wishlistView);

                    View shareView = ListItemViews.createShareItem(host);
                    // This local share button shadows the field; it wires the share row to the
                    // same article id as the toolbar.
                    ArticleShareButton shareButton = new ArticleShareButton(host, articleId, shareView);
                    shareButton.attach();
                    header.addView(shareView);

                    header.addView(ListItemViews.createReportItem(host, articleId));
                }

                // Both branches add the recent list; addRecentArticles itself adds nothing for
                // free gifts.
                addRecentArticles(header);
            } else {
                if (!isFreeGift) {
                    header.addView(ListItemViews.createSoldOutItem(host));

                    View shareView = ListItemViews.createShareItem(host);
                    ArticleShareButton shareButton = new ArticleShareButton(host, articleId, shareView);
                    shareButton.attach();
                    header.addView(shareView);
                }

                addRecentArticles(header);
            }
        } else {
            //See if there are offers from logged in user and move them to front
            if (username != null && !username.isEmpty()) {
                int selfOfferIndex = -1;
                for (Offer offer : offers) {
                    if (offer.owner.nickname.equalsIgnoreCase(username)) {
                        selfOfferIndex = offers.indexOf(offer);
                        break;
                    }
                }
                if (selfOfferIndex != -1 && selfOfferIndex != 0) {
                    Collections.swap(offers, 0, selfOfferIndex);
                }
            }

            recyclerView = getView().findViewById(R.id.offers_for_article_recycler);
            int offerCount = offers.size();
            // Marker entries made with Offer.withIndex surround the real offers. One goes at the
            // front, one more goes in only when there were no real offers, and four are appended
            // unless this is a free gift. Three offers give 1+3+4 = 8 rows, no offers give 1+1+4 =
            // 6, and a free gift with one offer gives 2.
            offers.add(0, Offer.withIndex(5));
            if (offerCount == 0) {
                offers.add(Offer.withIndex(8));
            }

            if (!isFreeGift) {
                offers.add(Offer.withIndex(9));
                offers.add(Offer.withIndex(6));
                offers.add(Offer.withIndex(10));
                offers.add(Offer.withIndex(3));
            }

            // The adapter gets the prepared list, this fragment as PriceListener, a wishlist click
            // that goes through the toolbar button, the signed-in username and the article.
            offersAdapter = new OffersForArticleAdapter(offers, this, v -> {
                //wishlist button click listener
                wishlistButton.callOnClick();
            }, AppPreferences.getUsername(host), article);
            // Free gifts have no recent-articles rows, so their header is hidden as well.
            if (isFreeGift) {
                offersAdapter.hideRecentHeader();
            }
            recyclerView.setAdapter(offersAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(host));
        }
    }

    /**
     * Builds the distance line from the offer's distance and its owner's address. Both present
     * gives the formatted distance_display string with distance first; only a distance gives the
     * distance itself; only an address gives the address; neither hides the container.
     */
    private void bindDistance(OfferForArticleCardBinding binding) {
        String distance = "";
        Offer offer = binding.getOffer();
        binding.distanceContainer.setVisibility(View.VISIBLE);
        if (offer.distance != null && !offer.distance.isEmpty()) {
            if (offer.owner.address != null && !offer.owner.address.isEmpty()) {
                distance = getResources().getString(R.string.distance_display, offer.distance, offer.owner.address);
            } else {
                distance = offer.distance;
            }
            binding.distanceContainer.setVisibility(View.VISIBLE);
        } else if (offer.owner.address != null && !offer.owner.address.isEmpty()) {
            distance = offer.owner.address;
            binding.distanceContainer.setVisibility(View.VISIBLE);
        } else {
            binding.distanceContainer.setVisibility(View.GONE);
        }
        binding.distanceText.setText(distance);
    }


    /**
     * Queues a ToggleWishlistJob on the app's job manager in the background; remove=true removes,
     * false adds. Callers pass the article id here.
     */
    private void setWishlisted(long offerId, boolean remove) {
        ZalridexApp.getInstance().getJobManager().addJobInBackground(new ToggleWishlistJob(offerId, remove));
    }

    @Override
    public void onPriceChanged(final Offer offer, double price) {
        // The signed-in nickname decides ownership, compared without regard to case.
        if (offer.owner.nickname.equalsIgnoreCase(AppPreferences.getUsername(host))) {
            //Launch edit screen for this offer
            if (articleType == 3) {
                //Fetch the full offer
                ApiClient.getInstance().getService().getOffer(offer.id, Credentials.backendOverride).enqueue(new RetryCallback<Offer>() {
                    @Override
                    public void onFailure(Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<Offer> call, Response<Offer> response) {
                        if (host == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            final Offer o = response.body();
                            if (o != null) {
                                // Opens the edit screen with the full offer and the cached item
                                // matching its category.
                                host.openAddOpenArticle(o, ItemCache.findItem(ItemCache.getItems(), o.category), null);
                            }
                        }
                    }
                });
            } else {
                // Non-open articles are edited from the offer object already at hand, with no
                // extra fetch.
                host.openOffer(offer, null, null);
            }
        } else {
            if (price <= 0) {
                //booking
                OrderConfirmationLauncher launcher = new OrderConfirmationLauncher(host);
                launcher.launchOrderConfirmation(offer);
            } else {
                //price proposal
                ZalridexApp.getInstance().getAnalytics().logEvent("and_PRICE_PROPOSED_attempt", null);
                // The proposal carries the offer's checksum together with the new price.
                ApiClient.getInstance().getService().proposePrice(offer.id, new PricedChecksum(offer.checksum, price), Credentials.backendOverride).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, final Response<ApiResponse> response) {
                        if (host == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // UI changes and the bus post run on the UI thread.
                            host.runOnUiThread(()-> {
                                // The listener is detached during performClick so the button turns
                                // liked without queuing a toggle job or changing the row count.
                                // FlagCache is set to true directly so the state survives a
                                // reload.
                                if (!wishlistButton.isLiked()) {
                                    wishlistButton.setOnLikeListener(null);
                                    FlagCache.getFlags().put(String.valueOf(articleId), true);
                                    wishlistButton.performClick();
                                    wishlistButton.setOnLikeListener(wishlistListener);
                                }
                                // Success and failure are reported as a ValidationResult on the
                                // bus rather than shown here, so whichever subscriber is listening
                                // displays the message.
                                MainThreadBus.getInstance().post(new ValidationResult(true, getString(R.string.price_proposal_success_message)));
                            });
                        } else {
                            try {
                                // The server's error body supplies the failure message; if it
                                // cannot be parsed, a generic error message is posted instead.
                                final ApiResponse r = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                                if (r != null) {
                                    host.runOnUiThread(()-> {
                                        MainThreadBus.getInstance().post(new ValidationResult(false, r.getMessage()));
                                    });
                                }
                            } catch (Exception e) {
                                MainThreadBus.getInstance().post(new ValidationResult(false, getString(R.string.error_generic)));
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {

                    }
                });
            }
        }
    }

    @Override
    public void onImageClick(List<String> images, View v, int index) {
        // Image taps from the offers adapter open the same full-screen gallery as the open-article
        // pager.
        openFullScreenGallery(images, v, index);
    }

    /**
     * Inflates the open-article card and binds the given article straight away, then fetches the
     * article again and rebinds when it arrives. Any failure, including an empty body, shows an
     * error dialog on the host.
     */
    private View createOpenArticleView(Context context, Article article) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.article_card_trade_view_open_item, null);
        // The card's own background is removed.
        itemView.setBackground(null);
        bindOpenArticle(article, itemView);

        ApiClient.getInstance().getService().getArticle(article.articleId, Credentials.backendOverride).enqueue(new RetryCallback<Article>() {
            @Override
            public void onFailure(Throwable t) {
                if (t instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(host, R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(host, R.string.error_generic);
                }
            }

            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                if (response.isSuccessful()) {
                    Article article = response.body();
                    if (article != null) {
                        bindOpenArticle(article, itemView);
                        return;
                    }
                }
                DialogUtils.showErrorMessage(host, R.string.error_internet_connection);
            }
        });


        TypefaceHelper.typeface(itemView);
        return itemView;
    }

    /**
     * Binds the article to the card and fills the parts the data binding does not cover: the HTML
     * description, the key/value data lines and the image pager.
     */
    private void bindOpenArticle(Article article, View itemView) {
        // Reuses an existing binding on rebind, so the second call from the refetch updates the
        // same views.
        ArticleCardTradeViewOpenItemBinding binding = DataBindingUtil.getBinding(itemView);
        if (binding == null) {
            binding = ArticleCardTradeViewOpenItemBinding.bind(itemView);
        }
        binding.setArticle(article);
        binding.executePendingBindings();

        // A missing or empty description leaves the details text untouched.
        if (article.description != null && !article.description.isEmpty()) {
            TextView descriptionView = itemView.findViewById(R.id.article_card_open_item_details);
            descriptionView.setText(Html.fromHtml(HtmlUtils.toHtml(article.description)));
        }

        TextView dataView = itemView.findViewById(R.id.article_card_open_item_data);
        StringBuilder dataSB = new StringBuilder();
        if (article.data != null && !article.data.isEmpty()) {
            for (StringPair pair : article.data) {
                if (pair != null) {
                    // Each non-null pair becomes "key value" on its own line; the trailing newline
                    // is removed below. For example, pairs (Size, M) and (Color, Red) give "Size
                    // M\nColor Red".
                    dataSB.append(pair.key).append(" ").append(pair.value).append("\n");
                }
            }
            dataSB.delete(dataSB.length() - 1, dataSB.length());
            dataView.setText(dataSB.toString());
            dataView.setVisibility(View.VISIBLE);
        } else {
            dataView.setVisibility(View.GONE);
        }

        pagerBullet = itemView.findViewById(R.id.article_card_open_item_viewpager);
        // The pager gets its own copy of the image list, while the click handler reads
        // article.images at tap time.
        ImagePagerAdapter adapter = new ImagePagerAdapter(new ArrayList<>(article.images));
        // The gallery opens at the page the pager currently shows, not at a fixed index.
        adapter.setClickListener((v) -> openFullScreenGallery(article.images, v, pagerBullet.getViewPager().getCurrentItem()));
        adapter.enableSquareMode();
        pagerBullet.setAdapter(adapter);
        pagerBullet.updateBullets();
        // Any image count other than one, including zero, shows the bullets and keeps only a
        // bottom margin on the details view; exactly one image hides the bullets and uses uniform
        // margins.
        if (article.images.size() != 1) {
            pagerBullet.setBulletsVisible(true);
            ViewUtils.setBottomMargin(itemView.findViewById(R.id.article_card_open_item_details_view), R.dimen.small_margin);
        } else {
            pagerBullet.setBulletsVisible(false);
            ViewUtils.setUniformMargins(itemView.findViewById(R.id.article_card_open_item_details_view), R.dimen.small_margin);
        }
    }

    private void addOpenArticleView(ViewGroup parent, Article article) {
        // Only open articles (type 3) get this card; other types show nothing here.
        if (article.type == 3) {
            //Inflate open item layout
            View item = createOpenArticleView(parent.getContext(), article);
            // Index 0 keeps the card above everything else in the header.
            parent.addView(item, 0);
        }
    }

    /**
     * Appends a titled horizontal list of recent articles, minus the current one, to the header.
     * The adapter is attached empty and filled when the request returns. Free gifts get nothing.
     */
    private void addRecentArticles(ViewGroup header) {
        if (!isFreeGift) {
            //Add recent articles

            RecyclerView recentArticlesList = new RecyclerView(header.getContext());

            ConfigListener listener = new ConfigListener() {
                @Override
                public void onReset() {
                    // On reset the listener attaches itself again through ListenerHelper.
                    ListenerHelper.attach(this);
                }

                @Override
                public void onCardBound(ArticleCardAdapter.ArticleCardViewHolder holder) {

                }

                @Override
                public void onItemUpdated(ArticleListAdapter.ArticleListViewHolder holder) {
                    // Opening a recent article starts a new OffersForArticleActivity with that
                    // article parcelled in the same extra that onViewCreated reads.
                    Intent intent = new Intent(holder.itemView.getContext(), OffersForArticleActivity.class);
                    intent.putExtra("ch.zalridex.android.extra_article", (Parcelable) holder.getBuyBinding().getArticle());

                    holder.itemView.getContext().startActivity(intent);

                }

                @Override
                public void onItemBound(ArticleListAdapter.ArticleListViewHolder holder) {

                }

                @Override
                public void onItemRemoved(ArticleListAdapter.ArticleListViewHolder holder) {

                }
            };

            ArticleListAdapter recentArticlesAdapter = new ArticleListAdapter(listener, new ArrayList<>());
            recentArticlesAdapter.enableCompactMode();
            //fetch articles
            ApiClient.getInstance().getService().getRecentArticles(Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<Article>>() {
                @Override
                public void onFailure(Throwable t) {
                    if (t instanceof NoInternetException) {
                        DialogUtils.showErrorMessage(host, R.string.error_internet_connection);
                    } else {
                        DialogUtils.showErrorMessage(host, R.string.error_generic);
                    }
                }

                @Override
                public void onResponse(Call<ArrayList<Article>> call, Response<ArrayList<Article>> response) {
                    if (response.isSuccessful()) {
                        ArrayList<Article> articles = response.body();
                        if (articles != null) {

                            //Remove current article
                            Iterator<Article> it = articles.iterator();
                            while (it.hasNext()) {
                                Article a = it.next();
                                if (a.articleId == articleId) {
                                    it.remove();
                                }
                            }

                            recentArticlesAdapter.setItems(articles);
                            return;
                        }
                    }
                    // Reached for an unsuccessful response or a null body; both show the
                    // connection error.
                    DialogUtils.showErrorMessage(host, R.string.error_internet_connection);
                }
            });
            recentArticlesList.setAdapter(recentArticlesAdapter);
            recentArticlesList.setLayoutManager(new LinearLayoutManager(header.getContext(), LinearLayoutManager.HORIZONTAL, false));
            ViewUtils.setPadding(recentArticlesList, R.dimen.half_small_margin);

            TextView headerText = new TextView(header.getContext());
            headerText.setText(R.string.recent_articles_title);
            // The font dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX.
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (header.getContext().getResources().getDimension(R.dimen.font_size_default)));
            int padding = (int) header.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);
            // The top padding is double the horizontal margin, e.g. a 16px margin gives padding
            // 16, 32, 16, 16.
            headerText.setPadding(padding, padding * 2, padding, padding);
            headerText.setTextColor(header.getContext().getResources().getColor(R.color.black));
            TypefaceHelper.typeface(headerText);
            header.addView(headerText);

            header.addView(recentArticlesList);
        }
    }

    /**
     * Starts the full-screen gallery with request code 7, passing a copy of the image list and the
     * start index. With a view, a shared-element transition from that view is started through the
     * host activity; without one the fragment starts it itself.
     */
    private void openFullScreenGallery(List<String> images, View v, int index) {
        Intent openPageIntent = new Intent(host, FullScreenGalleryActivity.class);
        openPageIntent.putExtra("ch.zalridex.android.extra_photo_path", new ArrayList<>(images));
        openPageIntent.putExtra("ch.zalridex.android.extra_image_item_id", index);

        if (v != null) {
            final String imageTransitionName = getString(R.string.offer_image_transition);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(host, v, imageTransitionName);
            ActivityCompat.startActivityForResult(host, openPageIntent, 7, options.toBundle());
        } else {
            startActivityForResult(openPageIntent, 7);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery returns the image it ended on, and the pager jumps there without animation;
        // a missing extra gives page 0.
        if (requestCode == 7) {
            if (data != null && pagerBullet != null) {
                int imageId = data.getIntExtra("ch.zalridex.android.extra_image_item_id", 0);
                pagerBullet.setCurrentItem(imageId, false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits bus events to while the fragment is
        // started.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        MainThreadBus.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onAddedToWishlistEvent(WatchlistChange event) {
        // Only removal events act, and they flip the toolbar button's liked state rather than
        // setting it to false; add events are ignored.
        if (wishlistButton != null && !event.isAdded()) {
            wishlistButton.setLiked(!wishlistButton.isLiked());
        }
    }

    /**
     * True only while the activity, the view and host are all present; used before building views
     * from asynchronous results.
     */
    private boolean isReady() {
        return getActivity() != null && getView() != null && host != null;
    }

}
