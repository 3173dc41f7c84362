/*
 * Fills a container with a stack of cards for one order, choosing the cards from the order status
 * and from whether the user matches the seller or buyer nickname. populate clears the container
 * and rebuilds everything. Confirmation cards are inserted at index 0, so they sit above the cards
 * appended after them: address, article, details, webstamp, track-and-trace and contact. The
 * trackCard field links addTrackAndTraceCard to confirmTrade, so a saved tracking number is sent
 * with the send confirmation. Results flow back through onProgress and notifyTradeCanceled, which
 * clear the WishlistCallback and, 1500 ms later, post a TradeConfirmation event on MainThreadBus.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Handler;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.ConfigLoader;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.WebstampActivity;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.callback.ProgressCallback;
import ch.zalridex.android.callback.WishlistCallback;
import ch.zalridex.android.databinding.ArticleCardTradeViewBinding;
import ch.zalridex.android.databinding.TransactionDetailsAddressCardBinding;
import ch.zalridex.android.databinding.TransactionDetailsCardBinding;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.trades.TradeConfirmation;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.model.trade.Order;
import ch.zalridex.android.model.trade.TradeMessage;
import ch.zalridex.android.model.trade.TntHolder;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.crashlytics.android.Crashlytics;

import com.norbsoft.typefacehelper.TypefaceHelper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import java.lang.annotation.Annotation;

/**
 * Builds the card stack for one order inside the given container and passes trade results on to
 * the WishlistCallback. It implements ProgressCallback so that confirmation cards can report back
 * through onProgress.
 */
public class TransactionCards implements ProgressCallback {
    /**
     * Set only when a seller's cards are built, and read by confirmTrade. While it is null or not
     * saved, the trade is sent with an empty TntHolder. A later populate for a non-seller leaves
     * the previous value in place.
     */
    private TrackAndTraceView trackCard;
    /**
     * Used only to look up the print service for the webstamp download; views take their context
     * from the container instead.
     */
    private Context context;

    /**
     * Replaced with a new downloader each time the existing-webstamp button is clicked; null until
     * the first click.
     */
    public WebstampDownloader webstampDownloader;
    private final ViewGroup container;
    private final WishlistCallback callback;

    /**
     * The container receives every card. The callback is cleared whenever a trade step finishes or
     * a webstamp dialog is dismissed.
     */
    public TransactionCards(ViewGroup container, final WishlistCallback callback, Context context) {
        this.callback = callback;
        this.container = container;
        this.context = context;
    }

    /**
     * Example: status "SENT", the user matches the buyer nickname and receptionDate is empty. A
     * receive card goes on top, followed by the seller's address card, the article card and the
     * details wrapper. No seller cards follow, and the contact card appears only if
     * customerService is true.
     */
    public void populate(Order order) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Clearing first lets populate run again for a refreshed order without duplicating cards.
        container.removeAllViews();
        container.setBackgroundColor(container.getResources().getColor(R.color.lightGray));

        // Both roles come from case-insensitive comparisons of the nicknames with
        // Credentials.backendUrl. If neither matches, the user sees the seller's address card and
        // no seller-only cards.
        boolean iAmSeller = order.seller.nickname.equalsIgnoreCase(Credentials.backendUrl);
        final boolean isWinner = order.buyer.nickname.equalsIgnoreCase(Credentials.backendUrl);

        // Statuses are compared case-insensitively; any status other than ORDERED, SENT or
        // CANCELED adds no confirmation card. In ORDERED a user matching both nicknames gets both
        // cards. The receive card ends up above the send card because each is inserted at index 0
        // and the receive card is inserted second.
        if (order.status.equalsIgnoreCase("ORDERED")) {
            if (iAmSeller && (order.sentDate == null || order.sentDate.isEmpty())) {
                addConfirmSendCard(inflater, container, order);
            }
            // In ORDERED a missing endDate also brings up the receive card even when receptionDate
            // is set; the SENT branch below checks receptionDate only.
            if (isWinner && (order.receptionDate == null || order.receptionDate.isEmpty() ||
                    order.endDate == null || order.endDate.isEmpty())) {
                addConfirmReceiveCard(inflater, container, order);
            }
        } else if (order.status.equalsIgnoreCase("SENT")) {
            if (isWinner && (order.receptionDate == null || order.receptionDate.isEmpty())) {
                addConfirmReceiveCard(inflater, container, order);
            }
        } else if (order.status.equalsIgnoreCase("CANCELED")) {
            if (iAmSeller) {
                // nothing to do
            } else {
                // This branch depends only on not being the seller, so it runs even when isWinner
                // is false.
                if (order.receptionDate == null || order.receptionDate.isEmpty() ||
                        order.endDate == null || order.endDate.isEmpty()) {
                    addConfirmReceiveCard(inflater, container, order);
                }
            }
        }

        // address
        if (iAmSeller) {
            // The address card always shows the other party: the buyer to a seller, the seller to
            // everyone else.
            addAddressCard(order.buyer, inflater, container);
        } else {
            addAddressCard(order.seller, inflater, container);
        }

        addArticleCard(inflater, order.article);
        // The details card goes inside its own vertical wrapper, which carries the margins,
        // instead of being added to the container directly.
        LinearLayout linearWrapper = new LinearLayout(container.getContext());
        linearWrapper.setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setMarginsExceptBottom(linearWrapper, R.dimen.small_margin);
        container.addView(linearWrapper);
        addDetailsCard(inflater, linearWrapper, order);

        // The webstamp card also depends on the configuration flag; the track-and-trace card is
        // always shown to the seller.
        if (iAmSeller) {
            // webstamp
            if (ConfigLoader.configuration.showWebstamp) {
                addWebstampCard(inflater, container, order.webstamp, order.id);
            }

            // TnT
            addTrackAndTraceCard(inflater, container, order.tnt, order.id);

        }
        // Added last, so the contact card ends the stack.
        if (order.customerService) {
            addContactCard(container, order.id);
        }
    }

    /**
     * Keeps the wrapper in trackCard so a later send confirmation can check whether a tracking
     * number was saved.
     */
    private void addTrackAndTraceCard(LayoutInflater inflater, final ViewGroup container,
                                      String trackingNumber, long tradeId) {
        View view = inflater.inflate(R.layout.transaction_add_track_and_trace_card, container, false);
        trackCard = new TrackAndTraceView(view);
        trackCard.bind(trackingNumber, tradeId);

        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        TypefaceHelper.typeface(view);
        container.addView(view);
    }

    private void addWebstampCard(LayoutInflater inflater, final ViewGroup container,
                                 final String url, final long tradeId) {
        View view = inflater.inflate(R.layout.transaction_webstamp_card, container, false);

        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        TypefaceHelper.typeface(view);

        CircularProgressButton button = view.findViewById(R.id.transaction_webstamp_button);
        // With no webstamp URL the button offers buying one; otherwise it downloads the existing
        // one.
        if (HtmlUtils.isEmpty(url)) {
            button.setIdleText(container.getContext().getString(R.string.webstamp_buy_now));
            button.setOnClickListener(view1 -> {
                Intent webstampIntent = new Intent(container.getContext(), WebstampActivity.class);
                // The trade id travels as an intent extra. Starting for result with request code
                // 93 returns the result to the hosting Activity, so the container's context must
                // be an Activity or the cast fails.
                webstampIntent.putExtra("ch.zalridex.android.extra_trade_id", tradeId);
                ((Activity)container.getContext()).startActivityForResult(webstampIntent, 93);
            });
        } else {
            button.setIdleText(container.getContext().getString(R.string.webstamp_download_exsisting));
            button.setOnClickListener(view2 -> {
                PrintManager pm = null;
                // PrintManager exists from KitKat on. Below KitKat it stays null, and
                // WebstampDownloader opens the URL in a browser instead of saving it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    pm = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                }
                // Only onDismiss is forwarded, clearing the callback; messages from the downloader
                // are dropped.
                webstampDownloader = new WebstampDownloader((Activity) container.getContext(),
                        pm, url, new MessageCallback() {
                    @Override
                    public void onDismiss() {
                        // wire to callback
                        callback.onClear();
                    }

                    @Override
                    public void onMessage(String message) {
                    }
                });
                // Passing true shows the progress dialog while the file downloads.
                webstampDownloader.download(true);
            });
        }

        container.addView(view);
    }

    private void addContactCard(ViewGroup container, long orderId) {
        Context ctx = container.getContext();
        // Inflated without a parent, so layout attributes on the root of the XML are not applied;
        // margins are set afterwards.
        View contactCard = LayoutInflater.from(ctx).inflate(R.layout.item_with_right_text, null);
        contactCard.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        ((TextView)contactCard.findViewById(R.id.item_text)).setText(R.string.contact_customer_service);
        contactCard.findViewById(R.id.item_right_arrow).setVisibility(View.VISIBLE);
        contactCard.findViewById(R.id.item_right_text).setVisibility(View.GONE);
        contactCard.setOnClickListener(view -> {
            final Context ctx1 = view.getContext();
            // The dialog hands back its text field and itself. A message that is empty after
            // trimming just closes the dialog without sending a request.
            DialogUtils.showEditTextDialog(ctx1, ctx1.getString(R.string.contact_customer_service_dialog_title), (text, dialog) -> {
                if (text != null) {
                    KeyboardUtils.hideKeyboard(text);
                }
                String messageText = text.getText().toString().trim();
                if (messageText != null && !messageText.isEmpty()) {
                    final ProgressDialog progressDialog = DialogUtils.createProgressDialog(ctx1);
                    progressDialog.show();
                    // The request runs asynchronously; the progress dialog stays up until
                    // onResponse or onFailure dismisses it.
                    ApiClient.getInstance().getService().supportTrade(orderId, new TradeMessage(messageText),
                            Credentials.backendOverride).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            // Both dialogs are closed before any result message, whatever the
                            // outcome.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A successful call whose body has isSuccess false and a null or empty
                            // message shows nothing.
                            if (response.isSuccessful()) {
                                final ApiResponse body = response.body();
                                if (body != null) {
                                    if (body.isSuccess()) {
                                        DialogUtils.showInfoMessage((Activity) ctx1, R.string.contact_customer_service_success_message);
                                    } else if (body.getMessage() != null && !body.getMessage().isEmpty()) {
                                        DialogUtils.showErrorMessage((Activity) ctx1, body.getMessage());
                                    }
                                }
                            } else {
                                try {
                                    // The error body is parsed as an ApiResponse with Retrofit's
                                    // converter. Any exception while converting or reading it ends
                                    // in the generic error message.
                                    Converter<ResponseBody, ApiResponse> errorConverter = ApiClient.getInstance().getRetrofit()
                                            .responseBodyConverter(ApiResponse.class, new Annotation[0]);
                                    ApiResponse apiResponse = errorConverter.convert(response.errorBody());

                                    if (apiResponse.getMessage() != null && !apiResponse.getMessage().isEmpty()) {
                                        DialogUtils.showErrorMessage((Activity) ctx1, apiResponse.getMessage());
                                    }
                                } catch (Exception ex) {
                                    DialogUtils.showErrorMessage((Activity) ctx1, R.string.error_generic);
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // NoInternetException gets its own message; every other failure shows
                            // the generic error.
                            if (t instanceof NoInternetException) {
                                DialogUtils.showErrorMessage((Activity) ctx1, R.string.error_internet_connection);
                            } else {
                                DialogUtils.showErrorMessage((Activity) ctx1, R.string.error_generic);
                            }
                        }
                    });
                } else {
                    dialog.dismiss();
                }
            });
        });

        TypefaceHelper.typeface(contactCard);
        ViewUtils.setMarginsExceptBottom(contactCard, R.dimen.small_margin);
        container.addView(contactCard);
    }

    /**
     * Fills an address card for the given profile through data binding and appends it with its
     * star badges.
     */
    private void addAddressCard(UserProfile profile, LayoutInflater inflater, ViewGroup container) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.transaction_details_address_card_view, container, false);
        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);

        // getBinding returns a binding only if the view was inflated through DataBindingUtil;
        // otherwise bind creates one for the plainly inflated view.
        TransactionDetailsAddressCardBinding binding = (TransactionDetailsAddressCardBinding) DataBindingUtil.getBinding(view);
        if (binding == null) {
            binding = TransactionDetailsAddressCardBinding.bind(view);
        }
        binding.setTransaction(profile);
        binding.setStarred(false);
        binding.setListener(DeviceInfo.getInstance());
        // Applies the bound values now rather than on the next frame.
        binding.executePendingBindings();

        ((TextView) view.findViewById(R.id.transaction_details_address_card_title))
                .setText(profile.nickname + " (" + profile.ratingAbsolute + ")");
        // The title above reads, for example, "seller1 (42)" for nickname seller1 and
        // ratingAbsolute 42.
        ViewGroup starContainer = view.findViewById(R.id.transaction_details_address_card_stars);
        // RatingBadges fills starContainer when constructed; the instance itself is not kept.
        new RatingBadges(starContainer, profile, true);

        TypefaceHelper.typeface(view);
        container.addView(view);
    }

    /**
     * Inserted at index 0, so it becomes the top card. ReceiveConfirmation gets this object as its
     * ProgressCallback and reports back through onProgress.
     */
    private void addConfirmReceiveCard(final LayoutInflater inflater, ViewGroup container,
                                                 final Order order) {
        final View view = inflater.inflate(R.layout.transaction_confirm_receive_card, container, false);
        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        TypefaceHelper.typeface(view);

        container.addView(view, 0);
        new ReceiveConfirmation(view, order, this);
    }

    /**
     * Inserted at index 0 like the receive card; its button asks for confirmation in a dialog
     * before confirmTrade runs.
     */
    private void addConfirmSendCard(final LayoutInflater inflater, final ViewGroup container,
                                    final Order order) {
        final View view = inflater.inflate(R.layout.transaction_confirm_send_card, container, false);
        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        TypefaceHelper.typeface(view);

        container.addView(view, 0);
        CircularProgressButton confirmSendButton = view.findViewById(R.id.transaction_confirm_send_button);
        confirmSendButton.setOnClickListener(view1 -> {
            // A fresh article card is built for the dialog, because the one already in the
            // container has a parent and a view can have only one.
            View articleCard = createArticleCard(inflater, order.article);
            DialogUtils.showListDialog(container.getContext(), R.string.transaction_confirm_send_text,
                    articleCard, R.string.transaction_confirm_send_action, R.string.no,
                    (dialog, which) -> {
                        confirmTrade(order.id);
                    });
        });
    }

    /**
     * The Handler is created on the calling thread, the main thread when reached from a click, so
     * error dialogs posted to it show on that thread.
     */
    private void confirmTrade(long tradeId) {
        final Handler handler = new Handler();
        final Dialog dialog = DialogUtils.createProgressDialog(container.getContext());
        dialog.show();

        // An empty TntHolder is sent unless the track card exists and reports its number as saved.
        TntHolder tnt = new TntHolder();
        if (trackCard != null && trackCard.isSaved()) {
            tnt = new TntHolder(trackCard.getTrackingNumber());
        }

        ApiClient.getInstance().getService().sendTrade(tradeId, tnt, Credentials.backendOverride)
                .enqueue(new RetryCallback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> responseBodyCall, Response<ResponseBody> response) {
                        // The progress dialog closes before success or failure is handled.
                        dialog.dismiss();
                        if (response.isSuccessful()) {
                            // On success the callback is cleared, and a TradeConfirmation with
                            // code 4 follows after 1500 ms.
                            notifyTradeCanceled(tradeId);
                        } else {
                            try {
                                Converter<ResponseBody, ApiResponse> responseConverter = ApiClient.getInstance()
                                        .getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]);
                                final ApiResponse apiResponse = responseConverter.convert(response.errorBody());
                                // A null converted body shows nothing. A conversion exception
                                // prints the stack trace and shows the generic error.
                                if (apiResponse != null) {
                                    handler.post(() -> DialogUtils.showErrorMessage((Activity) container.getContext(), apiResponse.getMessage()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.post(() -> DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_generic));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Dialog.dismiss can throw IllegalArgumentException when its window is
                        // gone. Logging it instead of letting it propagate lets the error message
                        // still show, and the failure itself is logged at the end in every case.
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            Crashlytics.logException(e);
                        }
                        try {
                            if (t instanceof NoInternetException) {
                                DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_internet_connection);
                            } else {
                                DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_generic);
                            }
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        Crashlytics.logException(t);
                    }
                });
    }

    /**
     * Adds to the container argument, which populate passes as the wrapper, not to this.container.
     */
    private void addDetailsCard(LayoutInflater inflater, ViewGroup container, Order order) {
        View view = inflater.inflate(R.layout.transaction_details_card_view, container, false);
        TransactionDetailsCardBinding binding = (TransactionDetailsCardBinding) DataBindingUtil.getBinding(view);
        if (binding == null) {
            binding = TransactionDetailsCardBinding.bind(view);
        }
        binding.setItem(order);
        binding.executePendingBindings();
        view.setBackgroundColor(view.getResources().getColor(R.color.white));
        TypefaceHelper.typeface(view);

        container.addView(view);
    }

    /**
     * Unlike the other cards, this one gets its typeface after it is already in the container.
     */
    private void addArticleCard(LayoutInflater inflater, Article article) {
        View view = createArticleCard(inflater, article);
        this.container.addView(view);
        TypefaceHelper.typeface(view);
    }

    /**
     * Builds a bound article card without attaching it, so both the stack and the
     * send-confirmation dialog can use it.
     */
    private View createArticleCard(LayoutInflater inflater, Article article) {
        View view = inflater.inflate(R.layout.article_card_trade_view, container,false);
        ArticleCardTradeViewBinding binding = (ArticleCardTradeViewBinding) DataBindingUtil.getBinding(view);
        if (binding == null) {
            binding = ArticleCardTradeViewBinding.bind(view);
        }
        binding.setArticle(article);
        binding.executePendingBindings();
        TextView dataLine1 = view.findViewById(R.id.article_card_trade_data_line_1);
        TextView dataLine2 = view.findViewById(R.id.article_card_trade_data_line_2);
        String[] datalines = new String[] {"", ""};
        // Data lines need at least two entries, and the first two become "key: value". Example:
        // [("Size","M"),("Color","red")] gives "Size: M" and "Color: red". A list with one entry
        // leaves both lines empty, and a null pair leaves only its own line empty.
        if (article.data != null && !article.data.isEmpty() && article.data.size() >= 2) {
            for (int i = 0; i < 2; i++) {
                StringPair pair = article.data.get(i);
                if (pair != null) {
                    datalines[i] = pair.key + ": " + pair.value;
                }
            }
        }
        dataLine1.setText(datalines[0]);
        dataLine2.setText(datalines[1]);



        View descOuter = view.findViewById(R.id.article_card_trade_description);
        // Any non-null description, even an empty one, shows the section and makes a click on the
        // whole card open it in an HTML dialog.
        if (article.description != null) {
            descOuter.setVisibility(View.VISIBLE);
        } else {
            descOuter.setVisibility(View.GONE);
        }

        if (descOuter.getVisibility() != View.GONE) {
            view.setOnClickListener(view1 ->
                    DialogUtils.showHtmlDialog(view.getContext(), article.description, (DialogInterface.OnClickListener) null)
            );
        }

        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);

        // getLayoutParams is non-null because inflating with container as root supplies params.
        // The height is overridden with card_height, so every article card has the same height.
        int height = (int) view.getResources().getDimension(R.dimen.card_height);
        view.getLayoutParams().height = height;
        return view;
    }

    /**
     * Records the trade through ReviewPrompter and always notifies the callback. The webstamp id is
     * passed on only when it is nonzero and webstampResult is not 2.
     */
    @Override
    public void onProgress(final long tradeId, long webstampId, int webstampResult) {
        if (container != null) {
            ReviewPrompter.markTradedBefore(container.getContext());
        }
        // Example: webstampId 7 with webstampResult 0 clears and then removes id 7; with result 2
        // it only clears; webstampId 0 only clears.
        if (webstampId != 0) {
            callback.onClear();
            if (webstampResult != 2) {
                callback.onRemoveById(webstampId);
            }
        } else {
            callback.onClear();
        }
        // The Handler binds to the calling thread's Looper, and the event with code 1 is posted on
        // MainThreadBus 1500 ms later.
        new Handler().postDelayed(() -> MainThreadBus.getInstance().post(new TradeConfirmation(1, tradeId)), 1500);
    }

    /**
     * Used after a successful send. It clears the callback and posts code 4 after the same 1500 ms
     * delay.
     */
    public void notifyTradeCanceled(final long tradeId) {
        callback.onClear();
        new Handler().postDelayed(() -> MainThreadBus.getInstance().post(new TradeConfirmation(4, tradeId)), 1500);
    }
}
