/*
 * Declares the app's HTTP API as a Retrofit interface. Each method maps to one request: @Path
 * arguments fill the path segments, @Query arguments build the query string, and an @Body object
 * is serialized by the converter installed on the Retrofit instance. Calling a method sends
 * nothing; it returns a Call that the caller runs with execute() or enqueue(), and the response is
 * decoded into the declared type. Most methods send the u query parameter, named userHash in
 * several signatures; the login calls, signUp, getVersion and a few others omit it. Every method
 * sends Accept: application/json, and paged lists take offset and itemsperpage path segments.
 */
package ch.zalridex.android.network;

import ch.zalridex.android.model.AppSettings;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ContentField;
import ch.zalridex.android.model2.FileAttachment;
import ch.zalridex.android.model2.UserOffers;
import ch.zalridex.android.model2.VersionInfo;
import ch.zalridex.android.model3.Address;
import ch.zalridex.android.model3.SignupRequest;
import ch.zalridex.android.model3.Review;
import ch.zalridex.android.model3.Transaction;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.ArticlePage;
import ch.zalridex.android.model.article.Category;
import ch.zalridex.android.model.article.ImageLink;
import ch.zalridex.android.model.article.OfferGroup;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.model.article.SearchResult;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.model.article.TextValue;
import ch.zalridex.android.auth.LoginRequest;
import ch.zalridex.android.auth.LoginResponse;
import ch.zalridex.android.auth.TokenRequest;
import ch.zalridex.android.listing.ListingUpdate;
import ch.zalridex.android.model.media.BaseProduct;
import ch.zalridex.android.model.media.MediaReference;
import ch.zalridex.android.model.media.Product;
import ch.zalridex.android.model.media.ProductDetails;
import ch.zalridex.android.model.media.ProductRef;
import ch.zalridex.android.offer.ArticleLink;
import ch.zalridex.android.offer.ChecksumRequest;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.OfferCount;
import ch.zalridex.android.offer.OfferDraft;
import ch.zalridex.android.offer.PricedChecksum;
import ch.zalridex.android.payment2.Amount;
import ch.zalridex.android.payment2.CardPaymentResult;
import ch.zalridex.android.payment2.CreditCard;
import ch.zalridex.android.payment2.PaymentAmount;
import ch.zalridex.android.payment2.PaymentMethod;
import ch.zalridex.android.payment2.PaymentOrder;
import ch.zalridex.android.payment2.PaymentRequest;
import ch.zalridex.android.payment2.PaymentResult;
import ch.zalridex.android.payment2.Promotion;
import ch.zalridex.android.payment2.SupportMessage;
import ch.zalridex.android.model.payment.SessionToken;
import ch.zalridex.android.search.FilterGroups;
import ch.zalridex.android.search.FilterOption;
import ch.zalridex.android.search.Suggestions;
import ch.zalridex.android.model.trade.CommentList;
import ch.zalridex.android.model.trade.Feedback;
import ch.zalridex.android.model.trade.Order;
import ch.zalridex.android.model.trade.TntHolder;
import ch.zalridex.android.model.trade.TradeMessage;
import ch.zalridex.android.model.trade.TradeOffer;
import ch.zalridex.android.upload.ContentBody;
import ch.zalridex.android.ui.PagedList;
import ch.zalridex.android.upload.ImageRef;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * Retrofit.create builds the implementation at run time. The paths here are relative, so they
 * resolve against the base URL configured on the Retrofit instance; a leading slash would drop the
 * base URL's own path prefix.
 */
public interface ApiService {

    /**
     * Returns LoginResponse, the same type as googleLogin, facebookLogin and signUp, so every
     * sign-in route can be handled by one response path.
     */
    @POST("login")
    @Headers({"Accept: application/json"})
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * googleLogin and facebookLogin send the same TokenRequest body and differ only in endpoint.
     */
    @POST("googlelogin")
    @Headers({"Accept: application/json"})
    Call<LoginResponse> googleLogin(@Body TokenRequest request);

    @POST("fblogin")
    @Headers({"Accept: application/json"})
    Call<LoginResponse> facebookLogin(@Body TokenRequest request);

    /**
     * deviceId is URL-encoded into the path. Retrofit rejects a null path value with
     * IllegalArgumentException while building the request, so the Call never reaches the network.
     */
    @DELETE("unregister/{deviceId}")
    @Headers({"Accept: application/json"})
    Call<ApiResponse> unregisterDevice(@Path("deviceId") String deviceId);

    /**
     * cardId fills the path, while the hash travels as the u query parameter like the userHash of
     * the other calls.
     */
    @DELETE("deleteCard/{cardId}")
    @Headers({"Accept: application/json"})
    Call<ApiResponse> deleteCard(@Path("cardId") long cardId, @Query("u") String hash);

    @GET("profile")
    @Headers({"Accept: application/json"})
    Call<UserProfile> getProfile(@Query("u") String userHash);

    @GET("version/{platform}")
    @Headers({"Accept: application/json"})
    Call<VersionInfo> getVersion(@Path("platform") String platform);

    /**
     * Retrofit turns the enum into a path segment through its string converter, or toString() if
     * none matches. For example, offset 0 and amount 20 yield "accounting/<type>/0/20?u=...".
     */
    @GET("accounting/{type}/{offset}/{itemsperpage}")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Transaction>> getAccounting(
            @Path("type") PagedList.PriceType type,
            @Path("offset") long offset,
            @Path("itemsperpage") long amount,
            @Query("u") String userHash);


    @GET("offers/my/filters")
    @Headers({"Accept: application/json"})
    Call<FilterGroups> getMyOfferFilters(@Query("u") String userHash);

    @GET("packages")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Promotion>> getPackages(@Query("u") String userHash);

    @GET("webstamp/products")
    @Headers({"Accept: application/json"})
    Call<ArrayList<BaseProduct>> getWebstampProducts(@Query("u") String userHash);

    /**
     * productId fills the path. The result lists Product entries, and getWebstampMedia takes a
     * mediaTypeId path segment in the same way.
     */
    @GET("webstamp/{productId}/mediatypes")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Product>> getWebstampMediaTypes(@Path("productId") long productId, @Query("u") String userHash);

    @GET("webstamp/{mediaTypeId}/media")
    @Headers({"Accept: application/json"})
    Call<ArrayList<ProductDetails>> getWebstampMedia(@Path("mediaTypeId") long mediaTypeId, @Query("u") String userHash);



    @GET("configuration")
    @Headers({"Accept: application/json"})
    Call<AppSettings> getConfiguration(@Query("u") String userHash);

    @GET(value = "category/{id}/articles")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Category>> getCategoryArticles(@Path("id") long id, @Query("u") String u);

    @GET("mycomments")
    @Headers({"Accept: application/json"})
    Call<CommentList> getMyComments(@Query("u") String u);

    @GET("page/terms")
    @Headers({"Accept: application/json"})
    Call<ContentField> getTermsPage(@Query("u") String u);

    @GET("page/faq")
    @Headers({"Accept: application/json"})
    Call<ContentField> getFaqPage(@Query("u") String u);

    @GET("info")
    @Headers({"Accept: application/json"})
    Call<UserOffers> getInfo(@Query("u") String u);

    @GET("creditcards")
    @Headers({"Accept: application/json"})
    Call<ArrayList<CreditCard>> getCreditCards(@Query("u") String userHash);

    @GET(value = "paymentMethods")
    @Headers({"Accept: application/json"})
    Call<ArrayList<PaymentMethod>> getPaymentMethods(@Query("u") String u);

    /**
     * Returns the raw ResponseBody without conversion, so the caller parses it and must close it
     * to release the connection. getAllCategories, getFullCategories, getPromo, editArticle,
     * sendTrade, changePassword and register return raw bodies too.
     */
    @GET("sortings")
    @Headers({"Accept: application/json"})
    Call<ResponseBody> getSortings(@Query("u") String u);

    /**
     * This PUT has no body; the offer id in the path and u are the whole request.
     */
    @PUT("claimfreeitem/{offerId}")
    @Headers({"Accept: application/json"})
    Call<ApiResponse> claimFreeItem(
            @Path("offerId") long offerId,
            @Query("u") String u);

    @GET("offer/{id}/free")
    @Headers({"Accept: application/json"})
    Call<Offer> freeOffer(
            @Path("id") long id,
            @Query("u") String u);

    @GET("articles/recent")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Article>> getRecentArticles(@Query("u") String u);

    @GET("article/{id}/url")
    @Headers({"Accept: application/json"})
    Call<ImageLink> getArticleUrl(@Path("id") long articleId, @Query("u") String u);

    @PUT("wishlist/toggle/{id}")
    @Headers({"Accept: application/json"})
    Call<ApiResponse> toggleWishlist(@Path("id") long articleId, @Query("u") String u);

    @GET("trades/open")
    @Headers({"Accept: application/json"})
    Call<ArrayList<TradeOffer>> getOpenTrades(@Query("u") String u);

    /**
     * The argument named offerId fills the article/{id} segment.
     */
    @GET("article/{id}")
    @Headers({"Accept: application/json"})
    Call<Article> getArticle(@Path("id") long offerId, @Query("u") String u);

    @GET("offers/member/{username}/{offset}/{itemsperpage}")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Offer>> getMemberOffers(
            @Path("username") String userName,
            @Path("offset") long offset,
            @Path("itemsperpage") long amount,
            @Query("u") String u);

    @GET("offer/{id}")
    @Headers({"Accept: application/json"})
    Call<Offer> getOffer(@Path("id") long offerId, @Query("u") String u);

    @GET("offers/article/{id}")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Offer>> getArticleOffers(@Path("id") long articleId, @Query("u") String u);

    @GET("offers/my/count")
    @Headers({"Accept: application/json"})
    Call<OfferCount> getMyOffersCount(
            @Query("u") String u,
            @Query("c") String conditionIds,
            @Query("s") String sorting);

    /**
     * Example: getMyOffers(20, 10, h, null, "1") requests "offers/my/20/10?u=h&s=1"; the null c is
     * omitted, and query parameters follow the argument order.
     */
    @GET("offers/my/{offset}/{itemsperpage}")
    @Headers({"Accept: application/json"})
    Call<ArrayList<Offer>> getMyOffers(
            @Path("offset") long offset,
            @Path("itemsperpage") long amount,
            @Query("u") String u,
            @Query("c") String conditionIds,
            @Query("s") String sorting);

    /**
     * The argument named articleId fills the {offerid} segment. Like deleteOffer, this call sends
     * no body.
     */
    @PUT("offer/{offerid}/changestatus")
    @Headers({"Accept: application/json"})
    Call<ApiResponse> changeOfferStatus(
            @Path("offerid") long articleId,
            @Query("u") String u);

    @DELETE("offer/{offerid}/delete")
    @Headers({"Accept: application/json"})
    Call<ApiResponse> deleteOffer(
            @Path("offerid") long articleId,
            @Query("u") String u);

    /**
     * getArticles, searchArticles and searchArticlesWithHeaders all hit the same
     * "articles/{offset}/{itemsperpage}" path and differ only in which query parameters they can
     * add. sort is an Integer, so null omits it.
     */
    @GET("articles/{offset}/{itemsperpage}")
    @Headers({"Accept: application/json"})
    Call<SearchResult> getArticles(
            @Path("offset") long offset,
            @Path("itemsperpage") long amount,
            @Query("sort") Integer sort,
            @Query("u") String u);

    /**
     * Shares the OfferRequest body with createArticle but returns a raw ResponseBody instead of an
     * ArticleLink.
     */
    @PUT("article/{id}/edit")
    @Headers("Accept: application/json")
    Call<ResponseBody> editArticle(
            @Path("id") long articleId,
            @Body OfferRequest article,
            @Query("u") String u);

    /**
     * The typed query text becomes a path segment, and Retrofit URL-encodes it so spaces and
     * special characters are escaped.
     */
    @GET("suggestions/{query}")
    @Headers({"Accept: application/json"})
    Call<Suggestions> getSuggestions(
            @Path("query") String query,
            @Query("u") String u);

    /**
     * Each nullable filter is dropped when null. Example: (0, 20, null, "lamp", null, 1, h)
     * requests "articles/0/20?search=lamp&sort=1&u=h".
     */
    @GET("articles/{offset}/{itemsperpage}")
    @Headers({"Accept: application/json"})
    Call<SearchResult> searchArticles(
            @Path("offset") long offset,
            @Path("itemsperpage") long amount,
            @Query("category") Integer categoryId,
            @Query("search") String searchText,
            @Query("searchFilters") String filterIds,
            @Query("sort") Integer sort,
            @Query("u") String u);

    /**
     * The map entries become extra query parameters next to the fixed ones, not HTTP headers.
     * Retrofit throws IllegalArgumentException for a null map, key or value.
     */
    @GET("articles/{offset}/{itemsperpage}")
    @Headers({"Accept: application/json"})
    Call<SearchResult> searchArticlesWithHeaders(
            @Path("offset") long offset,
            @Path("itemsperpage") long amount,
            @Query("category") Integer categoryId,
            @Query("search") String searchText,
            @Query("searchFilters") String filterIds,
            @Query("sort") Integer sort,
            @QueryMap Map<String, String> map,
            @Query("u") String u);

    /**
     * categoryId is sent as c and filterId as f, and each is omitted when null.
     */
    @GET("wishlist/{offset}/{itemsperpage}")
    @Headers({"Accept: application/json"})
    Call<ArticlePage> getWishlist(
            @Path("offset") long offset,
            @Path("itemsperpage") long amount,
            @Query("c") Integer categoryId,
            @Query("f") Integer filterId,
            @Query("u") String u);

    /**
     * Posts one OfferGroup body under the category given in the path.
     */
    @Headers({"Accept: application/json"})
    @POST("category/{id}/bulkoffer")
    Call<ApiResponse> addBulkOffer(
            @Path("id") long categoryId,
            @Body OfferGroup request,
            @Query("u") String u);

    /**
     * buyOffer sends a ChecksumRequest and proposePrice sends a PricedChecksum, each to the offer
     * id in the path.
     */
    @Headers({"Accept: application/json"})
    @PUT("offer/{id}/buy")
    Call<ApiResponse> buyOffer(
            @Path("id") long articleId,
            @Body ChecksumRequest request,
            @Query("u") String u);

    /**
     * editOffer and createOffer share the OfferDraft body and the ArticleLink result; editOffer
     * adds the offer id path segment.
     */
    @Headers({"Accept: application/json"})
    @PUT("offer/{offerid}/edit")
    Call<ArticleLink> editOffer(
            @Path("offerid") long offerId,
            @Body OfferDraft request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @PUT("offer/{id}/proposeprice")
    Call<ApiResponse> proposePrice(
            @Path("id") long articleId,
            @Body PricedChecksum request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @PUT("article/{articleId}/report")
    Call<ApiResponse> reportArticle(
            @Path("articleId") long articleId,
            @Body TextValue request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @PUT("trade/{id}/support")
    Call<ApiResponse> supportTrade(
            @Path("id") long tradeId,
            @Body TradeMessage request,
            @Query("u") String u);

    /**
     * sendTrade and addTradeNote send the same TntHolder body to different trade endpoints, and
     * only sendTrade returns a raw ResponseBody.
     */
    @Headers({"Accept: application/json"})
    @PUT("trade/{id}/send")
    Call<ResponseBody> sendTrade(
            @Path("id") long tradeId,
            @Body TntHolder request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @PUT("trade/{id}/receive")
    Call<ApiResponse> receiveTrade(
            @Path("id") long tradeId,
            @Body Feedback request,
            @Query("u") String u);

    /**
     * Despite the get prefix, this sends a POST with a MediaReference body. previewWebstamp posts
     * a ProductRef to a sibling path, and both return an ImageRef.
     */
    @Headers({"Accept: application/json"})
    @POST("trade/{tradeId}/orderwebstamp")
    Call<ImageRef> getOrderWebstamp(
            @Path("tradeId") long tradeId,
            @Body MediaReference request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @POST("trade/{tradeId}/previewwebstamp")
    Call<ImageRef> previewWebstamp(
            @Path("tradeId") long tradeId,
            @Body ProductRef request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @POST("support")
    Call<ApiResponse> support(
            @Body FileAttachment request,
            @Query("u") String u);

    /**
     * Posts a ContentBody and receives an ImageRef that describes the uploaded image.
     */
    @Headers({"Accept: application/json"})
    @POST("upload/image")
    Call<ImageRef> uploadImage(
            @Body ContentBody request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @POST("article/create")
    Call<ArticleLink> createArticle(
            @Body OfferRequest request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @POST("offer/create")
    Call<ArticleLink> createOffer(
            @Body OfferDraft request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @POST("saveaddress")
    Call<ApiResponse> saveAddress(
            @Body Address request,
            @Query("u") String u);

    @Headers({"Accept: application/json"})
    @POST("signup")
    Call<LoginResponse> signUp(@Body SignupRequest request);

    /**
     * The map is serialized as the request body, so its key names form the contract. The request
     * has no u parameter.
     */
    @Headers({"Accept: application/json"})
    @POST("password")
    Call<ResponseBody> changePassword(@Body Map<String, String> passwords);

    @Headers({"Accept: application/json"})
    @PUT("trade/{id}/addtnt")
    Call<ApiResponse> addTradeNote(
            @Path("id") long id,
            @Body TntHolder holder,
            @Query("u") String u);

    @Headers(value = {"Accept: application/json"})
    @POST(value = "register")
    Call<ResponseBody> register(@Body SessionToken token, @Query(value = "u") String u);

    @Headers(value = {"Accept: application/json"})
    @POST(value = "convert")
    Call<SupportMessage> convert(@Body Amount amount, @Query(value = "u") String u);

    /**
     * The package and credit calls come in matching pairs: buyPackage and loadCredit post a
     * PaymentAmount for a SupportMessage, the datatrans pair posts a PaymentRequest for a
     * PaymentResult, and the creditcard pair posts a PaymentOrder for a CardPaymentResult.
     */
    @Headers(value = {"Accept: application/json"})
    @POST(value = "package/buy")
    Call<SupportMessage> buyPackage(@Body PaymentAmount amount, @Query(value = "u") String u);

    @Headers(value = {"Accept: application/json"})
    @POST(value = "package/datatrans")
    Call<PaymentResult> buyPackageDatatrans(@Body PaymentRequest request, @Query(value = "u") String u);

    @Headers(value = {"Accept: application/json"})
    @POST(value = "package/creditcard")
    Call<CardPaymentResult> buyPackageCreditCard(@Body PaymentOrder promotion, @Query(value = "u") String u);

    @Headers(value = {"Accept: application/json"})
    @POST(value = "credit/load")
    Call<SupportMessage> loadCredit(@Body PaymentAmount amount, @Query(value = "u") String u);

    @Headers(value = {"Accept: application/json"})
    @POST(value = "credit/datatrans")
    Call<PaymentResult> loadCreditDatatrans(@Body PaymentRequest request, @Query(value = "u") String u);

    @Headers(value = {"Accept: application/json"})
    @POST(value = "credit/creditcard")
    Call<CardPaymentResult> loadCreditCard(@Body PaymentOrder promotion, @Query(value = "u") String u);

    @GET(value = "categories/all")
    @Headers(value = {"Accept: application/json"})
    Call<ResponseBody> getAllCategories(@Query(value = "u") String u);

    @GET(value = "categories/full")
    @Headers(value = {"Accept: application/json"})
    Call<ResponseBody> getFullCategories(@Query(value = "u") String u);

    /**
     * Sends no u, so the request carries nothing but the path and the Accept header.
     */
    @GET(value = "categories/lastupdate")
    @Headers(value = {"Accept: application/json"})
    Call<ListingUpdate> getCategoriesLastUpdate();


    /**
     * count is an int path segment, and this call sends no u.
     */
    @GET(value = "toparticles/{count}")
    @Headers(value = {"Accept: application/json"})
    @Deprecated
    Call<ArrayList<Article>> getTopArticles(
            @Path(value = "count") int count);

    /**
     * The code is URL-encoded into the path, and the result is a list rather than a single
     * Article.
     */
    @GET(value = "article/ean/{ean}")
    @Headers(value = {"Accept: application/json"})
    Call<ArrayList<Article>> getArticleByEan(
            @Path(value = "ean") String ean,
            @Query(value = "u") String u);

    /**
     * Looks up a trade by id and decodes the response as an Order.
     */
    @GET(value = "trade/{id}")
    @Headers(value = {"Accept: application/json"})
    Call<Order> getTrade(@Path(value = "id") long id, @Query(value = "u") String u);

    @GET(value = "reviews/my/{offset}/{itemsperpage}")
    @Headers(value = {"Accept: application/json"})
    Call<ArrayList<Review>> getMyReviews(@Path(value = "offset") long offset,
                                         @Path(value = "itemsperpage") long amount,
                                         @Query(value = "u") String u);

    @GET(value = "promo")
    @Headers(value = {"Accept: application/json"})
    Call<ResponseBody> getPromo(@Query(value = "u") String u);

    @GET(value = "states")
    @Headers(value = {"Accept: application/json"})
    Call<ArrayList<StringPair>> getStates(@Query(value = "u") String u);

    /**
     * Fully qualified because the imported SearchResult is the article one; this endpoint decodes
     * into the search2 type. The user value is named userId here but is still sent as u.
     */
    @GET(value = "freeitems/{categoryId}/{offset}/{count}")
    @Headers(value = {"Accept: application/json"})
    Call<ch.zalridex.android.search2.SearchResult> getFreeItems(@Path(value = "categoryId") int categoryId,
                                                                      @Path(value = "offset") int offset,
                                                                      @Path(value = "count") int count,
                                                                      @Query(value = "u") String userId);

    @GET(value = "wishlist/filters")
    @Headers(value = {"Accept: application/json"})
    Call<ArrayList<FilterOption>> getWishlistFilters(@Query(value = "u") String u);
}
