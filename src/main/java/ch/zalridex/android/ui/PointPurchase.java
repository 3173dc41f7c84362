/*
 * Runs one point-package purchase or credit top-up. start stores the caller's PurchaseCallback and
 * creates a progress dialog. A fixed package first shows a yes/no dialog with the styled package
 * and payment method, and on yes sends buyPackage with the package id. A custom package skips the
 * dialog and sends loadCredit with its price at once. The instance is itself the Retrofit
 * callback, so onResponse and onFailure share the progress dialog, package, form and
 * PurchaseCallback set up by start, which must run first. Results reach the caller through
 * onPurchased, onRetry or onCancel, or as a message dialog.
 */
package ch.zalridex.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.databinding.PaymentMethodItemBinding;
import ch.zalridex.android.databinding.PointPackageItemBinding;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.payment2.PaymentAmount;
import ch.zalridex.android.payment2.PaymentMethod;
import ch.zalridex.android.payment2.Promotion;
import ch.zalridex.android.payment2.SupportMessage;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.IntercomHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class PointPurchase implements Callback<SupportMessage> {
    private final Promotion pointPackage;
    private final PaymentMethod form;
    private final Context context;

    /**
     * Null until start runs; every response, failure and cancel dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by start and used by the response handlers and the dialog listener, so start must
     * precede any request.
     */
    private PurchaseCallback callback;

    public PointPurchase(Context context, Promotion pointPackage, PaymentMethod form) {
        this.context = context;
        this.pointPackage = pointPackage;
        this.form = form;
    }

    public void start(PurchaseCallback callback) {
        this.callback = callback;

        progressDialog = DialogUtils.createProgressDialog(context);

        // Handles the two confirmation buttons; any other button value does nothing.
        DialogInterface.OnClickListener listener = (dialog, i) -> {
            switch (i) {

                case DialogInterface.BUTTON_POSITIVE:
                    progressDialog.show();
                    // Custom amounts are sent by price to loadCredit, fixed packages by id to
                    // buyPackage; both carry the payment method id.
                    Call<SupportMessage> service = pointPackage.custom
                            ? ApiClient.getInstance().getService().loadCredit(
                            new PaymentAmount(pointPackage.price, form.id),
                            Credentials.backendOverride)
                            : ApiClient.getInstance().getService().buyPackage(
                            new PaymentAmount(pointPackage.id, form.id),
                            Credentials.backendOverride);
                    // Passing this routes the reply to onResponse or onFailure below.
                    service.enqueue(this);
                    return;

                case DialogInterface.BUTTON_NEGATIVE:
                    progressDialog.dismiss();
                    dialog.dismiss();
                    // Only the negative button reports cancellation to the caller.
                    callback.onCancel();
                    return;
            }
        };

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        PaymentMethodItemBinding paymentItem = PaymentMethodItemBinding.
                inflate(LayoutInflater.from(context));
        paymentItem.setItem(form);
        // Forces the binding to apply now, so the payment method data is in the view before it is
        // added to the dialog body.
        paymentItem.executePendingBindings();
        root.addView(buildPackageView(pointPackage));
        root.addView(paymentItem.getRoot());

        // A custom amount goes straight to loadCredit with the progress dialog showing, without
        // asking for confirmation.
        if (pointPackage.custom) {
            progressDialog.show();
            Call<SupportMessage> service = ApiClient.getInstance().getService().loadCredit(
                    new PaymentAmount(pointPackage.price, form.id),
                    Credentials.backendOverride);
            service.enqueue(this);
        } else {
            DialogUtils.showCustomDialog(context, form.confirmationMessage, root,
                    context.getString(R.string.yes), R.color.zalridexGreen,
                    context.getString(R.string.no), R.color.gray, listener);
        }
    }

    /**
     * Inflates the package item and restyles it for the confirmation dialog: blue background,
     * white texts, and the arrow and badge hidden.
     */
    private View buildPackageView(Promotion pointPackage) {
        PointPackageItemBinding pointsItem = PointPackageItemBinding.inflate(LayoutInflater.from(context));
        pointsItem.setItem(pointPackage);
        pointsItem.executePendingBindings();

        // crate blue style
        pointsItem.container.setBackgroundColor(context.getResources().getColor(R.color.blue));
        pointsItem.arrow.setVisibility(View.GONE);
        pointsItem.badge.setVisibility(View.GONE);
        int white = context.getResources().getColor(R.color.white);
        pointsItem.priceLabel.setTextColor(white);
        pointsItem.points.setTextColor(white);

        // create blue style
        TextView priceText = pointsItem.priceText;
        priceText.setTextColor(white);
        // Only the right padding is replaced, with icon_padding_default; the other three sides
        // keep their inflated values.
        priceText.setPadding(priceText.getPaddingLeft(), priceText.getPaddingTop(),
                (int) context.getResources().getDimension(R.dimen.icon_padding_default),
                priceText.getPaddingBottom());

        return pointsItem.getRoot();
    }

    @Override
    public void onResponse(Call<SupportMessage> call, Response<SupportMessage> response) {
        progressDialog.dismiss();

        // The config is fetched again after every HTTP response, whether or not it succeeded.
        ConfigManager.fetchConfig(null);

        if (response.isSuccessful()) {
            SupportMessage object = response.body();
            // A successful status with an empty body ends here, with only the dialog dismissed and
            // the config refetched.
            if (object != null) {
                Bundle params = new Bundle();
                params.putString("point_package_price", FormatUtils.formatDecimal(pointPackage.price));
                params.putString("payment_method", form.name);
                ZalridexApp.getInstance().getAnalytics().logEvent("and_buy_point_package_SUCCESS", params);

                Map<String, String> intercomParams = new HashMap<>();
                intercomParams.put("amount", FormatUtils.formatDecimal(pointPackage.price));
                intercomParams.put("method", form.code);
                // The Intercom event name tells top-ups from package purchases; both carry the
                // same formatted amount and method code.
                if (pointPackage.custom) {
                    IntercomHelper.IntercomEvents.logEvent("loaded-money", intercomParams);
                } else {
                    IntercomHelper.IntercomEvents.logEvent("bought-points", intercomParams);
                }

                // An attachment URL wins over a message; if both are null, nothing is shown and
                // the caller gets no callback.
                if (object.attachmentUrl != null) {
                    callback.onPurchased(object);
                } else if (object.message != null) {
                    // Dismissing the server's message dialog asks the caller to retry.
                    DialogUtils.showHtmlDialog(context, object.message,
                            (dialogInterface, i) -> callback.onRetry());
                }
            }
        } else {
            try {
                // The error body is converted to ApiResponse with Retrofit's own converter so the
                // server's message can be shown; any exception while converting or reading it
                // falls back to the generic error text.
                ApiResponse apiError = (ApiResponse) ApiClient.getInstance().getRetrofit()
                        .responseBodyConverter(ApiResponse.class, new Annotation[0])
                        .convert(response.errorBody());
                DialogUtils.showHtmlDialog(context, apiError.getMessage(), null);
            } catch (Exception ex) {
                ex.printStackTrace();
                // just show generic error
                DialogUtils.showHtmlDialog(context, context.getString(R.string.error_generic), null);
            }
        }
    }

    @Override
    public void onFailure(Call<SupportMessage> call, Throwable t) {
        progressDialog.dismiss();
        // A timeout shows a fallback message whose dismissal triggers onRetry; every other failure
        // only shows the generic error.
        if (t instanceof SocketTimeoutException) {
            DialogUtils.showHtmlDialog(context, context.getString(R.string.buy_points_fallback_message),
                    (DialogInterface.OnClickListener) (dialogInterface, i) -> callback.onRetry());
        } else {
            DialogUtils.showHtmlDialog(context, context.getString(R.string.error_generic), null);
        }
    }

    /**
     * Receives the outcome: a finished purchase with its server reply, a request to start again,
     * or the user declining.
     */
    public interface PurchaseCallback {
        void onPurchased(SupportMessage object);

        void onRetry();

        void onCancel();
    }
}
