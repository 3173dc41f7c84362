/*
 * Posts a new item or edits an existing one, handing the form itself to CustomArticleHelper, which
 * reports back through the OfferActionListener callbacks implemented here. onCreate picks one of
 * three modes from intent extras: an existing offer that is reloaded from the server, a saved
 * article post that is shown again, or a fresh post with only a category. Photo uploads, saves and
 * price changes are each passed to the BackgroundIntercom service as an intent whose service type
 * extra is 0, 1 or 2. After onSubmit, publishSubscriber waits on MainThreadBus for an
 * OfferCreation event and then either returns to the offers tab or shows an error.
 * customArticleHelper is itself registered on the bus only between onResume and onPause.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.OfferActionListener;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.OfferCreation;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.NotificationHelper;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.service.BackgroundIntercom;
import ch.zalridex.android.ui.CustomArticleHelper;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FacebookShare;
import ch.zalridex.android.util.HtmlUtils;

import com.norbsoft.typefacehelper.ActionBarHelper;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class AddOpenArticleActivity extends NavigationActivity implements OfferActionListener {

    /**
     * Created once in onCreate and owns the form views; the lifecycle and result callbacks below
     * check it for null before forwarding to it.
     */
    private CustomArticleHelper customArticleHelper;
    /**
     * Read from the intent in onCreate and may be null if the extra is absent; it goes to the
     * helper and into every service intent this screen builds.
     */
    private Listing category;
    private final View.OnClickListener backClickListener = view -> onBackPressed();
    /**
     * Bus subscriber registered in onSubmit. It reacts to OfferCreation events, closes this
     * screen on a tracked result and re-posts the same event for other listeners.
     */
    private final Object publishSubscriber = new Object() {
        // Pause between leaving the screen and re-posting the event and unregistering, so those
        // two steps run 1500 ms after finishToOffers.
        final int delay = 1500; //ms

        @Subscribe
        public void onArticlePublished(OfferCreation offerCreation) {
            // The event is marked reported before it is re-posted, and this subscriber is still
            // registered when post is called, so this guard turns the second delivery of the same
            // object into a no-op.
            if (!offerCreation.isReported()) {
                // These three steps run on both the success and the error path: they end the
                // helper's upload state, clear the stored in-progress flag and remove the
                // notification with id 644.
                customArticleHelper.stopUpload();
                AppPreferences.putBoolean(AddOpenArticleActivity.this, "open_item_uploading_in_progress", false);
                NotificationHelper.cancelNotification(AddOpenArticleActivity.this, 644);
                // A tracked event counts as a successful publish; an untracked one falls through
                // to the generic error below.
                if (offerCreation.isTracked()) {
                    // Promoted offers go through a Facebook share first; success and cancel both
                    // end the same way as the unpromoted branch.
                    if (offerCreation.isPromoted()) {
                        FacebookShare.shareToFacebook(AddOpenArticleActivity.this, offerCreation.getSource(), new FacebookShare.ShareCallback() {
                            @Override
                            public void onSuccess() {
                                finishToOffers();
                                offerCreation.markReported();
                                new Handler().postDelayed(() -> {
                                    MainThreadBus.getInstance().post(offerCreation);
                                    MainThreadBus.getInstance().unregister(publishSubscriber);
                                }, delay);
                            }

                            @Override
                            public void onCancel() {
                                finishToOffers();
                                offerCreation.markReported();
                                new Handler().postDelayed(() -> {
                                    MainThreadBus.getInstance().post(offerCreation);
                                    MainThreadBus.getInstance().unregister(publishSubscriber);
                                }, delay);
                            }
                        });
                    } else {
                        finishToOffers();
                        offerCreation.markReported();
                        new Handler().postDelayed(() -> {
                            MainThreadBus.getInstance().post(offerCreation);
                            MainThreadBus.getInstance().unregister(publishSubscriber);
                        }, delay);
                    }
                } else {
                    // On error the screen stays open with progress hidden, and the subscriber is
                    // removed at once so a later onSubmit can register it again.
                    customArticleHelper.setProgressVisible(false);
                    MainThreadBus.getInstance().unregister(publishSubscriber);
                    DialogUtils.showErrorMessage(AddOpenArticleActivity.this, getString(R.string.post_article_generic_error));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_open_article);
        TypefaceHelper.typeface(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(backClickListener);
        ImageButton checkmarkButton = toolbar.findViewById(R.id.toolbar_checkmark_button);

        // The same extra key is reused for the category in every service intent.
        category = getIntent().getParcelableExtra("ch.zalridex.android.extra_category_id");

        EditText additionalInfoView = findViewById(R.id.post_article_additional_info_edittext);
        additionalInfoView.setVisibility(View.GONE);
        // The additional info field is hidden and its input is capped at 1200 characters.
        additionalInfoView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1200)});
        ViewGroup categoryRadios = findViewById(R.id.radio_buttons_selection_root);

        customArticleHelper = new CustomArticleHelper(findViewById(R.id.post_custom_article_root), additionalInfoView, this, category, categoryRadios, checkmarkButton);

        // An optional photo passed in by the caller is shown before any mode-specific setup.
        Uri uri = getIntent().getParcelableExtra("ch.zalridex.android.extra_photo_path");
        if (uri != null) {
            customArticleHelper.loadPhoto(uri);
        }

        Offer offer = getIntent().getParcelableExtra("ch.zalridex.android.extra_offer");
        // Edit mode for an existing offer: the form is filled asynchronously by loadOffer, not
        // from the intent.
        if (offer != null) {
            setTitle(R.string.title_activity_edit_item);
            ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(this, R.string.title_activity_edit_item));
            loadOffer(offer.article.articleId, offer, category);
            if (getIntent().hasExtra("ch.zalridex.android.extra_info_message")) {
                String message = getIntent().getStringExtra("ch.zalridex.android.extra_info_message");
                // This return only skips the price dialog, because nothing in onCreate follows
                // this branch.
                if (message == null || message.isEmpty()) return;
                // Without a price extra the dialog's action resubmits the offer's current price.
                double price = getIntent().getDoubleExtra("ch.zalridex.android.extra_price", offer.price);
                final double newPrice = price;
                // The dialog appears 1000 ms after creation. Its action copies the offer into a
                // request with the new price and calls onOfferSelected, which also finishes this
                // activity.
                new Handler().postDelayed(() ->
                                DialogUtils.createInfoMessageWithAction(AddOpenArticleActivity.this, HtmlUtils.fromHtml(message), R.string.action_reduce, v -> {
                                    OfferRequest offerRequest = OfferRequest.fromResponse(offer);
                                    offerRequest.price = newPrice;
                                    onOfferSelected(offer.article.articleId, offerRequest);
                                }),
                        1000l);
            }
        } else {
            // Second edit mode, filled directly from a saved OfferRequest; the article id is -1
            // when the caller supplied none.
            OfferRequest articlePost = getIntent().getParcelableExtra("ch.zalridex.android.extra_article_post");
            if (articlePost != null) {
                setTitle(R.string.title_activity_edit_item);
                ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(this, R.string.title_activity_edit_item));
                Offer fromSummary = Offer.fromSummary(articlePost);
                Article article = Article.fromResponse(articlePost);
                article.articleId = getIntent().getLongExtra("ch.zalridex.android.extra_article_id", -1l);
                customArticleHelper.setupFromArticle(article, fromSummary, category);
            } else {
                // New post: only the category is preset.
                setTitle(R.string.title_activity_post_item);
                ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(this, R.string.title_activity_post_item));
                customArticleHelper.setCategory(category);
            }
        }
    }

    /**
     * Fetches the article by id and passes it to the helper together with the offer from the
     * intent. A non-success response just hides the progress without a message, while a failure
     * shows either the no-connection or the generic error.
     */
    private void loadOffer(long articleId, final Offer offer, Listing category) {
        Call<Article> call = ApiClient.getInstance().getService().getArticle(articleId, Credentials.backendOverride);
        showProgress(true);
        call.enqueue(new RetryCallback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                showProgress(false);
                if (response.isSuccessful()) {
                    // The network result can arrive at any point after this call.
                    if (customArticleHelper != null) {
                        customArticleHelper.setupFromArticle(response.body(), offer, category);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showProgress(false);
                if (t instanceof NoInternetException)
                    DialogUtils.showErrorMessage(AddOpenArticleActivity.this, R.string.error_internet_connection);
                else
                    DialogUtils.showErrorMessage(AddOpenArticleActivity.this, R.string.error_generic);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (customArticleHelper != null) customArticleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantResult, int[] grantResults) {
        switch (requestCode) {
            case 97:
                if (grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showInfoMessage(this, R.string.camera_and_storage_permission_not_granted);
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(false, requestCode);
                } else {
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(true, requestCode);
                }
                break;
            case 98:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showInfoMessage(this, R.string.storage_permission_not_granted);
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(false, requestCode);
                } else {
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(true, requestCode);
                }
                break;
            case 99:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showInfoMessage(this, R.string.camera_permission_not_granted);
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(false, requestCode);
                } else {
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(true, requestCode);
                }
                break;
            case 100:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    DialogUtils.showInfoMessage(this, R.string.storage_permission_not_granted);
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(false, requestCode);
                } else {
                    if (customArticleHelper != null) customArticleHelper.onPermissionResult(true, requestCode);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, grantResult, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        if (customArticleHelper == null) {
            super.onBackPressed();
            return;
        }
        if (!customArticleHelper.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (customArticleHelper != null) customArticleHelper.onNewIntent(intent);
    }

    @Override
    public void onCancel() {
        DialogUtils.createInfoMessageWithAction(AddOpenArticleActivity.this, R.string.category_not_selected_alert, R.string.select_category, v -> {
            pickCategory();
        });
    }

    @Override
    public void onImageSelected(Uri photoUri, String imageRemoteItemId) {
        Intent serviceIntent = new Intent(AddOpenArticleActivity.this, BackgroundIntercom.class);
        serviceIntent.putExtra("ch.zalridex.android.extra_service_type", 0);
        serviceIntent.putExtra("ch.zalridex.android.extra_photo_path", photoUri);
        serviceIntent.putExtra("ch.zalridex.android.extra_image_item_id", imageRemoteItemId);
        serviceIntent.putExtra("ch.zalridex.android.extra_category_id", (Parcelable) category);
        startService(serviceIntent);
    }

    @Override
    public void onDone() {
        finish();
    }

    @Override
    public void onRemove(OfferRequest offerRequest) {
        // Unlike onSubmit, this leaves for the offers tab immediately rather than waiting
        // for a bus event.
        startSaveService(offerRequest);
        finishToOffers();
    }

    /**
     * The offers tab is opened before this activity finishes.
     */
    private void finishToOffers() {
        openTabsFragment("FRAGMENT_TAG_OFFERS");
        finish();
    }

    /**
     * Service type 1 is shared by onSubmit and onRemove; only onSubmit listens for the result on
     * the bus.
     */
    private void startSaveService(OfferRequest offerRequest) {
        Intent serviceIntent = new Intent(AddOpenArticleActivity.this, BackgroundIntercom.class);
        serviceIntent.putExtra("ch.zalridex.android.extra_service_type", 1);
        serviceIntent.putExtra("ch.zalridex.android.extra_article_post", (Parcelable) offerRequest);
        serviceIntent.putExtra("ch.zalridex.android.extra_category_id", (Parcelable) category);
        startService(serviceIntent);
    }

    @Override
    public void onOfferSelected(long articleId, OfferRequest offerRequest) {
        Intent serviceIntent = new Intent(AddOpenArticleActivity.this, BackgroundIntercom.class);
        serviceIntent.putExtra("ch.zalridex.android.extra_service_type", 2);
        serviceIntent.putExtra("ch.zalridex.android.extra_article_post", (Parcelable) offerRequest);
        serviceIntent.putExtra("ch.zalridex.android.extra_article_id", articleId);
        serviceIntent.putExtra("ch.zalridex.android.extra_category_id", (Parcelable) category);
        startService(serviceIntent);
        finish();
    }

    @Override
    public void onSubmit(OfferRequest offerRequest) {
        // Registration comes before the service starts so that an OfferCreation posted by the
        // service can reach publishSubscriber.
        MainThreadBus.getInstance().register(publishSubscriber);
        startSaveService(offerRequest);
    }

    private void pickCategory() {
        customArticleHelper.openCategoryPicker(this);
    }

    @Override
    public android.support.v7.app.AppCompatActivity buildDialog() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainThreadBus.getInstance().register(customArticleHelper);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainThreadBus.getInstance().unregister(customArticleHelper);
        if (customArticleHelper != null) {
            customArticleHelper.onPause();
        }
    }

    @Override
    public void showFees() {
        openExchangeFees();
    }

    /**
     * Toggles the toolbar progress view that loadOffer shows during the article request.
     */
    private void showProgress(boolean show) {
        if (show) {
            findViewById(R.id.post_custom_article_toolbar_progress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.post_custom_article_toolbar_progress).setVisibility(View.GONE);
        }
    }
}
