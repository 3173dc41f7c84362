/*
 * Shows an HTML page fetched from the server, chosen by an integer extra, in a WebView that
 * follows no links and consumes long presses. onCreate sets the toolbar and title, then after a
 * 500 ms delay configures the web view and starts the request. The progress view is shown while
 * loading and hidden when the page finishes or an error dialog is shown.
 */
package ch.zalridex.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.zalridex.android.R;
import ch.zalridex.android.model2.ContentField;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DialogUtils;

import com.norbsoft.typefacehelper.ActionBarHelper;
import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Response;

public class WebViewActivity extends LocalizedBaseActivity {

    private WebView webView;
    private View progressView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        progressView = findViewById(R.id.progress);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        String title = getIntent().getStringExtra("ch.zalridex.android.extra_screen_title");
        setTitle(title);

        // The title is restyled with the typeface helper only when there is one.
        if (getTitle() != null) {
            ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(getTitle()));
        }

        //set up the web view and load the page after a short delay
        progressView.postDelayed(() -> {
            // initWebView must run before loadContent, because the response callback uses the
            // webView field it assigns.
            initWebView();
            loadContent();
        }, 500);

    }


    private void initWebView() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        WebViewClient webViewClient = new WebViewClient() {

            // Both overloads return true, so the WebView itself loads no link the user taps; the
            // String form serves platform versions that call only that one.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The only place that hides the progress view after a successful load.
                progressView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        };
        // Returning true consumes every long press, and setLongClickable(false) below turns long
        // clicks off as well.
        webView.setOnLongClickListener(view -> {
            return true;
        });

        webView.setOnClickListener(view -> {
            //do nothing
        });

        webView.setLongClickable(false);
        webView.setWebViewClient(webViewClient);
    }


    private void loadContent() {

        progressView.setVisibility(View.VISIBLE);

        final Call<ContentField> call;
        // Page code 87 loads the FAQ and 88 the terms; a missing extra (0) or any other value
        // closes the screen without a request.
        int pageToLoad = this.getIntent().getIntExtra("ch.zalridex.android.extra_page_to_load", 0);
        switch (pageToLoad) {
            case 87:
                call = ApiClient.getInstance().getService().getFaqPage(Credentials.backendOverride);
                break;
            case 88:
                call = ApiClient.getInstance().getService().getTermsPage(Credentials.backendOverride);
                break;
            default:
                finish();
                return;
        }

        call.enqueue(new RetryCallback<ContentField>() {
            @Override
            public void onResponse(Call<ContentField> call, Response<ContentField> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The body is loaded as inline HTML with no base URL, so relative links
                        // and resources have nothing to resolve against.
                        webView.loadDataWithBaseURL(null, response.body().content, "text/html; charset=utf-8", "utf-8", null);
                    }
                } else {
                    progressView.setVisibility(View.GONE);
                    DialogUtils.showErrorMessage(WebViewActivity.this, R.string.error_generic);
                }
            }

            @Override
            public void onFailure(Throwable cause) {
                progressView.setVisibility(View.GONE);
                // A NoInternetException gets the connection message; every other cause gets the
                // generic error.
                if (cause instanceof NoInternetException) {
                    DialogUtils.showErrorMessage(WebViewActivity.this, R.string.error_internet_connection);
                } else {
                    DialogUtils.showErrorMessage(WebViewActivity.this, R.string.error_generic);
                }
            }
        });
    }
}
