/*
 * Shows a dialog-style screen that either claims a free gift or buys an offer with points,
 * depending on the offer passed in the launching intent. A valid offer takes the free gift path:
 * the gift layout appears if the profile already has a valid address, otherwise the address screen
 * opens first and onActivityResult fetches the config before claiming. Any other offer shows its
 * price, the balance, an optional message and a pickup notice, and its button either places the
 * order or sends the user to buy points. Both network calls reopen the address screen when the
 * server answers with error 125. A successful claim or order finishes with RESULT_OK and posts a
 * RankHolder on MainThreadBus after a short delay.
 */
package ch.zalridex.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.RankHolder;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.offer.ChecksumRequest;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.crashlytics.android.Crashlytics;
import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;

public class OrderConfirmationDialogActivity extends LocalizedBaseActivity {

    /**
     * Set only when the incoming offer is valid; onActivityResult claims the gift instead of
     * ordering only while this is non-null and valid.
     */
    private Offer freeGiftOffer;
    private ProgressDialog progressDialog;
    /**
     * Set only on the purchase path; placeOrder reads its id, checksum and owner, and
     * onActivityResult reads orderAllowed.
     */
    private Offer offer;
    private final View.OnClickListener dismissClickListener = v -> finish();
    /**
     * Becomes true once the address screen returned OK and the fetched config reports a valid
     * address; it picks the RankHolder value posted after success: 1 or 0 for a gift, 2 or -1 for
     * an order.
     */
    private boolean addressSaved = false;
    /**
     * Kept as a field so the error branches of placeOrder can re-attach the same listener that was
     * removed while the request ran.
     */
    private final View.OnClickListener confirmClickListener = v -> {
        placeOrder();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same extra carries either a free gift or a purchasable offer; isValid() decides
        // which path follows.
        Offer freeOffer = getIntent().getParcelableExtra("ch.zalridex.android.extra_offer");
        UserProfile profiles = getIntent().getParcelableExtra("ch.zalridex.android.extra_user_profiles");

        // The free gift path returns here, so none of the buy layout code below runs; if the
        // address screen opens, no content view is set until it returns.
        if (freeOffer.isValid()) {
            freeGiftOffer = freeOffer;
            if (profiles.isAddressValid()) {
                addressSaved = false;
                showFreeGiftLayout();
            } else {
                // 12: request code for creating the address
                startActivityForResult(new Intent(this, AddressDialogActivity.class), 12);
            }
            return;
        }

        // Everything below looks up views of the buy layout, so it must follow setContentView.
        setContentView(R.layout.buy_dialog_layout);
        this.offer = freeOffer;

        // When ordering isn't allowed, the same button becomes a link to the points shop instead
        // of a confirm button.
        if (freeOffer.orderAllowed) {
         setupConfirmButton();
        } else {
           setupBuyPointsButton();
        }


        TextView priceView = findViewById(R.id.buy_dialog_price_text);
        TextView balanceView = findViewById(R.id.buy_dialog_balance_text);

        priceView.setText(FormatUtils.formatDecimal(freeOffer.price)  + " " + getString(R.string.points));
        balanceView.setText(FormatUtils.formatDecimal(profiles.pointsBalance) + " " + getString(R.string.points));

        TextView messageView = findViewById(R.id.buy_dialog_message_text);
        if (freeOffer.message != null && !freeOffer.message.isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(freeOffer.message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // An allowed order with missingPointsCost above 0 relabels the button with that cost
        // formatted with the currency symbol; a cost of 0 keeps the layout's idle text.
        if (freeOffer.orderAllowed && freeOffer.missingPointsCost > 0) {
            String buttonText = getString(R.string.confirm_buy_dialog_buy_now_with_price, FormatUtils.formatPriceWithCurrency(freeOffer.missingPointsCost, getString(R.string.currency_symbol)));
            CircularProgressButton buyDialogConfirmButton = findViewById(R.id.buy_dialog_confirm_button);
            buyDialogConfirmButton.setIdleText(buttonText);
        }

        // A tap on the root view closes the screen until placeOrder turns this off.
        setDismissOnTapEnabled(true);

        View pickupAlertView = findViewById(R.id.buy_dialog_pickup_alert);
        if (freeOffer.buyerPickup) {
            pickupAlertView.setVisibility(View.VISIBLE);
        } else {
            pickupAlertView.setVisibility(View.GONE);
        }

        // Runs after all texts are set, so the helper's typeface reaches the whole filled layout.
        TypefaceHelper.typeface(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the address screen's result is handled; other request codes go straight to super.
        if (requestCode == 12) {

            if (resultCode == RESULT_OK) {
                // The progress dialog covers the config fetch, because the new address is checked
                // through a fresh config rather than through the returned intent.
                progressDialog = DialogUtils.createProgressDialog(this);
                progressDialog.show();

                ZalridexApp.getInstance().getAnalytics().logEvent("and_Address_saved", null);

                ConfigManager.fetchConfig(config -> {

                    // Dismissed first: a free gift claim below shows its own progress dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (config != null) {

                        // If the config is null or still reports no valid address, nothing else
                        // happens and the screen stays as it is.
                        if (config.isAddressValid()) {
                            addressSaved = true;
                            // After a valid address, the gift claim is retried directly; for a
                            // purchase the button is wired and the order is placed at once,
                            // without another tap.
                            if (freeGiftOffer != null && freeGiftOffer.isValid()) {
                                claimFreeGift();
                            } else {
                                if (offer.orderAllowed) {
                                    setupConfirmButton();
                                    placeOrder();
                                } else {
                                  setupBuyPointsButton();
                                }
                            }
                        }
                    }
                });
            } else {
                // Leaving the address screen without saving cancels the whole flow.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The gift layout reuses the buy_dialog_root and buy_dialog_confirm_button ids, so
     * setDismissOnTapEnabled and the button lookup work on it too.
     */
    private void showFreeGiftLayout() {
        setContentView(R.layout.free_gift_confirmation_dialog_layout);
        setDismissOnTapEnabled(true);
        TypefaceHelper.typeface(this);
        findViewById(R.id.buy_dialog_confirm_button).setOnClickListener(v -> claimFreeGift());
    }

    /**
     * Claims freeGiftOffer by id under a progress dialog; each response branch dismisses that
     * dialog first.
     */
    private void claimFreeGift() {

        progressDialog = DialogUtils.createProgressDialog(this);
        progressDialog.show();

        Call<ApiResponse> call = ApiClient.getInstance().getService().claimFreeItem(freeGiftOffer.id, Credentials.backendOverride);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response.isSuccessful()) {

                    // On success, the cached config's free gift count drops by one and the config
                    // is dispatched again so its listeners see the new count.
                    ConfigManager.getConfig().freeGiftCount--;
                    ConfigManager.dispatchConfig(ConfigManager.getConfig());
                    ZalridexApp.getInstance().getAnalytics().logEvent("and_Free_Gift_Claimed", null);
                    // The RankHolder is posted 650 ms later, after finish() below has run.
                    new Handler().postDelayed(() -> {
                        MainThreadBus.getInstance().post(new RankHolder(addressSaved ? 1 : 0));
                    }, 650);
                    setResult(RESULT_OK);
                    finish();

                } else {

                    try {
                        // The error body is converted to ApiResponse with Retrofit's converter; a
                        // conversion failure lands in the catch, which shows the generic error and
                        // closes the screen when the dialog is dismissed.
                        ApiResponse error = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());

                        if (error != null) {
                            // 125: the user has no address yet
                            if (error.getErrorCode() == 125L) {

                                Intent intent = new Intent(OrderConfirmationDialogActivity.this, AddressDialogActivity.class);
                                // The address screen leads back through onActivityResult, which
                                // claims again once the address is confirmed valid.
                                startActivityForResult(intent, 12);

                            } else {
                              runOnUiThread(() -> DialogUtils.showHtmlDialog(OrderConfirmationDialogActivity.this, error.getMessage(), (dialog, which) -> finish()));
                            }
                        }
                    } catch (Exception ex) {
                        DialogUtils.showHtmlDialog(OrderConfirmationDialogActivity.this, getString(R.string.error_generic), (dialog, which) -> finish());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A network failure shows the generic message and closes the screen when it is
                // dismissed.
                DialogUtils.showHtmlDialog(OrderConfirmationDialogActivity.this, getString(R.string.error_generic), (dialog, which) -> finish());
            }
        });
    }

    /**
     * Turns off tap-to-dismiss and the button's click handling, then puts the button into
     * indeterminate progress while the buy request runs. On success the button goes to 100; after
     * 1250 ms the trade id and owner nickname are returned, and 550 ms after that a RankHolder is
     * posted.
     */
    private void placeOrder() {

        CircularProgressButton progressButton = findViewById(R.id.buy_dialog_confirm_button);
        ZalridexApp.getInstance().getAnalytics().logEvent("android_article_order_attempted", null);
        setDismissOnTapEnabled(false);
        progressButton.setClickable(false);
        progressButton.setOnClickListener(null);
        progressButton.setIndeterminateProgressMode(true);
        progressButton.setProgress(50);

        Call<ApiResponse> call = ApiClient.getInstance().getService().buyOffer(offer.id, new ChecksumRequest(offer.checksum), Credentials.backendOverride);
        call.enqueue(new Callback<ApiResponse>() {

            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if (response.isSuccessful()) {

                    ZalridexApp.getInstance().getAnalytics().logEvent("android_article_order_SUCCESS", null);

                    progressButton.setProgress(100);

                    // The 1250 ms delay lets the button's completed state show before the screen
                    // closes.
                    progressButton.postDelayed(() -> {

                        Intent data = new Intent();

                        // Either extra may be missing: there is no trade id without a body, and no
                        // username without an owner.
                        if (response.body() != null) {
                            data.putExtra("ch.zalridex.android.extra_trade_id_buy_complete", response.body().getId());
                        }
                        if (offer.owner != null) {
                            data.putExtra("ch.zalridex.android.extra_username", offer.owner.nickname);
                        }
                        setResult(RESULT_OK, data);
                        finish();

                        progressButton.postDelayed(() -> {
                            // Sends 2 when the address was saved during this flow, otherwise -1.
                            MainThreadBus.getInstance().post(new RankHolder(addressSaved ? 2 : -1));
                        }, 550);
                    }, 1250);
                } else {
                    setDismissOnTapEnabled(true);
                    progressButton.setProgress(0);

                    try {
                        ApiResponse error = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());

                        if (error != null) {
                            // 125: the user has no address yet
                            if (error.getErrorCode() == 125L) {

                                // The button is made usable again before the address screen opens,
                                // so it still works if the returned config doesn't allow the
                                // automatic retry in onActivityResult.
                                setDismissOnTapEnabled(true);
                                progressButton.setProgress(0);
                                progressButton.setClickable(true);
                                progressButton.setOnClickListener(confirmClickListener);

                                Intent intent = new Intent(OrderConfirmationDialogActivity.this, AddressDialogActivity.class);
                                startActivityForResult(intent, 12);

                            } else {

                                // Shows the server's message and re-enables the button so the user
                                // can try again.
                                runOnUiThread(() -> {
                                    progressButton.setClickable(true);
                                    progressButton.setOnClickListener(confirmClickListener);
                                    DialogUtils.showErrorMessage(OrderConfirmationDialogActivity.this, error.getMessage());
                                });
                            }
                        }
                    } catch (Exception ex) {

                        progressButton.setClickable(true);
                        progressButton.setOnClickListener(confirmClickListener);

                        DialogUtils.showErrorMessage(OrderConfirmationDialogActivity.this, R.string.error_generic);
                        // Conversion failures are also reported to Crashlytics.
                        Crashlytics.logException(ex);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A network failure resets the button and tap-to-dismiss, shows the generic error
                // and reports the throwable to Crashlytics.
                setDismissOnTapEnabled(true);
                progressButton.setProgress(0);

                DialogUtils.showErrorMessage(OrderConfirmationDialogActivity.this, R.string.error_generic);
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Both layouts must contain buy_dialog_root; passing false removes the listener so taps on it
     * do nothing while an order runs.
     */
    private void setDismissOnTapEnabled(boolean enabled) {
        if (enabled) {
           findViewById(R.id.buy_dialog_root).setOnClickListener(dismissClickListener);
        } else {
            findViewById(R.id.buy_dialog_root).setOnClickListener(null);
        }
    }

    /**
     * Relabels the confirm button; a tap logs an event, opens BuyPointsActivity and closes this
     * screen.
     */
    private void setupBuyPointsButton() {
        Button button = findViewById(R.id.buy_dialog_confirm_button);
        button.setText(getString(R.string.title_buy_points));
        button.setOnClickListener(v -> {
            ZalridexApp.getInstance().getAnalytics().logEvent("android_buy_points_clicked", null);
            startActivity(new Intent(this, BuyPointsActivity.class));
            finish();
        });
    }

    /**
     * Only wires the click; the idle text chosen in onCreate stays.
     */
    private void setupConfirmButton() {
        CircularProgressButton progressButton = findViewById(R.id.buy_dialog_confirm_button);
        progressButton.setOnClickListener(confirmClickListener);
    }
}
