/*
 * Shows the screen for posting a new offer or editing an existing one, and picks the mode from the
 * launching intent. An offer extra opens the edit form. Otherwise a list of scanned-barcode
 * articles opens the create form when it holds one article, or a card list to choose from when it
 * holds several. Either form is driven by a PostArticleForm kept in editor, and the
 * NavigationCallback methods close or leave the screen when they are called. The static
 * fetchOnResume flag, set through onRetry, makes the next onResume refetch the articles for the
 * stored barcode and send them down the same path.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.ArticleCardAdapter;
import ch.zalridex.android.adapter.ArticleListAdapter;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.MediaItemCreation;
import ch.zalridex.android.callback.ConfigListener;
import ch.zalridex.android.callback.ListenerHelper;
import ch.zalridex.android.callback.NavigationCallback;
import ch.zalridex.android.job.EditOfferJob;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.OfferDraft;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.ui.PostArticleForm;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FacebookShare;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.ViewUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

/**
 * Activity which allows the user to make an post for an exchange.
 */
public class CreateOfferActivity extends NavigationActivity implements NavigationCallback {

    /**
     * Controller of the create or edit form on screen. It is null until a form is shown, which
     * onBackPressed and onPause check, and each new form replaces it.
     */
    private PostArticleForm editor;
    /**
     * Found inside the toolbar in onCreate and handed to every PostArticleForm built here.
     */
    private ImageButton checkmarkButton;

    private final View.OnClickListener navigateBackListener = view -> onBackPressed();
    /**
     * Static, so onRetry can set it without an instance. It is shared by all instances and cleared
     * by the first onResume that sees it set.
     */
    private static boolean fetchOnResume = false;
    /**
     * True when the create form was reached from a list of two or more articles, so that back
     * returns to that list instead of leaving.
     */
    private boolean multipleArticles = false;
    /**
     * Barcode from the intent, used by onResume to refetch articles. getStringExtra gives null
     * when the extra is absent, and onResume checks for both null and empty.
     */
    private String barcodeData = "";

    /**
     * Asks the next onResume to refetch the articles for the stored barcode.
     */
    public static void onRetry() {
        fetchOnResume = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_item);
        TypefaceHelper.typeface(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar here is the toolbar installed on the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(navigateBackListener);
        //find the checkmark button inside the toolbar
        checkmarkButton = toolbar.findViewById(R.id.toolbar_checkmark_button);

        // The offer extra wins: when it is present the edit form is shown and barcode results in
        // the same intent are never read.
        Intent args = getIntent();
        if (args != null){
            barcodeData = args.getStringExtra("ch.zalridex.android.extra_barcode_data");

            Parcelable parcelable = args.getParcelableExtra("ch.zalridex.android.extra_offer");
            if (parcelable != null){
                //check if this is possibly an edit call.
                final Offer editableOffer = (Offer)parcelable;
                showEditForm(editableOffer);
                if (args.hasExtra("ch.zalridex.android.extra_info_message")){
                    final String message = args.getStringExtra("ch.zalridex.android.extra_info_message");
                    if (message != null && !message.isEmpty()){
                        // Falls back to the offer's current price when no price extra was sent.
                        final double price = args.getDoubleExtra("ch.zalridex.android.extra_price", editableOffer.price);
                        //display reduced price info message
                        new Handler().postDelayed(() -> {
                            DialogUtils.createInfoMessageWithAction(CreateOfferActivity.this, HtmlUtils.fromHtml(message), R.string.action_reduce, view -> {
                                //create an offer draft from the offer with the new price
                                OfferDraft draft = new OfferDraft();
                                draft.articleId = editableOffer.articleId;
                                draft.amount = editableOffer.amount;
                                draft.article = editableOffer.article;
                                draft.buyerPickup = editableOffer.buyerPickup;
                                draft.description = editableOffer.description;
                                // new ArrayList gives the draft its own list, so changing
                                // draft.offerData does not change the offer's list.
                                draft.offerData = new ArrayList<>(editableOffer.offerData);
                                draft.price = price;
                                //add edit job to update the given item
                                ZalridexApp.getInstance().getJobManager().addJobInBackground(new EditOfferJob(editableOffer.id, draft, false, 1500L));
                                onLast();
                            });
                        }, 1000);
                    }
                }
                // Edit mode ends here.
                return;
            }
            // Without an offer, the barcode result list decides what is shown; a missing extra
            // yields null, which openCreateOfferWithBarcodes ignores.
            ArrayList<Article> list = args.getParcelableArrayListExtra("ch.zalridex.android.extra_barcode_results");
            openCreateOfferWithBarcodes(list);
        }
    }

    /**
     * Routes a barcode article list. Null or empty shows nothing; one article opens the create
     * form directly; two or more show the card list and set multipleArticles so that back can
     * return to it. Example: a list of 3 articles sets multipleArticles to true and calls
     * showArticleList.
     */
    private void openCreateOfferWithBarcodes(ArrayList<Article> list) {

        //check if this is possibly a barcode scan request
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        if (list.size() == 1) {
            multipleArticles = false;
            //directly display the create offer UI
            showCreateForm(list.get(0));
        } else {
            multipleArticles = true;
            //if we have multiple selections offer a list to the user
            //to select one of the options
            showArticleList(list);
        }
    }

    @Override
    public void onResume() {
        // The flag is cleared before the request is sent, so a later resume does not send it
        // again; nothing is fetched without barcode data.
        if (fetchOnResume){
            //refetch the articles for the scanned barcode
            fetchOnResume = false;
            if (barcodeData != null && !barcodeData.isEmpty()){
                //request all articles which are associated with the input data
                final Call<ArrayList<Article>> request = ApiClient.getInstance().getService().getArticleByEan(barcodeData, Credentials.backendOverride);
                //enqueue the request
                request.enqueue(new RetryCallback<ArrayList<Article>>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // Only NoInternetException gets the connection message; any other failure
                        // shows the generic error.
                        if (throwable instanceof NoInternetException){
                            DialogUtils.showErrorMessage(CreateOfferActivity.this, R.string.error_internet_connection);
                        } else {
                            DialogUtils.showErrorMessage(CreateOfferActivity.this, R.string.error_generic);
                        }
                    }
                    @Override
                    public void onResponse(Call<ArrayList<Article>> call, Response<ArrayList<Article>> response) {
                        if (response.isSuccessful()){
                            // A successful response with a null body does nothing; a list goes
                            // through the same routing as the intent results.
                            if (response.body() != null){
                                ArrayList<Article> list = response.body();
                                openCreateOfferWithBarcodes(list);
                            }
                        } else {
                            try {
                                //convert the error body into an api response
                                ApiResponse result = (ApiResponse) ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                                DialogUtils.showErrorMessage(CreateOfferActivity.this, result.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogUtils.showErrorMessage(CreateOfferActivity.this, R.string.error_generic);
                            }
                        }
                    }
                });
            }
        }
        super.onResume();
    }

    /**
     * Back is resolved in order. With no form, the default back runs. Otherwise the form gets the
     * first chance through handleBack. If the form declines, a visible list is left normally,
     * while a create form reached from a multi-article list returns to the list rebuilt from the
     * intent extras. If those extras are missing or empty, the default back runs.
     */
    @Override
    public void onBackPressed() {
        if (editor == null) {
            super.onBackPressed();
            return;
        }
        final View multipleArticlesRoot = findViewById(R.id.post_multiple_articles_recycler_view);
        if (!editor.handleBack()){
            if (multipleArticlesRoot.getVisibility() == View.VISIBLE){
                super.onBackPressed();
            } else {
                if (multipleArticles && multipleArticlesRoot.getVisibility() == View.GONE){
                    ArrayList<Article> list = getIntent().getParcelableArrayListExtra("ch.zalridex.android.extra_barcode_results");
                    if (list != null && !list.isEmpty()){
                        showArticleList(list);
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Switches to the list view: it hides the form and the info field, then fills the recycler
     * view with one card per article.
     */
    private void showArticleList(final ArrayList<Article> articles) {
        final View createOfferRoot = findViewById(R.id.post_article_root);
        final RecyclerView recyclerView = findViewById(R.id.post_multiple_articles_recycler_view);
        final View additionalInfo = findViewById(R.id.post_article_additional_info_edittext);
        createOfferRoot.setVisibility(View.GONE);
        additionalInfo.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(this, R.string.title_activity_post_item));
        final ConfigListener listener = new ConfigListener() {
            @Override
            public void onCardBound(ArticleCardAdapter.ArticleCardViewHolder viewHolder) {
                //open the article with the clicked item id
                final Article a = findArticleById(articles, viewHolder.getItemId());
                showCreateForm(a);
            }

            @Override
            public void onItemUpdated(ArticleListAdapter.ArticleListViewHolder viewHolder) {

            }

            @Override
            public void onItemRemoved(ArticleListAdapter.ArticleListViewHolder viewHolder) {

            }

            @Override
            public void onItemBound(ArticleListAdapter.ArticleListViewHolder viewHolder) {

            }

            @Override
            public void onReset() {
                // Re-attaches this listener through ListenerHelper on reset.
                ListenerHelper.attach(this);
            }
        };
        final ArticleCardAdapter adapter = new ArticleCardAdapter(listener, articles);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Linear search by articleId. It returns null when nothing matches, and showCreateForm then
     * leaves the screen unchanged.
     */
    private Article findArticleById(ArrayList<Article> articles, long itemId) {
        for (Article a : articles){
            if (a.articleId == itemId){
                return a;
            }
        }
        return null;
    }

    /**
     * Hides the list and the info container, shows the create-mode section and builds a new
     * PostArticleForm for the article, replacing any earlier editor. A null article changes
     * nothing.
     */
    private void showCreateForm(Article article){
        if (article != null){
            final View createOfferRoot = findViewById(R.id.post_article_root);
            final View multipleArticlesRoot = findViewById(R.id.post_multiple_articles_recycler_view);
            final EditText additionalInfo = findViewById(R.id.post_article_additional_info_edittext);
            // Limits the additional info text to 150 characters.
            additionalInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            ViewUtils.configureEditText(additionalInfo);
            multipleArticlesRoot.setVisibility(View.GONE);
            ((View)additionalInfo.getParent()).setVisibility(View.GONE);
            createOfferRoot.setVisibility(View.VISIBLE);
            createOfferRoot.findViewById(R.id.post_article_edit_mode).setVisibility(View.GONE);
            createOfferRoot.findViewById(R.id.post_article_create_mode).setVisibility(View.VISIBLE);
            setTitle(R.string.title_activity_post_item);
            com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(this, R.string.title_activity_post_item));
            View rootView = (View) createOfferRoot.getParent();
            editor = new PostArticleForm(createOfferRoot, article, additionalInfo, this, getSupportActionBar(), checkmarkButton, (ViewGroup) rootView.findViewById(R.id.radio_buttons_selection_root));
        }
    }

    /**
     * Takes the same layout steps as showCreateForm, but shows the edit-mode section, uses the
     * edit title and passes the Offer to PostArticleForm.
     */
    private void showEditForm(Offer editableOffer) {
        if (editableOffer != null){
            final View createOfferRoot = findViewById(R.id.post_article_root);
            final View multipleArticlesRoot = findViewById(R.id.post_multiple_articles_recycler_view);
            final EditText additionalInfo = findViewById(R.id.post_article_additional_info_edittext);
            additionalInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
            ViewUtils.configureEditText(additionalInfo);
            multipleArticlesRoot.setVisibility(View.GONE);
            ((View)additionalInfo.getParent()).setVisibility(View.GONE);
            createOfferRoot.setVisibility(View.VISIBLE);
            createOfferRoot.findViewById(R.id.post_article_create_mode).setVisibility(View.GONE);
            createOfferRoot.findViewById(R.id.post_article_edit_mode).setVisibility(View.VISIBLE);
            setTitle(R.string.title_activity_edit_item);
            com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), TypefaceHelper.typeface(this, R.string.title_activity_edit_item));
            View rootView = (View)createOfferRoot.getParent();
            editor = new PostArticleForm(createOfferRoot, editableOffer, additionalInfo, this, getSupportActionBar(), checkmarkButton, (ViewGroup)rootView.findViewById(R.id.radio_buttons_selection_root));
        }
    }

    @Override
    public void onPrevious() {
        // Opens the offers tab and closes this screen; the publish subscriber in onFirst calls
        // this before re-posting its event.
        openTabsFragment("FRAGMENT_TAG_OFFERS");
        finish();
    }

    @Override
    public void onLast() {
        // Closes the activity; the reduced-price action calls this after queuing its edit.
        finish();
    }

    @Override
    public void onNext() {
        //open exchange fee screen
        openExchangeFees();
    }

    /**
     * Registers an anonymous subscriber on the main-thread bus for MediaItemCreation events. Each
     * unreported event resets the posting progress. A tracked event then leaves this screen, and
     * 1500 ms later the subscriber re-posts the event, now marked reported, and unregisters. A
     * promoted event goes through the share flow first, and both success and cancel take that same
     * path. An untracked event unregisters at once and keeps the form open with an error.
     */
    @Override
    public void onFirst() {
        MainThreadBus.getInstance().register(new Object(){

            @Subscribe
            public void onArticlePublished(final MediaItemCreation event){
                // Keeps a reference to the subscriber itself so the delayed runnables can
                // unregister it.
                final Object subscriber = this;
                // Skips reported events, including the re-post this subscriber makes itself before
                // it unregisters.
                if (!event.isReported()){
                    final int delayMillis = 1500;

                    //reset progress on any publish event callback
                    editor.resetPostingProgress();

                    if (event.isTracked()){
                        if (event.isPromoted()){
                            FacebookShare.shareToFacebook(CreateOfferActivity.this, event.getSource(), new FacebookShare.ShareCallback() {
                                @Override
                                public void onSuccess() {
                                    onPrevious();
                                    // Marked before the re-post, so this still-registered
                                    // subscriber ignores its own event.
                                    event.markReported();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainThreadBus.getInstance().post(event);
                                            MainThreadBus.getInstance().unregister(subscriber);
                                        }
                                    }, delayMillis);
                                }

                                @Override
                                public void onCancel() {
                                    onPrevious();
                                    event.markReported();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainThreadBus.getInstance().post(event);
                                            MainThreadBus.getInstance().unregister(subscriber);
                                        }
                                    }, delayMillis);
                                }
                            });
                        } else {
                            onPrevious();
                            event.markReported();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainThreadBus.getInstance().post(event);
                                    MainThreadBus.getInstance().unregister(subscriber);
                                }
                            }, delayMillis);
                        }
                    } else {
                        //keep article creation active and just display an error message
                        MainThreadBus.getInstance().unregister(subscriber);
                        // Turns the posting progress off so the user can try again from the
                        // still-open form.
                        editor.setPostingProgress(false);
                        DialogUtils.showErrorMessage(CreateOfferActivity.this, getString(R.string.post_article_generic_error));
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // editor is null when no form was ever shown.
        if (editor != null){
            //stop countdown when we close the activity
            editor.stopCountdown();
        }
        super.onPause();
    }
}
