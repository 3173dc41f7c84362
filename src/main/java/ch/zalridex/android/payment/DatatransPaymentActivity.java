/*
 * Runs the card payment screen for buying a point package or loading a custom amount, using the
 * package and payment method passed in the launching Intent. onCreate picks one of three flows. A
 * new card starts an order request (orderCallback) while the user types or scans the card. A saved
 * card fetches order details (savedCardCallback). Any other method code goes straight to a charge
 * request (chargeCallback) with no form. The server response is stored in cardDetails or
 * pendingOrder, and the confirm button uses whichever is set to build and start a Controller. Its
 * outcome comes back through onResult, which ends the activity with RESULT_OK or RESULT_CANCELED.
 */
package ch.zalridex.android.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import ch.a.a.webclient.Controller;
import ch.a.a.webclient.ResultCallback;
import ch.a.a.webclient.WebViewHost;
import ch.task.core.ClientMarker;
import ch.task.core.ConnectedState;
import ch.task.core.Schedule;
import ch.task.core.SessionOptions;
import ch.task.core.StateRegistry;
import ch.task.core.TaskException;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.payment2.CardPaymentResult;
import ch.zalridex.android.payment2.PaymentMethod;
import ch.zalridex.android.payment2.PaymentOrder;
import ch.zalridex.android.payment2.PaymentRequest;
import ch.zalridex.android.payment2.PaymentResult;
import ch.zalridex.android.payment2.Promotion;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.ApiEnvironment;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.payment.edittext.EditCard;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.IntercomHelper;
import ch.zalridex.android.util.nfc.NfcCallback;
import ch.zalridex.android.util.nfc.NfcReader;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.crashlytics.android.Crashlytics;
import com.github.devnied.emvnfccard.model.EmvCard;
import com.norbsoft.typefacehelper.TypefaceHelper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DatatransPaymentActivity extends LocalizationActivity implements View.OnClickListener, ResultCallback, EditCard.CardTypeListener, NfcCallback {
    /**
     * Required; onCreate finishes with RESULT_CANCELED when it is missing. Its code selects the
     * flow and the accepted card type, and a non-null card means a saved card is used.
     */
    private PaymentMethod paymentMethod;
    /**
     * Package being paid for; when custom is true only its price is sent as an amount, otherwise
     * its id is sent as packageId.
     */
    private Promotion pointPackage;
    /**
     * Created only in the charge flow, where the form is hidden, and dismissed by chargeCallback.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null unless the device supports NFC and a new VISA or MASTERCARD card is being
     * entered, so every NFC call checks it first.
     */
    private NfcReader nfcHelper;
    /**
     * Set when the user leaves for the system NFC settings, so onResume can retry the scan once on
     * return.
     */
    private boolean returningFromNfcSettings = false;
    /**
     * Tracks whether the scan animation is running, so setScanAnimation neither starts it twice
     * nor clears an idle view.
     */
    private boolean nfcAnimating = false;
    /**
     * Set only by the saved-card flow; onClick pays with it when cardDetails is null.
     */
    private CardPaymentResult pendingOrder;
    /**
     * Set by the new-card and charge flows; onClick checks it before pendingOrder.
     */
    private PaymentResult cardDetails;

    /**
     * Both extras must be present before any view is touched. Each early exit logs a non-fatal
     * exception and cancels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_dialog);
        TypefaceHelper.typeface(this);
        final Intent intent = getIntent();
        if (intent != null) {
            pointPackage = intent.getParcelableExtra("ch.zalridex.android.extra_point_package");
            paymentMethod = intent.getParcelableExtra("ch.zalridex.android.payment_method");
        }
        if (pointPackage == null) {
            Crashlytics.logException(new IllegalStateException("point package not selected"));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (paymentMethod == null) {
            Crashlytics.logException(new IllegalStateException("payment method not selected"));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Logs which payment method was picked and the package price as an analytics event before
        // any network call.
        final Bundle bundle = new Bundle();
        bundle.putString("point_package_price", FormatUtils.formatDecimal(pointPackage.price));
        bundle.putString("payment_method", paymentMethod.name);
        ZalridexApp.getInstance().getAnalytics().logEvent("and_DTrans_Payment_Selected", bundle);
        // Starts with the inputs disabled and the button spinning, because the amount and
        // signature are not known until the first server response arrives.
        setFormEnabled(true);
        setConfirmButtonLoading(true);
        if (paymentMethod.card == null) {
            final StateRegistry method = StateRegistry.fromCode(paymentMethod.code);
            // STANDARD and EXTENDED show the card form. Any other code hides the whole dialog
            // behind a progress dialog and charges without card entry.
            switch (method) {
                case STANDARD: //VISA
                case EXTENDED: //MASTERCARD
                    submitPaymentRequest();
                    if (NfcReader.isNfcSupported(this)) {
                        findViewById(R.id.scan_with_nfc).setVisibility(View.VISIBLE);
                        findViewById(R.id.scan_with_nfc).setOnClickListener(this);
                        // The NfcReader is created only on NFC-capable devices, and the scan
                        // button is hidden otherwise.
                        nfcHelper = new NfcReader(this);
                    }
                    else {
                        findViewById(R.id.scan_with_nfc).setVisibility(View.GONE);
                    }
                    ((EditCard) findViewById(R.id.credit_card_number_edittext)).setTypeListener(this);
                    findViewById(R.id.scan_with_camera).setOnClickListener(this);
                    findViewById(R.id.credit_card_confirm_button).setOnClickListener(this);
                    break;
                default:
                    findViewById(R.id.credit_card_dialog_super_root).setVisibility(View.GONE);
                    progressDialog = DialogUtils.createProgressDialog(this);
                    progressDialog.show();
                    submitChargeRequest();
            }
        } else {
            // Saved card: scanning is hidden and deleting is offered instead. The fields keep the
            // stored card as hints only, because submitSavedCard pays with the stored alias and
            // never reads them.
            fetchSavedCardInfo();
            findViewById(R.id.credit_card_scan_card_options).setVisibility(View.GONE);
            findViewById(R.id.credit_card_delete_card).setVisibility(View.VISIBLE);
            findViewById(R.id.credit_card_delete_card).setOnClickListener(this);
            findViewById(R.id.credit_card_confirm_button).setOnClickListener(this);
            showCardHints();
        }
    }

    /**
     * When true, it enables the button and shows indeterminate progress at 50. When false,
     * progress drops to 0 and the button returns to its idle text.
     */
    private void setConfirmButtonLoading(boolean set) {
        CircularProgressButton confirmButton = findViewById(R.id.credit_card_confirm_button);
        if (confirmButton != null) {
            if (set) {
                confirmButton.setEnabled(true);
                confirmButton.setIndeterminateProgressMode(true);
                confirmButton.setProgress(50);
            }
            else {
                confirmButton.setProgress(0);
            }
        }
    }

    /**
     * Splits the stored expiry at the slash, so "08/27" gives the month hint "08" and the year
     * hint "27" from its last two characters. The CVV hint is a fixed placeholder.
     */
    private void showCardHints() {
        ((EditText) findViewById(R.id.credit_card_number_edittext)).setHint(FormatUtils.formatCardCode(paymentMethod.card.maskedCC));
        ((EditText) findViewById(R.id.credit_card_month_edittext)).setHint(paymentMethod.card.expiration.substring(0, paymentMethod.card.expiration.indexOf('/')));
        ((EditText) findViewById(R.id.credit_card_year_edittext)).setHint(paymentMethod.card.expiration.substring(paymentMethod.card.expiration.length() - 2, paymentMethod.card.expiration.length()));
        ((EditText) findViewById(R.id.credit_card_cvv_edittext)).setHint("xxx");
    }

    // true disables the form inputs, false enables them
    private void setFormEnabled(boolean set) {
        // The null check skips everything when the confirm button is absent from the layout. Each
        // of the seven controls toggles together.
        if (findViewById(R.id.credit_card_confirm_button) != null) {
            if (set) {
                findViewById(R.id.credit_card_confirm_button).setEnabled(false);
                findViewById(R.id.credit_card_number_edittext).setEnabled(false);
                findViewById(R.id.credit_card_month_edittext).setEnabled(false);
                findViewById(R.id.credit_card_year_edittext).setEnabled(false);
                findViewById(R.id.credit_card_cvv_edittext).setEnabled(false);
                findViewById(R.id.scan_with_camera).setEnabled(false);
                findViewById(R.id.scan_with_nfc).setEnabled(false);
            }
            else {
                findViewById(R.id.credit_card_confirm_button).setEnabled(true);
                findViewById(R.id.credit_card_number_edittext).setEnabled(true);
                findViewById(R.id.credit_card_month_edittext).setEnabled(true);
                findViewById(R.id.credit_card_year_edittext).setEnabled(true);
                findViewById(R.id.credit_card_cvv_edittext).setEnabled(true);
                findViewById(R.id.scan_with_camera).setEnabled(true);
                findViewById(R.id.scan_with_nfc).setEnabled(true);
            }
        }
    }

    @Override
    public void onResume() {
        // After returning from NFC settings, a simulated click re-runs the NFC check. It either
        // starts the scan or shows the enable dialog again.
        if (returningFromNfcSettings) {
            findViewById(R.id.scan_with_nfc).callOnClick();

        }

        // Foreground dispatch is resumed only while the scan screen is showing, matching the pause
        // in onPause.
        if (isNfcScanVisible() && nfcHelper != null) {
            nfcHelper.resumeForegroundDispatch();
        }

        // Cleared after use so later resumes do not start a scan again.
        returningFromNfcSettings = false;

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses NFC dispatch before the activity leaves the foreground. onResume resumes it under
        // the same condition.
        if (isNfcScanVisible() && nfcHelper != null) {
            nfcHelper.pauseForegroundDispatch();
        }

        super.onPause();
    }

    /**
     * EditCard reports the detected brand as the user types, and the icon beside the number field
     * follows it.
     */
    @Override
    public void onCardTypeChanged(EditCard.CardType cardType) {
        ((ImageView) findViewById(R.id.credit_card_icon)).setImageResource(cardType.getIconRes());
    }

    @Override
    public void onClick(View v) {
        // Opens the camera scanner with manual entry, confirmation and logo suppressed and the
        // app's language passed along. Request code 25 is matched in onActivityResult.
        if (v == findViewById(R.id.scan_with_camera)) {
            Intent scanIntent = new Intent(this, CardIOActivity.class);

            scanIntent.putExtra("io.card.payment.suppressManual", true);
            scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
            scanIntent.putExtra("io.card.payment.hideLogo", true);
            scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
            scanIntent.putExtra("io.card.payment.languageOrLocale", LanguageSetting.getLanguage(this).getLanguage());

            startActivityForResult(scanIntent, 25);
        }

        if (v == findViewById(R.id.scan_with_nfc)) {
            // The second enabled check uses the application context, so the dialog appears only
            // when NFC is still reported off.
            if (NfcReader.isNfcEnabled(this)) {
                startNfcScan();
            }
            // If NFC is not enabled, show a message asking user to enable it.
            else if (!NfcReader.isNfcEnabled(getApplicationContext())) {
                DialogUtils.showCustomDialog(this,
                        getString(R.string.please_enable_nfc_message), null,
                        getString(R.string.ok), R.color.blue,
                        getString(R.string.action_close), R.color.gray,
                        (dialogInterface, i) -> {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                returningFromNfcSettings = true;
                                // NFC-specific settings exist from API 16 (JELLY_BEAN); older
                                // systems open wireless settings instead.
                                Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                                        new Intent(Settings.ACTION_NFC_SETTINGS) :
                                        new Intent(Settings.ACTION_WIRELESS_SETTINGS);

                                dialogInterface.dismiss();
                                startActivity(intent);
                            }

                            if (i == DialogInterface.BUTTON_NEGATIVE) { dialogInterface.dismiss(); }
                        });
            }
        }

        if (v == findViewById(R.id.credit_card_confirm_button)) {
            // Order of checks: the new-card details win over a saved-card order. When neither
            // response has arrived the button just cancels.
            if (cardDetails != null) {
                // The form must pass validation before the new card is paid, and validateForm
                // marks the bad fields when it fails.
                if (validateForm()) {
                    submitCardPayment(cardDetails);
                }
            }
            else if (pendingOrder != null) {
                submitSavedCard(pendingOrder);
            }
            else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // Deleting asks for confirmation first. A successful delete returns RESULT_OK with an info
        // message and card_deleted set to true. A server error or network failure just cancels.
        if (v == findViewById(R.id.credit_card_delete_card)) {
            DialogUtils.showTwoButtonDialog(DatatransPaymentActivity.this, R.string.delete_card_alert, R.string.swipe_delete, R.color.orange, R.string.no, R.color.gray, (dialogInterface, i) -> {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ApiClient.getInstance().getService().deleteCard(paymentMethod.card.id, Credentials.backendOverride).enqueue(new Callback<ApiResponse>() {
                            @Override
                            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                if (!response.isSuccessful()) {
                                    DatatransPaymentActivity.this.setResult(RESULT_CANCELED);
                                    DatatransPaymentActivity.this.finish();
                                    return;
                                }
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("ch.zalridex.android.extra_info_message", getString(R.string.credit_card_delete_success));
                                resultIntent.putExtra("ch.zalridex.android.card_deleted", true);
                                DatatransPaymentActivity.this.setResult(RESULT_OK, resultIntent);
                                DatatransPaymentActivity.this.finish();
                            }

                            @Override
                            public void onFailure(Call<ApiResponse> call, Throwable t) {
                                DatatransPaymentActivity.this.setResult(RESULT_CANCELED);
                                DatatransPaymentActivity.this.finish();
                            }
                        });
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        break;
                }
            });
        }
    }

    /**
     * Runs all four checks without stopping early, so every invalid field gets its error shown at
     * once. Each getter returns null or 0 for missing or unparsable input.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (getValidCardNumber() == null) {
            ((EditCard) findViewById(R.id.credit_card_number_edittext)).setError(getString(R.string.error_credit_card_no_invlid));
            valid = false;
        }
        if (getExpiryMonth() == 0) {
            ((EditText) findViewById(R.id.credit_card_month_edittext)).setError(getString(R.string.error_credit_card_exp_invlid));
            valid = false;
        }
        if (getExpiryYear() == 0) {
            ((EditText) findViewById(R.id.credit_card_year_edittext)).setError(getString(R.string.error_credit_card_exp_invlid));
            valid = false;
        }
        if (getCvv() == 0) {
            ((EditText) findViewById(R.id.credit_card_cvv_edittext)).setError(getString(R.string.error_credit_card_cvv_invlid));
            valid = false;
        }

        return valid;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the card.io request (25) with data is handled. A cancelled scan without data leaves
        // the form unchanged.
        if (requestCode == 25 && data != null) {
            if (data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                ((EditText) findViewById(R.id.credit_card_number_edittext)).setText(String.valueOf(FormatUtils.formatCardCode(scanResult.cardNumber)));
                // With a valid expiry, month and year are filled and focus jumps to CVV. Otherwise
                // focus goes to the month field.
                if (scanResult.isExpiryValid()) {
                    ((EditText) findViewById(R.id.credit_card_month_edittext)).setText(String.valueOf(scanResult.expiryMonth));
                    ((EditText) findViewById(R.id.credit_card_year_edittext)).setText(String.valueOf(scanResult.expiryYear));
                    findViewById(R.id.credit_card_cvv_edittext).requestFocus();
                }
                else {
                    findViewById(R.id.credit_card_month_edittext).requestFocus();
                }
            }
        }
    }

    /**
     * Handles the saved-card order. On success it stores pendingOrder and shows the currency and
     * amount on the button.
     */
    private final Callback<CardPaymentResult> savedCardCallback = new Callback<CardPaymentResult>() {
        @Override
        public void onResponse(Call<CardPaymentResult> call, Response<CardPaymentResult> response) {
            if (response.isSuccessful() && response.body() != null) {
                pendingOrder = response.body();
                runOnUiThread(() -> {
                    // Custom packages use the load-money wording and fixed packages the
                    // card-purchase wording, each filled with the currency and the formatted
                    // amount.
                    int confirmTextResource =  pointPackage.custom ? R.string.load_money_confirm_text : R.string.credit_card_confirm_text;

                    ((CircularProgressButton) findViewById(R.id.credit_card_confirm_button)).setIdleText(getString(confirmTextResource, pendingOrder.currency, FormatUtils.formatDecimal(pendingOrder.getAmount().doubleValue())));
                    setConfirmButtonLoading(false);
                    // setFormEnabled(true) disables every control, including the confirm button.
                    // The next line re-enables just the button, because the saved card's fields
                    // are hints and stay locked.
                    setFormEnabled(true);
                    findViewById(R.id.credit_card_confirm_button).setEnabled(true);
                });
            }
            else {
                // A non-success response shows the server's message if it parses, but leaves the
                // button in its loading state.
                showServerError(response.errorBody());
            }
        }

        @Override
        public void onFailure(Call<CardPaymentResult> call, Throwable t) {
            showServerError(null);
            setConfirmButtonLoading(false);
            findViewById(R.id.credit_card_confirm_button).setEnabled(false);
        }
    };

    /**
     * Handles the new-card order. On success it stores cardDetails and unlocks the form, where
     * setFormEnabled(false) enables the inputs.
     */
    private final Callback<PaymentResult> orderCallback = new Callback<PaymentResult>() {
        @Override
        public void onResponse(Call<PaymentResult> call, Response<PaymentResult> response) {
            if (response.isSuccessful() && response.body() != null) {
                cardDetails = response.body();
                runOnUiThread(() -> {
                    int confirmTextResource =  pointPackage.custom ? R.string.load_money_confirm_text : R.string.credit_card_confirm_text;
                    ((CircularProgressButton) findViewById(R.id.credit_card_confirm_button)).setIdleText(getString(confirmTextResource, cardDetails.currency, FormatUtils.formatDecimal(cardDetails.getAmount().doubleValue())));
                    setConfirmButtonLoading(false);
                    setFormEnabled(false);
                });
            }
            else {
                // On a rejected order the error is shown, and the form stays disabled because
                // setFormEnabled(true) disables it.
                showServerError(response.errorBody());
                setConfirmButtonLoading(false);
                setFormEnabled(true);
            }
        }

        @Override
        public void onFailure(Call<PaymentResult> call, Throwable t) {
            showServerError(null);
            setConfirmButtonLoading(false);
            findViewById(R.id.credit_card_confirm_button).setEnabled(false);
        }
    };

    /**
     * Charge flow: the progress dialog is dismissed either way. A valid response goes straight to
     * chargeCardAlias with no user input, and anything else cancels the activity.
     */
    private final Callback<PaymentResult> chargeCallback = new Callback<PaymentResult>() {
        @Override
        public void onResponse(Call<PaymentResult> call, Response<PaymentResult> response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (response.isSuccessful() && response.body() != null) {
                cardDetails = response.body();
                chargeCardAlias(cardDetails);
            }
            else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        @Override
        public void onFailure(Call<PaymentResult> call, Throwable t) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * A custom package sends its price as amount to the credit-loading endpoint. A fixed package
     * sends its id to the package endpoint. Both carry the payment method id and report to
     * orderCallback.
     */
    private void submitPaymentRequest() {
        final PaymentRequest request = new PaymentRequest();
        request.paymentMethod = paymentMethod.id;
        if (pointPackage.custom) {
            request.amount = pointPackage.price;
            ApiClient.getInstance().getService().loadCreditDatatrans(request, Credentials.backendOverride).enqueue(orderCallback);
        }
        else {
            request.packageId = pointPackage.id;
            ApiClient.getInstance().getService().buyPackageDatatrans(request, Credentials.backendOverride).enqueue(orderCallback);
        }
    }

    /**
     * Builds the same request as submitPaymentRequest but routes the response to chargeCallback,
     * which charges immediately.
     */
    private void submitChargeRequest() {
        final PaymentRequest request = new PaymentRequest();
        request.paymentMethod = paymentMethod.id;
        if (pointPackage.custom) {
            request.amount = pointPackage.price;
            ApiClient.getInstance().getService().loadCreditDatatrans(request, Credentials.backendOverride).enqueue(chargeCallback);
        }
        else {
            request.packageId = pointPackage.id;
            ApiClient.getInstance().getService().buyPackageDatatrans(request, Credentials.backendOverride).enqueue(chargeCallback);
        }
    }

    /**
     * Sends a PaymentOrder keyed by the saved card id, with either the custom amount or the
     * package id, and receives the refno, signature, alias and expiry used by submitSavedCard.
     */
    private void fetchSavedCardInfo() {
        PaymentOrder order = new PaymentOrder();
        order.creditCardId = paymentMethod.card.id;
        if (pointPackage.custom) {
            order.amount = pointPackage.price;
            ApiClient.getInstance().getService().loadCreditCard(order, Credentials.backendOverride).enqueue(savedCardCallback);
        }
        else {
            order.packageId = pointPackage.id;
            ApiClient.getInstance().getService().buyPackageCreditCard(order, Credentials.backendOverride).enqueue(savedCardCallback);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Tag intents are read only while the scan screen is showing. The outcome arrives through
        // the NFC callback methods further below.
        if (isNfcScanVisible() && nfcHelper != null) {
            nfcHelper.readTag(intent, this);
        }
    }

    /**
     * Converts the amount to minor units by multiplying by 100 and truncating. For example, 12.50
     * gives 1250, and 12.505 gives 1250 because intValue drops the fraction. The card data comes
     * from the validated form fields.
     */
    private void submitCardPayment(PaymentResult result) {
        SessionOptions oMerchant = new SessionOptions(Credentials.getMerchantId(), result.refno, result.currency, result.getAmount().multiply(BigDecimal.valueOf(100)).intValue(), result.signature, null);
        Schedule oSchedule = new Schedule(StateRegistry.fromCode(paymentMethod.code), getValidCardNumber(), getExpiryYear(), getExpiryMonth(), getCvv(), null);
        WebViewHost oWebViewHost = new WebViewHost(new PaymentDisplayDelegate(), this);

        Controller controller = new Controller(oWebViewHost, oMerchant, oSchedule);
        // The state's paused flag is set to true, then the controller's own paused flag follows
        // ApiEnvironment.isTesting(). This activity is registered to receive onResult before
        // start.
        controller.getState().setPaused(true);
        controller.setPaused(ApiEnvironment.isTesting());
        controller.addCallback(this);
        controller.start();
    }

    /**
     * Same session options as submitCardPayment, but the controller gets only the payment method's
     * StateRegistry wrapped in a ClientMarker and no card data.
     */
    private void chargeCardAlias(PaymentResult result) {
        SessionOptions oMerchant = new SessionOptions(Credentials.getMerchantId(), result.refno, result.currency, result.getAmount().multiply(BigDecimal.valueOf(100)).intValue(), result.signature, null);
        ClientMarker oSchedule = new ClientMarker(StateRegistry.fromCode(paymentMethod.code));
        WebViewHost oWebViewHost = new WebViewHost(new PaymentDisplayDelegate(), this);

        Controller controller = new Controller(oWebViewHost, oMerchant, oSchedule);
        controller.getState().setPaused(true);
        controller.setPaused(ApiEnvironment.isTesting());
        controller.addCallback(this);
        controller.start();
    }

    /**
     * Pays with the stored alias from the saved-card response and an empty string in the third
     * argument. expiryYear and expiryMonth must be numeric strings, or Integer.parseInt throws.
     */
    private void submitSavedCard(CardPaymentResult result) {
        SessionOptions oMerchant = new SessionOptions(Credentials.getMerchantId(), result.refno, result.currency, result.getAmount().multiply(BigDecimal.valueOf(100)).intValue(), result.signature, null);

        ConnectedState oConnectedCard = new ConnectedState(StateRegistry.fromCode(paymentMethod.card.code), result.alias, "", Integer.parseInt(result.expiryYear), Integer.parseInt(result.expiryMonth), null);
        WebViewHost oWebViewHost = new WebViewHost(new PaymentDisplayDelegate(), this);

        Controller controller = new Controller(oWebViewHost, oMerchant, oConnectedCard);
        controller.getState().setPaused(true);
        controller.setPaused(ApiEnvironment.isTesting());
        controller.addCallback(this);
        controller.start();
    }

    /**
     * Returns null unless the typed brand matches the chosen method: VISA needs STANDARD and
     * MASTERCARD needs EXTENDED. Any other brand is rejected before EditCard's own number check
     * runs.
     */
    private String getValidCardNumber() {
        final EditCard ccEdittext = ((EditCard) findViewById(R.id.credit_card_number_edittext));

        EditCard.CardType cardType = ccEdittext.getCardType();
        final StateRegistry method = StateRegistry.fromCode(paymentMethod.code);
        switch (cardType) {
            case VISA:
                if (method != StateRegistry.STANDARD) {
                    return null;
                }
                break;
            case MASTERCARD:
                if (method != StateRegistry.EXTENDED) {
                    return null;
                }
                break;
            default:
                return null;
        }

        return ccEdittext.isValidCardNumber() ? ccEdittext.getCardNumber() : null;
    }

    /**
     * Returns 0 for empty or non-numeric input, since the parse exception is swallowed. Parsing
     * drops leading zeros, so "012" becomes 12 and "000" becomes 0, which validateForm treats as
     * missing.
     */
    private int getCvv() {
        int cvv = 0;

        try {
            cvv = Integer.parseInt(((EditText) findViewById(R.id.credit_card_cvv_edittext)).getText().toString());
        }
        catch (NumberFormatException e) {
            //ignore
        }

        return cvv;
    }

    /**
     * An empty field or a parse failure gives 0, which validateForm reports as invalid. The range
     * 1 to 12 is not checked here.
     */
    private int getExpiryMonth() {
        int month = 0;

        try {
            String monthString = ((EditText) findViewById(R.id.credit_card_month_edittext)).getText().toString();
            month = monthString.isEmpty() ? 0 : Integer.parseInt(monthString);
        }
        catch (NumberFormatException e) {
            //ignore
        }

        return month;
    }

    /**
     * Shorter entries get "20" prepended, so "27" becomes 2027, while four or more digits are
     * parsed as entered. Empty or non-numeric input gives 0.
     */
    private int getExpiryYear() {
        int year = 0;

        try {
            String yearString = ((EditText) findViewById(R.id.credit_card_year_edittext)).getText().toString();
            if (yearString.isEmpty()) {
                year = 0;
            }
            else {
                if (yearString.length() < 4) {
                    year = Integer.parseInt("20" + yearString);
                }
                else {
                    year = Integer.parseInt(yearString);
                }
            }
        }
        catch (NumberFormatException e) {
            //ignore
        }

        return year;
    }

    /**
     * The scan screen only opens when an NfcReader exists. NFC dispatch is resumed here as well as
     * in onResume, because the activity is already in the foreground.
     */
    private void startNfcScan() {
        if (nfcHelper != null) {
            setNfcScreenVisible(true);
            nfcHelper.resumeForegroundDispatch();
        }
    }

    /**
     * Swaps between the card form and the NFC scan layout. isNfcScanVisible, onBackPressed and the
     * NFC dispatch calls all read the visibility set here.
     */
    private void setNfcScreenVisible(boolean visible) {
        if (visible) {
            setScanAnimation(findViewById(R.id.credit_card_nfc_scan_card_animated), true);
            findViewById(R.id.credit_card_dialog_root).setVisibility(View.GONE);
            findViewById(R.id.credit_card_dialog_nfc_scan_root).setVisibility(View.VISIBLE);
        }
        else {
            setScanAnimation(findViewById(R.id.credit_card_nfc_scan_card_animated), false);
            findViewById(R.id.credit_card_dialog_root).setVisibility(View.VISIBLE);
            findViewById(R.id.credit_card_dialog_nfc_scan_root).setVisibility(View.GONE);
        }
    }

    /**
     * The layout listener waits until the view has been measured, since its width is 0 before
     * then. It removes itself so the animation starts once. For a 300 px view, integer division
     * gives a −100 px slide repeated every 1.5 s without end.
     */
    private void setScanAnimation(final View view, boolean set) {
        if (view != null && nfcAnimating != set) {
            nfcAnimating = set;
            if (set) {
                view.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        view.post(() -> {
                                            final TranslateAnimation animation = new TranslateAnimation(0,
                                                    (-view.getWidth() / 3),
                                                    0, 0);
                                            view.clearAnimation();
                                            animation.setRepeatCount(Animation.INFINITE);
                                            animation.setDuration(1500L);
                                            view.startAnimation(animation);
                                        });
                                    }
                                });
            }
            else {
                view.clearAnimation();
            }
        }
    }

    /**
     * While the scan screen is showing, Back returns to the card form instead of leaving the
     * payment.
     */
    @Override
    public void onBackPressed() {
        if (isNfcScanVisible()) {
            setNfcScreenVisible(false);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false when the scan layout is absent, so the NFC lifecycle calls are skipped.
     */
    private boolean isNfcScanVisible() {
        return findViewById(R.id.credit_card_dialog_nfc_scan_root) != null && findViewById(R.id.credit_card_dialog_nfc_scan_root).getVisibility() == View.VISIBLE;
    }

    // NFC callbacks


    private void flashNfcSignal() {
        // The signal is shown when reading starts and hidden again after 2 seconds.
        final View nfcSignal = findViewById(R.id.credit_card_scan_nfc_signal);
        nfcSignal.setVisibility(View.VISIBLE);
        nfcSignal.postDelayed(() -> {
            if (nfcSignal != null) { nfcSignal.setVisibility(View.INVISIBLE); }
        }, 2000L);
    }

    @Override
    public void onReadStarted() {
        flashNfcSignal();
    }

    @Override
    public void onCardUnsupported() {
        // Shown when the reader reports an unsupported card, asking the user to keep the card
        // still.
        DialogUtils.showErrorMessage(this, "Please do not move the card.");
    }

    /**
     * Closes the scan screen first, whatever the result, and fills the form from the card.
     * Calendar months start at 0, so March gives "3", which is padded to "03". The year 2027
     * becomes "27", and getExpiryYear turns it back into 2027.
     */
    @Override
    public void onCardRead(final EmvCard cardNumber) {
        setNfcScreenVisible(false);
        if (cardNumber != null) {
            ((EditText) findViewById(R.id.credit_card_number_edittext)).setText(
                    String.valueOf(FormatUtils.formatCardCode(cardNumber.getCardNumber())));
            if (cardNumber.getExpireDate() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(cardNumber.getExpireDate());

                String expMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1).trim();
                if (expMonth.length() == 1) {
                    expMonth = "0" + expMonth;
                }

                String expYear = String.valueOf(calendar.get(Calendar.YEAR));
                expYear = expYear.substring(expYear.length() - 2, expYear.length());

                ((EditText) findViewById(R.id.credit_card_month_edittext)).setText(expMonth);
                ((EditText) findViewById(R.id.credit_card_year_edittext)).setText(expYear);
                findViewById(R.id.credit_card_cvv_edittext).requestFocus();
            }
            else {
                findViewById(R.id.credit_card_month_edittext).requestFocus();
            }
        }
    }

    @Override
    public void onError(String message) {
        // Shows the NfcReader's error text directly in an error dialog.
        DialogUtils.showErrorMessage(this, message);
    }

    /**
     * Tries to convert the error body into an ApiResponse with Retrofit's converter and show its
     * message. Any conversion failure keeps the generic error text, and exceptions from showing
     * the dialog are swallowed.
     */
    private void showServerError(ResponseBody serverResponse) {
        String message = getString(R.string.error_generic);
        if (serverResponse != null) {
            try {
                message = ((ApiResponse) ApiClient.getInstance()
                        .getRetrofit()
                        .responseBodyConverter(ApiResponse.class, new Annotation[0])
                        .convert(serverResponse)).getMessage();
            }
            catch (Exception ex) {
                // ignore
            }
        }

        try {
            DialogUtils.showErrorMessage(this, message);
        }
        catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Receives the outcome of the controller started by any of the three submit methods and always
     * ends the activity.
     */
    @Override
    public void onResult(Controller result) {
        switch (result.getResponse()) {
            case COMPLETED:
                ZalridexApp.getInstance().getAnalytics().logEvent("and_buy_point_package_SUCCESS", null);
                ZalridexApp.getInstance().getAnalytics().logEvent("and_DTrans_Transaction_SUCCES", null);
                // The event data records the package price and the payment method code. The event
                // name depends on whether it was a custom credit load or a fixed package.
                Map<String, String> datatransEventData = new HashMap<>();
                datatransEventData.put("amount", FormatUtils.formatDecimal(pointPackage.price));
                datatransEventData.put("method", paymentMethod.code);
                if (pointPackage.custom) {
                    IntercomHelper.IntercomEvents.logEvent("loaded-money", datatransEventData);
                }
                else {
                    IntercomHelper.IntercomEvents.logEvent("bought-points", datatransEventData);
                }
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("ch.zalridex.android.extra_info_message", getString(R.string.buy_points_fallback_message));
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case CANCELED:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case ERROR:
                ZalridexApp.getInstance().getAnalytics().logEvent("and_DTrans_Transaction_FAILED", null);
                // Errors are sent to Crashlytics as non-fatal. A dialog is then shown on the UI
                // thread, and the activity cancels once the user acts on it.
                Exception exception = result.getError();
                if (exception instanceof TaskException) {
                    Crashlytics.logException((TaskException) exception);
                }
                else {
                    Crashlytics.logException(exception);
                }
                runOnUiThread(() -> DialogUtils.showHtmlDialog(DatatransPaymentActivity.this, getString(R.string.error_generic), (dialogInterface, i) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                }));
                break;
        }
    }
}
