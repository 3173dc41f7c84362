/*
 * Shows a preview of a webstamp for one trade, lets the user buy it, then downloads and prints the
 * bought stamp. onCreate reads the intent extras and requests the preview image. The buy button
 * runs onRetry, which orders the stamp. A successful order goes to startPrint, which hands the
 * returned URL to a WebstampDownloader. When the downloader reports dismissal, the activity
 * finishes with RESULT_OK. The button's state is shared through buyClickListener, which
 * setBuyButtonState re-attaches, and through printHelper, which the permission callback resumes.
 */
package ch.zalridex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.media.MediaReference;
import ch.zalridex.android.model.media.ProductRef;
import ch.zalridex.android.upload.ImageRef;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.ui.WebstampDownloader;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.widget.ZoomImageView;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;

public class WebstampPrintActivity extends NavigationActivity {

    private View progressView;
    private ZoomImageView pdfView;
    /**
     * Null until an order succeeds, so a permission result that arrives before any purchase
     * triggers no download.
     */
    private WebstampDownloader printHelper;
    private MediaReference webstampModel;
    private String webstampText = "";
    /**
     * Holds -1 when the intent carries no trade id; the value is passed unchanged to both the
     * preview and the order request.
     */
    private long tradeId;
    /**
     * Kept in a field so setBuyButtonState can attach it again after a failed order; startPrint
     * clears it, which leaves the button without a listener.
     */
    private View.OnClickListener buyClickListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webstamp_print);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One listener serves both the toolbar's up arrow and the on-screen back button, so both
        // act like the system back key.
        final View.OnClickListener homeListener = (view) -> {
            onBackPressed();
        };

        toolbar.setNavigationOnClickListener(homeListener);
        findViewById(R.id.webstamp_back_button).setOnClickListener(homeListener);

        progressView = findViewById(R.id.toolbar_progress);
        // Stays visible until the preview request either answers or fails.
        progressView.setVisibility(View.VISIBLE);

        pdfView = findViewById(R.id.pdf_view);

        ((CircularProgressButton) findViewById(R.id.webstamp_buy_button)).setIndeterminateProgressMode(true);

        // Without a model there is nothing to preview or order, so the activity closes before any
        // request is sent.
        webstampModel = (MediaReference) getIntent().getParcelableExtra("ch.zalridex.android.extra_webstamp_model");
        if (webstampModel == null) {
            finish();
            return;
        }
        tradeId = getIntent().getLongExtra("ch.zalridex.android.extra_trade_id", -1);

        webstampText = getIntent().getStringExtra("ch.zalridex.android.extra_webstamp_string");
        ((TextView) findViewById(R.id.webstamp_full_text)).setText(webstampText);

        buyClickListener = (view) -> {
            onRetry();
        };
        findViewById(R.id.webstamp_buy_button).setOnClickListener(buyClickListener);
        // The preview sends only the model's product, wrapped in ProductRef, while the order in
        // onRetry sends the whole model.
        Call<ImageRef> call = ApiClient.getInstance().getService().previewWebstamp(tradeId, new ProductRef(webstampModel.product), Credentials.backendOverride);
        call.enqueue(new Callback<ImageRef>() {
            @Override
            public void onResponse(Call<ImageRef> call, Response<ImageRef> response) {
                progressView.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // On success the returned image URL goes to Glide; the toolbar progress is
                    // already hidden at this point.
                    loadPreview(response.body().url);
                } else {
                    if (response.errorBody() != null) {
                        try {
                            // The error body is parsed into ApiResponse with Retrofit's own
                            // converter; any parse failure falls through to the generic error in
                            // the catch block.
                            ApiResponse res = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                            // Error 432 offers to load money
                            if (res.getErrorCode() == 432) {
                                // Html.fromHtml turns the server message into plain text for the
                                // dialog; the action button opens the load-money screen.
                                DialogUtils.createInfoMessageWithAction(WebstampPrintActivity.this, Html.fromHtml(res.getMessage()).toString(), R.string.title_load_money, view -> {
                                    openLoadMoney();
                                });
                            } else {
                                DialogUtils.showErrorMessage(WebstampPrintActivity.this, Html.fromHtml(res.getMessage()).toString());
                            }
                        } catch (Exception ex) {
                            DialogUtils.showErrorMessage(WebstampPrintActivity.this, R.string.error_generic);
                            ex.printStackTrace();
                        }
                    } else {
                        DialogUtils.showErrorMessage(WebstampPrintActivity.this, R.string.error_generic);
                    }
                }
            }

            @Override
            public void onFailure(Call<ImageRef> call, Throwable t) {
                // Network or transport failures carry no server message, so only the generic error
                // is shown.
                progressView.setVisibility(View.GONE);
                DialogUtils.showErrorMessage(WebstampPrintActivity.this, R.string.error_generic);
            }
        });
        // Applies the typeface helper's font to this activity's views once the layout is fully set
        // up.
        TypefaceHelper.typeface(this);
    }

    private void onRetry() {
        // (true, true) removes the click listener and shows progress 50, so a second tap cannot
        // send another order while this one runs.
        setBuyButtonState(true, true);

        Call<ImageRef> call = ApiClient.getInstance().getService().getOrderWebstamp(tradeId, webstampModel, Credentials.backendOverride);
        call.enqueue(new Callback<ImageRef>() {
            @Override
            public void onResponse(Call<ImageRef> call, Response<ImageRef> response) {
                progressView.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    // The buy event is logged only when the order succeeds and returns a body.
                    ZalridexApp.getInstance().getAnalytics().logEvent("and_buy_webstamp_BUY", null);
                    startPrint(response.body().url);
                } else {
                    // (false, false) puts the listener back and resets progress to 0, so the user
                    // can try the order again after any error.
                    setBuyButtonState(false, false);
                    if (response.errorBody() != null) {
                        try {
                            ApiResponse res = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                            // Error 432 offers to load money
                            if (res.getErrorCode() == 432) {
                                DialogUtils.createInfoMessageWithAction(WebstampPrintActivity.this, Html.fromHtml(res.getMessage()).toString(), R.string.title_load_money, view -> {
                                    openLoadMoney();
                                });
                            } else {
                                DialogUtils.showErrorMessage(WebstampPrintActivity.this, Html.fromHtml(res.getMessage()).toString());
                            }
                        } catch (Exception ex) {
                            DialogUtils.showErrorMessage(WebstampPrintActivity.this, R.string.error_generic);
                            ex.printStackTrace();
                        }
                    } else {
                        DialogUtils.showErrorMessage(WebstampPrintActivity.this, R.string.error_generic);
                    }
                }
            }

            @Override
            public void onFailure(Call<ImageRef> call, Throwable t) {
                setBuyButtonState(false, false);
                progressView.setVisibility(View.GONE);
                DialogUtils.showErrorMessage(WebstampPrintActivity.this, R.string.error_generic);
            }
        });
    }

    private void startPrint(String url) {
        // Progress 100 marks the purchase as completed while the download and print run. The
        // listener is dropped first, so the bought stamp cannot be bought again.
        buyClickListener = null;
        setBuyButtonState(false, true);

        // PrintManager exists only from KitKat on, so on older devices the downloader receives
        // null in its place.
        PrintManager printManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = (PrintManager) getAttachedContext().getSystemService(Context.PRINT_SERVICE);
        }

        // The callback ignores messages. Its onDismiss ends the flow by reporting RESULT_OK to the
        // caller and closing the activity.
        printHelper = new WebstampDownloader(WebstampPrintActivity.this, printManager, url, new MessageCallback() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onDismiss() {
                setResult(Activity.RESULT_OK);
               finish();
            }
        });

        printHelper.download(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The downloader asks for storage with request code 95 and downloads nothing until then.
        if (requestCode == 95 && printHelper != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The same download call is repeated once the grant arrives; a denied request or an
            // empty result array leaves the stamp undownloaded.
            printHelper.download(false);
        }
    }

    /**
     * Maps the flags to a listener and a progress value: disabled gives (no listener, 50),
     * connecting gives (buyClickListener, 100), and neither gives (buyClickListener, 0). For
     * example, startPrint calls (false, true) after clearing buyClickListener, which yields no
     * listener and 100. Nothing changes once the activity is finishing.
     */
    private void setBuyButtonState(boolean disabled, boolean connecting) {
        if(isFinishing()) return;
        ((CircularProgressButton) findViewById(R.id.webstamp_buy_button)).setOnClickListener(disabled ? null : buyClickListener);
        ((CircularProgressButton) findViewById(R.id.webstamp_buy_button)).setProgress(disabled ? 50 : connecting ? 100 : 0);
    }

    private void loadPreview(final String url) {
        // Because && binds tighter than ||, the destroyed check runs only on API 17 and later,
        // where isDestroyed exists. This stops Glide from starting a load for an activity that is
        // closing.
        if(isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
        Glide.with(WebstampPrintActivity.this)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> glideAnimation) {
                        pdfView.setImageBitmap(b);
                        // Resets the zoom so each newly loaded preview starts unscaled.
                        pdfView.setZoom(1f);
                    }
                });
    }

}
