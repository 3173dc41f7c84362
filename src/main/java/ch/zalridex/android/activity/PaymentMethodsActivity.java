/*
 * Lists the ways to pay for one point package passed in the intent and shows that package as a
 * header. Server payment methods and saved credit cards load in parallel, and each list is added
 * as rows when its response arrives, with cards inserted at the top. A tapped row either opens the
 * Datatrans payment screen for a result or starts a PointPurchase that reports back through the
 * PurchaseCallback methods. A purchase confirmation can open an attachment URL after storage
 * permission is granted, and a successful Datatrans result or a retry ends this screen with
 * RESULT_OK.
 */
package ch.zalridex.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.ui.PointPurchase;
import ch.zalridex.android.databinding.PaymentMethodItemBinding;
import ch.zalridex.android.databinding.PointPackageItemBinding;
import ch.zalridex.android.payment2.CreditCard;
import ch.zalridex.android.payment2.PaymentMethod;
import ch.zalridex.android.payment2.Promotion;
import ch.zalridex.android.payment2.SupportMessage;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.payment.DatatransPaymentActivity;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;

public class PaymentMethodsActivity extends NavigationActivity implements PointPurchase.PurchaseCallback {

    /**
     * Copied from the package's custom flag; when true, every row's name gets a commission or free
     * suffix and pointsOnly methods are left out.
     */
    private boolean commissionApplies = false;
    private Promotion pointPackage;
    /**
     * Holds the purchase message while storage permission is requested, so
     * onRequestPermissionsResult can still open its URL.
     */
    private SupportMessage pendingDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        ZalridexApp.getInstance().getAnalytics().logEvent("and_payment_methods_OPEN", null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        pointPackage = getIntent().getParcelableExtra("ch.zalridex.android.extra_point_package");
        commissionApplies = pointPackage.custom;

        bindPackageHeader(pointPackage);

        ViewGroup container = findViewById(R.id.payment_methods_list_container);

        // Both requests start together, and their rows appear in whichever order the responses
        // arrive.
        loadPaymentMethods(container);
        loadAlternativeMethods(container);

        TypefaceHelper.typeface(this);
    }

    private void loadPaymentMethods(ViewGroup container) {

        ApiClient.getInstance().getService().getPaymentMethods(Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<PaymentMethod>>() {
            // With an empty onFailure, a failed list adds no rows and shows no message.
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onResponse(Call<ArrayList<PaymentMethod>> call, Response<ArrayList<PaymentMethod>> response) {
                if (response.isSuccessful()) {

                    ArrayList<PaymentMethod> paymentMethods = response.body();

                    if (paymentMethods != null && !paymentMethods.isEmpty()) {
                        addMethodViews(container, paymentMethods, false);
                    }
                }
            }
        });
    }

    private void loadAlternativeMethods(ViewGroup container) {
        ApiClient.getInstance().getService().getCreditCards(Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<CreditCard>>() {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onResponse(Call<ArrayList<CreditCard>> call, Response<ArrayList<CreditCard>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {

                    ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
                    for (CreditCard card : response.body()) {
                        // Each card becomes a PaymentMethod through fromCard, so cards share the
                        // method row layout and click path.
                        paymentMethods.add(PaymentMethod.fromCard(card));
                    }
                    addMethodViews(container, paymentMethods, true);
                }
            }
        });
    }

    /**
     * Inflates one row per method. Cards are each inserted at index 0, so they end up above all
     * other rows in reverse order: cards A then B give rows B, A. Other methods are appended in
     * list order.
     */
    private synchronized void addMethodViews(ViewGroup container, ArrayList<PaymentMethod> methods, boolean maskCards) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        for (PaymentMethod method : methods) {

            // Changes the method's name in place before binding: a commission above 0 appends its
            // formatted percentage and the commission label, and 0 or less appends the lowercased
            // free label.
            if (commissionApplies) {
                if (method.commission > 0) {
                    method.name = method.name.concat(" (" + FormatUtils.formatDecimal(method.commission) + "% " + getString(R.string.commision) + ")");
                } else {
                    method.name = method.name.concat(" (" + getString(R.string.price_free).toLowerCase() + ")");
                }
            }

            // With commission in effect, points-only methods get no row.
            if (commissionApplies && method.pointsOnly) {
                continue;
            }

            PaymentMethodItemBinding binding = PaymentMethodItemBinding.inflate(inflater, container, false);
            binding.setItem(method);
            // The listener reads the item back from the binding when it is clicked.
            binding.getRoot().setOnClickListener(v -> openPaymentMethod(binding.getItem()));
            if (maskCards) {
                container.addView(binding.getRoot(), 0);
            } else {
                container.addView(binding.getRoot());
            }
        }
        TypefaceHelper.typeface(container);
    }

    private void openPaymentMethod(PaymentMethod item) {
        // Methods flagged useDatatrans or backed by a saved card open the Datatrans screen with
        // request code 15; all others run a PointPurchase with this activity as its callback.
        if (item.useDatatrans || item.card != null) {
            Intent intent = new Intent(this, DatatransPaymentActivity.class);
            intent.putExtra("ch.zalridex.android.extra_point_package", pointPackage);
            intent.putExtra("ch.zalridex.android.payment_method", item);
            startActivityForResult(intent, 15);
        } else {
            PointPurchase purchase = new PointPurchase(this, pointPackage, item);
            purchase.start(this);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void bindPackageHeader(Promotion pointPackage) {
        View root = findViewById(R.id.point_package_item_root);

        // Reuses a binding already attached to the header view and binds a new one only if there
        // is none.
        PointPackageItemBinding binding = DataBindingUtil.getBinding(root);

        if (binding == null) {
            binding = PointPackageItemBinding.bind(root);
        }

        binding.setItem(pointPackage);
        binding.executePendingBindings();

        // Restyles the header as a selected package: blue background, arrow and badge hidden,
        // white texts and extra end padding on the price.
        binding.container.setBackgroundColor(getResources().getColor(R.color.blue));
        binding.arrow.setVisibility(View.GONE);
        binding.badge.setVisibility(View.GONE);

        int color = getResources().getColor(R.color.white);

        binding.priceLabel.setTextColor(color);
        binding.points.setTextColor(color);
        binding.priceText.setTextColor(color);

        binding.priceText.setPadding(binding.priceText.getPaddingLeft(), binding.priceText.getPaddingTop(), (int) getResources().getDimension(R.dimen.icon_padding_default), binding.priceText.getPaddingBottom());
    }

    @Override
    public void onRetry() {
        // A retry closes the list with RESULT_OK; onCancel below does nothing, so the list stays
        // open.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPurchased(SupportMessage message) {
        // The dialog's button checks storage permission; if it is missing, it requests it with
        // code 98 and keeps the message, otherwise it opens the URL at once.
        DialogUtils.showCustomDialog(PaymentMethodsActivity.this, message.message, null, message.attachmentTitle, R.color.zalridexGreen, "", -1, (dialog, which) -> {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 98);
                pendingDownload = message;
            } else {
                openRedirectUrl(message);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 98) {
            // If permission is denied, nothing opens and the screen stays.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openRedirectUrl(pendingDownload);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens attachmentUrl in whatever handles ACTION_VIEW, then closes this screen with RESULT_OK.
     */
    private void openRedirectUrl(SupportMessage message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(message.attachmentUrl));
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 15: request code of the Datatrans payment screen
        if (requestCode != 15) {
            return;
        }

        switch (resultCode) {
            case RESULT_OK:

                // A deleted card also returns OK, but it only shows the optional info message and
                // keeps the list open; any other OK passes the payment intent to the caller and
                // closes.
                if (intent != null && intent.getBooleanExtra("ch.zalridex.android.card_deleted", false)) {

                    if (intent.hasExtra("ch.zalridex.android.extra_info_message")) {
                        String message = intent.getStringExtra("ch.zalridex.android.extra_info_message");
                        DialogUtils.showInfoMessage(this, message);
                    }
                } else {
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // A cancelled payment also closes this screen; other result codes are ignored.
            case RESULT_CANCELED:
                finish();
                break;
        }
    }
}
