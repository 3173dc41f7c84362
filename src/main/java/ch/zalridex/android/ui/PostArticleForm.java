/*
 * Builds and drives the screen for posting a new offer on an article or editing an existing one,
 * on top of a data-bound item layout. The article constructor wires every listener, and the offer
 * constructor chains to it before prefilling the fields from the offer. A slide-in panel for the
 * free-text description, a duration picker and two mutually exclusive promotion switches feed
 * shared state (durationOption, promoSelection, changed). collectFormData validates all of this
 * into an OfferDraft, and the post, save and delete buttons then queue background jobs and report
 * back through NavigationCallback. handleBack and stopCountdown must be called by the owner, which
 * also routes back presses here.
 */
package ch.zalridex.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ch.zalridex.android.ConfigLoader;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.ItemCache;
import ch.zalridex.android.R;
import ch.zalridex.android.activity.OfferListActivity;
import ch.zalridex.android.activity.OffersForArticleActivity;
import ch.zalridex.android.callback.ArticleCallback;
import ch.zalridex.android.callback.NavigationCallback;
import ch.zalridex.android.databinding.ContentPostItemBinding;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.offer.OfferDraft;
import ch.zalridex.android.offer.OfferSummary;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.job.ChangeStatusJob;
import ch.zalridex.android.job.CreateOfferJob;
import ch.zalridex.android.job.DeleteOfferJob;
import ch.zalridex.android.job.EditOfferJob;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FacebookShare;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.IdGenerator;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.ProductPriceViews;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.crashlytics.android.Crashlytics;
import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PostArticleForm implements ArticleCallback {

    /**
     * A single view id shared by every instance. It lets setupAdvanced find and remove the spinner
     * it inserted into formContainer.
     */
    private static final int spinnerId = IdGenerator.nextId();

    private final View root;
    private final ViewGroup formContainer;
    private final EditText additionalInfoField;
    private final NavigationCallback callbacks;
    private final ActionBar actionBar;
    private final Article article;
    private final CharSequence title;
    private final ImageButton optionsButton;

    /**
     * Binding for the item layout, set by bindArticle. onProfileLoaded reads its switch and timer
     * views.
     */
    private ContentPostItemBinding articleHolder;

    /**
     * Duration picker. It is created near the end of the article constructor, so the code must not
     * use it before that point, including in the optionsButton listener until the constructor has
     * finished.
     */
    private NumericInputWatcher advancedPanel;
    /**
     * Promotion choice sent with the draft: -1 leaves draft.promoOption unset, 0 means both
     * switches are off, 1 is the small option and 2 the max option.
     */
    private int promoSelection = -1;
    /**
     * Non-null only after startCountdown has run with a parseable date. onProfileLoaded uses this
     * to skip the affordability checks for an offer that already has a running promotion.
     */
    private Timer countdownTimer;
    /**
     * Id of the edited offer, copied into draft.draftId. It stays 0 when the form is in create
     * mode.
     */
    private long articleId;
    private Switch shareFacebookSwitch;
    /**
     * Set by user edits while tracking is on. When it is true, handleBack asks whether to save
     * instead of letting the back press through.
     */
    private boolean changed;
    /**
     * Mirrors the last setChangeTracking call. The promotion switch listeners read it so that
     * checking a switch in code does not count as a user change.
     */
    private boolean trackingChanges;
    private TextWatcher priceWatcher;
    /**
     * Set by onProfileLoaded when the available money is below the option price. A later check of
     * that switch then yields promoSelection -1 instead of the option number.
     */
    private boolean smallTurboUnaffordable = false;
    private boolean maxTurboUnaffordable = false;

    /**
     * Text of the description field captured when the panel opens. handleBack compares against it,
     * and a cancel restores it.
     */
    private String originalInfo = "";

    /**
     * Currently chosen duration amount, starting at 1. It is overwritten from the offer in edit
     * mode and by the picker's onAmountSelected.
     */
    private int durationOption;
    /**
     * Full-screen overlay created lazily by setPostingProgress and reused afterwards. While it is
     * shown, handleBack swallows back presses.
     */
    private View progressView;

    /**
     * Create-mode setup. The form container is taken to be the parent of additionalInfoField, and
     * the action bar title is saved so it can be restored when the panels close. Listeners are
     * wired before the picker is built, and change tracking is switched on as the last step so
     * that none of the initial setText calls mark the form as changed.
     */
    public PostArticleForm(final View view, final Article myArticle, final EditText additionalInfoField,
                           NavigationCallback createPostActivity, ActionBar actionBar,
                           ImageButton optionsButton, ViewGroup root) {

        this.root = view;
        this.formContainer = (ViewGroup) additionalInfoField.getParent();
        this.additionalInfoField = additionalInfoField;
        this.callbacks = createPostActivity;
        this.actionBar = actionBar;
        this.article = myArticle;
        this.title = actionBar.getTitle();
        this.optionsButton = optionsButton;
        optionsButton.setVisibility(View.VISIBLE);
        durationOption = 1;

        com.norbsoft.typefacehelper.ActionBarHelper.setTitle(this.actionBar, TypefaceHelper.typeface(title));

        final View additionalInfo = view.findViewById(R.id.post_article_additional_options);

        final View promoteSmallTurbo = view.findViewById(R.id.post_article_promote_small_turbo);
        final Switch promoteSmallTurboSwitch = view.findViewById(R.id.post_article_small_turbo_switch);


        final View promoteMaxTurbo = view.findViewById(R.id.post_article_promote_max_turbo);
        final Switch promoteMaxTurboSwitch = view.findViewById(R.id.post_article_max_turbo_switch);

        additionalInfo.setOnClickListener(view1 -> setupAdvanced(true, false));

        final View priceItem = view.findViewById(R.id.post_article_price_item);
        final EditText priceField = ((EditText) view.findViewById(R.id.post_article_price));
        // Handles the done, go and next actions as well as IME_NULL, which is sent for a hardware
        // enter key. It normalises the typed price and returns false so the default action still
        // runs.
        priceField.setOnEditorActionListener((textView, id, keyEvent) -> {
            if ((id == EditorInfo.IME_NULL) || (id == EditorInfo.IME_ACTION_DONE) || (id == EditorInfo.IME_ACTION_GO) || (id == EditorInfo.IME_ACTION_NEXT)) {
                final String priceText = priceField.getText().toString();

                Double price;
                try {
                    // Any unparseable text, including an empty field, becomes 0.0. For example,
                    // "abc" is written back as the formatted form of 0.
                    price = FormatUtils.roundToTwentieth(Double.valueOf(priceText));
                } catch (NumberFormatException e) {
                    price = 0.0;
                }

                priceField.setText(FormatUtils.formatDecimal(price));
                // hide the keyboard
                KeyboardUtils.hideKeyboard(priceField);
                // Moves focus away from the price field onto the article header, so the field no
                // longer keeps the cursor after editing.
                view.findViewById(R.id.post_article_article_view_root).requestFocus();
            }

            return false;

        });

        this.additionalInfoField.setVisibility(View.GONE);
        additionalInfoField.setVisibility(View.GONE);
        // Pressing done in the description editor closes the panel and keeps the typed text, which
        // is the same as confirming through the options button.
        this.additionalInfoField.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE) {
                setupAdvanced(false, true);
            }
            return false;
        });

        priceItem.setOnClickListener(view1 -> {
            priceField.requestFocus();
            // The keyboard is shown after a 250 ms delay so that the focus change has already been
            // applied when the request arrives.
            priceField.postDelayed(() -> KeyboardUtils.showKeyboard(priceField), 250);

        });

        // Makes the root focusable so that focus can sit on it and not in the price field when the
        // screen opens.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The binding must exist before the create-mode check below, because that check reads a
        // view whose visibility the bound layout controls.
        bindArticle(view, myArticle);

        // The visibility of post_article_create_mode is the create-versus-edit flag here and in
        // submitForm. In create mode a minimum price of 0 clears the field, and the field is then
        // selected and focused so the user can type straight away.
        if (view.findViewById(R.id.post_article_create_mode).getVisibility() == View.VISIBLE) {
            if (myArticle.minPrice == 0)
                priceField.setText("");

            priceField.selectAll();
            priceItem.performClick();
        }

        // Runs before any code sets a switch from the offer or the profile, so those later
        // setChecked calls already go through the mutual-exclusion listeners.
        setupTurboToggles(promoteSmallTurbo, promoteSmallTurboSwitch, promoteMaxTurbo, promoteMaxTurboSwitch);

        final CircularProgressButton post_article_post_button = view.findViewById(R.id.post_article_post_button);
        // A null draft means validation failed and an error is already shown, so nothing is queued
        // and the screen stays open.
        post_article_post_button.setOnClickListener(view1 -> {
            OfferDraft draft = collectFormData();
            if (draft != null) {
                boolean includeFacebook = shareFacebookSwitch.isChecked();
                ZalridexApp.getInstance().getJobManager().addJobInBackground(new CreateOfferJob(draft, includeFacebook, 1500L));
                // With sharing, the posting overlay is shown before handing over to
                // onFirst (publish with share).
                if (includeFacebook) {
                    setPostingProgress(true);
                    createPostActivity.onFirst();
                } else {
                    createPostActivity.onPrevious();
                }
            }
        });

        // Both disclaimer links lead to the same onNext navigation.
        final View.OnClickListener disclaimerInfo = view1 -> createPostActivity.onNext();
        view.findViewById(R.id.post_article_disclaimer_a).setOnClickListener(disclaimerInfo);
        view.findViewById(R.id.post_article_disclaimer_b).setOnClickListener(disclaimerInfo);

        shareFacebookSwitch = view.findViewById(R.id.post_article_share_facebook_switch);

        view.findViewById(R.id.post_article_share_facebook_container).setOnClickListener(view1 -> shareFacebookSwitch.setChecked(!shareFacebookSwitch.isChecked()));

        // The share switch starts checked only when FacebookShare reports support for this context
        // and the device's SDK level.
        shareFacebookSwitch.setChecked(FacebookShare.isShareSupported(view.getContext(), android.os.Build.VERSION.SDK_INT));

        // The promotion rows and their divider lines are shown or hidden together, driven only by
        // the article's promoOfferAllowed flag.
        if (myArticle.promoOfferAllowed) {
            view.findViewById(R.id.post_article_small_turbo_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.post_article_small_turbo_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.post_article_max_turbo_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.post_article_max_turbo_container).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.post_article_small_turbo_container).setVisibility(View.GONE);
            view.findViewById(R.id.post_article_small_turbo_line).setVisibility(View.GONE);
            view.findViewById(R.id.post_article_max_turbo_line).setVisibility(View.GONE);
            view.findViewById(R.id.post_article_max_turbo_container).setVisibility(View.GONE);
        }

        // Fills in the title, price and description labels of both promotion options. The optional
        // container and line views are handed over as well, so ProductPriceViews can also act on
        // them.
        ProductPriceViews priceViews = new ProductPriceViews((TextView) view.findViewById(R.id.post_article_promote_small_turbo_title_label),
                (TextView) view.findViewById(R.id.post_article_small_turbo_disclaimer_price_label),
                (TextView) view.findViewById(R.id.post_article_small_turbo_disclaimer_price_description),
                (TextView) view.findViewById(R.id.post_article_promote_max_turbo_title_label),
                (TextView) view.findViewById(R.id.post_article_max_turbo_disclaimer_price_label),
                (TextView) view.findViewById(R.id.post_article_max_turbo_disclaimer_price_description));
        priceViews.setOptionalViews(view.findViewById(R.id.post_article_small_turbo_container),
                view.findViewById(R.id.post_article_small_turbo_line),
                view.findViewById(R.id.post_article_max_turbo_container),
                view.findViewById(R.id.post_article_max_turbo_line));
        priceViews.bindPrices();

        // Only the first stored description is used to prefill the field and the summary row. The
        // full list is offered later in the spinner.
        if (myArticle.offerDescription != null && (!myArticle.offerDescription.isEmpty())) {
            final String description = myArticle.offerDescription.get(0);
            this.additionalInfoField.setText(description);
            setAdditionalInfo(description);
        }

        // The toolbar button confirms whichever layer is on top: first the description panel, then
        // the duration picker, and otherwise it submits the whole form.
        this.optionsButton.setOnClickListener(v -> {
            if (additionalInfoField.getVisibility() == View.VISIBLE) {
                setupAdvanced(false, true);
            } else if (advancedPanel.isVisible()) {
                advancedPanel.confirmInput();
            } else {
                submitForm();
            }
        });

        // The duplicate notice appears only when the article already carries at least one offer of
        // the user's own.
        if (myArticle.myOffers == null || myArticle.myOffers.size() == 0)
            view.findViewById(R.id.post_article_duplicate_offer_container).setVisibility(View.GONE);
        else
            showDuplicateOffers();

        // This is asynchronous and only decorates the header once the server has answered.
        loadMinPrice(view, myArticle);

        final NumericInputWatcher.NumericInputListener numericInputListener = new NumericInputWatcher.NumericInputListener() {
            @Override
            public void onAmountSelected(int i) {
                // Choosing a different amount marks the form as changed. Picking the same value
                // again leaves the flag alone.
                if (durationOption != i)
                    changed = true;

                durationOption = i;
            }

            @Override
            public void onInputShown() {
                com.norbsoft.typefacehelper.ActionBarHelper.setTitle(PostArticleForm.this.actionBar, TypefaceHelper.typeface(view.getContext(), R.string.advanced_options));
                KeyboardUtils.showKeyboard(PostArticleForm.this.additionalInfoField);
            }

            @Override
            public void onInputHidden() {
                com.norbsoft.typefacehelper.ActionBarHelper.setTitle(PostArticleForm.this.actionBar, TypefaceHelper.typeface(PostArticleForm.this.title));
            }
        };

        // The root ViewGroup is given to the picker and the listener swaps the action bar title
        // while the picker is open. The title is restored from the saved title field when it
        // closes.
        advancedPanel = new NumericInputWatcher(view, root, numericInputListener);
        final View.OnClickListener editDuration = v -> advancedPanel.showNumericInput();

        advancedPanel.setAmount(durationOption);
        view.findViewById(R.id.post_article_advanced_button_edit_mode).setOnClickListener(editDuration);
        view.findViewById(R.id.post_article_advanced_button_create_mode).setOnClickListener(editDuration);

        // Hands this form to ConfigManager as the ArticleCallback, whose onProfileLoaded override
        // is shown below.
        ConfigManager.fetchConfig(this);
        setChangeTracking(true);
    }

    /**
     * Shows or hides the posting overlay and the spinning state of the post button. The overlay is
     * added to root's parent, which must be a FrameLayout. Calls are expected to alternate between
     * true and false, because the one overlay instance is added and removed each time.
     */
    public void setPostingProgress(boolean status) {
        if (root != null) {
            if (progressView == null)
                progressView = DialogUtils.createOverlayView(root.getContext());
            CircularProgressButton post_article_post_button = root.findViewById(R.id.post_article_post_button);
            if (post_article_post_button != null) {
                if (status) {
                    post_article_post_button.setIndeterminateProgressMode(true);
                    // In indeterminate mode, progress 50 starts the spinning animation. Setting 0
                    // in the else branch returns the button to its idle label.
                    post_article_post_button.setProgress(50);
                    ((FrameLayout) root.getParent()).addView(progressView);
                } else {
                    post_article_post_button.setProgress(0);
                    ((FrameLayout) root.getParent()).removeView(progressView);
                }
            }
        }
    }

    /**
     * Resets only the button, without touching the overlay. It is for callers that still have the
     * overlay handled elsewhere or do not need it.
     */
    public void resetPostingProgress() {
        if (root != null) {
            CircularProgressButton post_article_post_button = root.findViewById(R.id.post_article_post_button);
            if (post_article_post_button != null)
                post_article_post_button.setProgress(0);
        }
    }

    /**
     * Asks the server for the article's offers. When the list is non-empty, it appends " >" to the
     * minimum price text and turns the header into a link to the offers screen. Failures, error
     * responses and empty lists leave the header unchanged.
     */
    private void loadMinPrice(View view, Article myArticle) {
        // The Handler is bound to the looper of the constructing thread, so createView runs there
        // no matter which thread delivers the response.
        final Handler handler = new Handler();
        final Runnable createView = () -> {
            final TextView minPrice = ((TextView) view.findViewById(R.id.post_article_min_price));
            // The marker is appended to whatever text the binding already placed there. Running
            // createView a second time would add a second marker.
            minPrice.setText(minPrice.getText().toString() + " >");

            view.findViewById(R.id.post_article_article_view_root).setOnClickListener(v -> {
                Intent intent = new Intent(view.getContext(), OffersForArticleActivity.class);
                intent.putExtra("ch.zalridex.android.extra_article", (Parcelable) myArticle);
                view.getContext().startActivity(intent);
            });
        };

        ApiClient.getInstance().getService().getArticleOffers(myArticle.articleId, Credentials.backendOverride).enqueue(new RetryCallback<ArrayList<Offer>>() {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(Call<ArrayList<Offer>> call, Response<ArrayList<Offer>> response) {
                if (response.isSuccessful()) {
                    final ArrayList<Offer> offers = response.body();
                    if (offers != null && !offers.isEmpty()) {
                        handler.post(createView);
                    }
                }
            }
        });
    }

    /**
     * The message shows the count of the user's own offers on this article. Tapping it opens the
     * list of those offers, built by OfferSummary.toOffers.
     */
    private void showDuplicateOffers() {
        final View duplicateOffer = root.findViewById(R.id.post_article_duplicate_offer_container);
        final TextView duplicateOfferMessage = root.findViewById(R.id.post_article_duplicate_offer);
        duplicateOfferMessage.setText(root.getResources().getString(R.string.duplicate_article_message,
                String.valueOf(article.myOffers.size())));
        duplicateOffer.setVisibility(View.VISIBLE);
        duplicateOffer.setOnClickListener(v -> {
            final Intent intent = new Intent(root.getContext(), OfferListActivity.class);
            intent.putExtra("ch.zalridex.android.extra_offer", OfferSummary.toOffers(article, article.myOffers));
            root.getContext().startActivity(intent);
        });
    }

    /**
     * Edit-mode setup. It chains to the article constructor, then turns change tracking off while
     * it copies the offer's price, duration, description, promotion, status and category into the
     * views, and turns tracking back on at the end. Because of this order, prefilling never sets
     * changed.
     */
    public PostArticleForm(final View view, final Offer offer, final EditText additionalInfoField,
                           NavigationCallback createPostActivity, ActionBar actionBar,
                           ImageButton optionsButton, ViewGroup root) {

        this(view, offer.article, additionalInfoField, createPostActivity, actionBar, optionsButton, root);
        articleId = offer.id;
        setChangeTracking(false);

        ((EditText) this.root.findViewById(R.id.post_article_price)).setText(FormatUtils.formatDecimal(offer.price));
        // The picker has already been built by the chained constructor, so it must be told about
        // the offer's amount as well as the field.
        durationOption = offer.amount;
        advancedPanel.setAmount(durationOption);

        setAdditionalInfo(offer.description);

        // Promotion key 1 is the small option and key 2 the max option, matching the values of
        // promoSelection. The value is an expiry date that drives a countdown, and any other key
        // leaves both switches unchecked.
        if (offer.promoOption != null) {
            switch (offer.promoOption.key) {
                case 1:
                    ((Switch) this.root.findViewById(R.id.post_article_small_turbo_switch)).setChecked(true);
                    // Once a promotion is active, both rows become read-only timers and both
                    // disclaimers are hidden.
                    showTurboTimers();
                    startCountdown(offer.promoOption.value, (TextView) this.root.findViewById(R.id.post_article_small_turbo_timer));
                    break;
                case 2:
                    ((Switch) this.root.findViewById(R.id.post_article_max_turbo_switch)).setChecked(true);
                    showTurboTimers();
                    startCountdown(offer.promoOption.value, (TextView) this.root.findViewById(R.id.post_article_max_turbo_timer));
                    break;
            }
        }

        final Switch pauseSwitch = this.root.findViewById(R.id.post_article_pause_switch);
        // The status is compared without regard to case. Because the switch is set before its
        // change listener is attached, the prefill does not mark the form as changed.
        if (offer.status.equalsIgnoreCase("PAUSED")) {
            pauseSwitch.setChecked(true);
        }

        this.root.findViewById(R.id.post_article_pause_layout).setOnClickListener
                (v -> pauseSwitch.setChecked(!pauseSwitch.isChecked()));

        pauseSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> changed = true);

        CircularProgressButton editButton = this.root.findViewById(R.id.post_article_save_button);
        CircularProgressButton deleteButton = this.root.findViewById(R.id.post_article_delete_button);

        // A status job is queued only when the pause switch differs from the server status. It is
        // queued before the edit job. For example, an ACTIVE offer with the switch turned on
        // queues ChangeStatusJob and then EditOfferJob.
        editButton.setOnClickListener(v -> {
            OfferDraft draft = collectFormData();
            if (draft != null) {
                if (pauseSwitch.isChecked() != offer.status.equalsIgnoreCase("PAUSED"))
                    ZalridexApp.getInstance().getJobManager().addJobInBackground(new ChangeStatusJob(offer.id, false));
                ZalridexApp.getInstance().getJobManager().addJobInBackground(new EditOfferJob(offer.id, draft, shareFacebookSwitch.isChecked(), 1500L));
                createPostActivity.onLast();
            }
        });

        // Deletion needs confirmation. The positive button queues the delete job and leaves the
        // screen, while the negative button only closes the dialog.
        deleteButton.setOnClickListener(v -> DialogUtils.showTwoButtonDialog(this.root.getContext(),
                R.string.delete_item_alert, R.string.swipe_delete,
                R.color.orange, R.string.no, R.color.gray,
                (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ZalridexApp.getInstance().getJobManager().addJobInBackground(new DeleteOfferJob(offer.id, 1500L));
                            createPostActivity.onLast();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // nothing
                            break;
                    }
                }));

        // Prefilling the switches may have run their listeners. Resetting to -1 means
        // collectFormData leaves draft.promoOption unset unless the user toggles a switch later.
        promoSelection = -1;

        // Looks up the offer's category in the cached items. The row is shown read-only, without
        // its arrow, and only when the category is found.
        Listing category = ItemCache.findItem(ItemCache.getItems(), offer.category);
        if (category != null) {
            View categoryLayout = this.root.findViewById(R.id.post_article_category_layout);
            categoryLayout.setVisibility(View.VISIBLE);
            TextView categoryText = categoryLayout.findViewById(R.id.post_article_category_text);
            categoryText.setText(ItemCache.buildLabel(category.id, this.root.getContext().getString(R.string.category)));
            categoryText.setTextColor(this.root.getResources().getColor(R.color.colorPrimaryDark));
            categoryLayout.findViewById(R.id.item_right_arrow).setVisibility(View.GONE);
        }

        setChangeTracking(true);

        // When the turbo feature flag is off, both promotion containers are hidden after all the
        // setup that may have shown them.
        if (!ConfigLoader.FeatureFlags.turboEnabled)
            hideTurboContainers();
    }

    /**
     * A null description is treated as empty. The text is turned into HTML and parsed back into
     * styled text for the field, and the summary row then shows the field's plain text, or the
     * grey placeholder when it is blank.
     */
    private void setAdditionalInfo(String description) {

        if (description == null)
            description = "";

        description = HtmlUtils.toHtml(description);
        additionalInfoField.setText(Html.fromHtml(description));

        final TextView optionsText = ((TextView) root.findViewById(R.id.post_article_additional_options_text));
        if (additionalInfoField.getText().toString().trim().isEmpty()) {
            optionsText.setText(root.getResources().getString(R.string.post_article_additional_options));
            optionsText.setTextColor(root.getResources().getColor(R.color.gray));
        } else {
            optionsText.setText(additionalInfoField.getText().toString());
            optionsText.setTextColor(root.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Parses the expiry date with FormatUtils.parseDate. An unparseable date returns early,
     * leaving countdownTimer as it was. Any previous timer is cancelled, so at most one countdown
     * runs at a time.
     */
    private void startCountdown(String expiryDate, final TextView timer) {
        final Date date = FormatUtils.parseDate(expiryDate);
        if (date != null) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer.purge();
            }

            countdownTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the text update is posted to
                    // the view's thread. Each tick shows the expiry time minus the current time.
                    // For example, an expiry 90 s away shows about 89 s after the second tick.
                    timer.post(() -> {
                        final String countdown = FormatUtils.formatDuration(root.getResources(), date.getTime() - System.currentTimeMillis()).trim();
                        timer.setText(countdown);
                    });
                }
            };

            // The first tick fires with no delay and then one fires every 1000 ms until
            // stopCountdown is called or another countdown starts.
            countdownTimer.scheduleAtFixedRate(task, 0, 1000);
        }
    }

    /**
     * Turns both promotion rows into read-only displays: the rows stop responding to taps, the
     * switches are replaced by timer views and the disclaimers are hidden.
     */
    private void showTurboTimers() {
        final View promoteSmallTurbo = root.findViewById(R.id.post_article_promote_small_turbo);
        final Switch promoteSmallTurboSwitch = root.findViewById(R.id.post_article_small_turbo_switch);
        final TextView smallTurboTimer = root.findViewById(R.id.post_article_small_turbo_timer);

        final View promoteMaxTurbo = root.findViewById(R.id.post_article_promote_max_turbo);
        final Switch promoteMaxTurboSwitch = root.findViewById(R.id.post_article_max_turbo_switch);
        final TextView maxTurboTimer = root.findViewById(R.id.post_article_max_turbo_timer);

        promoteSmallTurbo.setClickable(false);
        promoteSmallTurboSwitch.setVisibility(View.GONE);
        smallTurboTimer.setVisibility(View.VISIBLE);
        root.findViewById(R.id.post_article_small_turbo_disclaimer).setVisibility(View.GONE);

        promoteMaxTurbo.setClickable(false);
        promoteMaxTurboSwitch.setVisibility(View.GONE);
        maxTurboTimer.setVisibility(View.VISIBLE);
        root.findViewById(R.id.post_article_max_turbo_disclaimer).setVisibility(View.GONE);
    }


    private void hideTurboContainers() {
        root.findViewById(R.id.post_article_small_turbo_container).setVisibility(View.GONE);
        root.findViewById(R.id.post_article_max_turbo_container).setVisibility(View.GONE);
    }

    /**
     * The checks run from the topmost layer down: the posting overlay, the description panel, the
     * duration picker, and then unsaved changes. Only when none of them applies does the method
     * return false and let the back press through.
     */
    public boolean handleBack() {
        // return true if you consume the back button press

        // modal progress view
        if (progressView != null && progressView.isShown()) {
            return true;
        }

        // The keyboard is hidden on every path that gets past the overlay check, including when
        // the back press is finally not consumed.
        KeyboardUtils.hideKeyboard(root);

        // With an edited description, the user chooses between keeping it (save) and restoring
        // originalInfo (no). An unchanged description simply closes the panel.
        if (formContainer.getVisibility() == View.VISIBLE) {
            if (!originalInfo.equals(additionalInfoField.getText().toString())) {
                DialogUtils.showTwoButtonDialog(root.getContext(), R.string.edit_offer_confirmation, R.string.action_save,
                        R.color.zalridexGreen, R.string.no, R.color.gray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        setupAdvanced(false, true);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        setupAdvanced(false, false);
                                        break;
                                }
                            }
                        });
            } else {
                setupAdvanced(false, false);
            }

            // consume back
            return true;
        } else if (advancedPanel.isVisible()) {
            advancedPanel.confirmInput();
            return true;
        } else if (changed) {
            // Save submits the form through the matching mode button, so validation still applies.
            // No leaves the screen through onLast without saving.
            DialogUtils.showTwoButtonDialog(root.getContext(), R.string.edit_offer_confirmation, R.string.action_save,
                    R.color.zalridexGreen, R.string.no,
                    R.color.gray, (dialog, which) -> {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                submitForm();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                callbacks.onLast();
                                break;
                        }
                    });

            // consume back
            return true;
        }

        return false;
    }

    /**
     * Clicks the save button in edit mode and the post button in create mode, so both paths share
     * one button handler each.
     */
    private void submitForm() {
        if (root.findViewById(R.id.post_article_create_mode).getVisibility() != View.VISIBLE) {
            root.findViewById(R.id.post_article_save_button).performClick();
        } else {
            root.findViewById(R.id.post_article_post_button).performClick();
        }
    }

    /**
     * Reuses a binding already attached to the view if there is one, and creates a new binding
     * only when none exists.
     */
    private void bindArticle(View view, Article article) {
        articleHolder = (ContentPostItemBinding) DataBindingUtil.getBinding(view);

        if (articleHolder == null)
            articleHolder = ContentPostItemBinding.bind(view);

        articleHolder.setItem(article);
        articleHolder.executePendingBindings();
    }

    private void setupTurboToggles(final View promoteSmallTurbo, final Switch promoteSmallTurboSwitch,
                                   final View promoteMaxTurbo, final Switch promoteMaxTurboSwitch) {
        promoteSmallTurbo.setOnClickListener(view -> promoteSmallTurboSwitch.setChecked(!promoteSmallTurboSwitch.isChecked()));

        promoteMaxTurbo.setOnClickListener(view -> promoteMaxTurboSwitch.setChecked(!promoteMaxTurboSwitch.isChecked()));

        // Checking one option unchecks the other. That nested call runs the other listener with
        // false, which sees this switch still checked and leaves promoSelection alone. For
        // example, checking max while small is on ends with promoSelection 2, or -1 if max is
        // unaffordable.
        promoteSmallTurboSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (smallTurboUnaffordable) {
                    promoSelection = -1;
                } else {
                    promoSelection = 1;
                }
                root.findViewById(R.id.post_article_max_turbo_disclaimer).setVisibility(View.GONE);
                root.findViewById(R.id.post_article_small_turbo_disclaimer).setVisibility(View.VISIBLE);
                if (promoteMaxTurboSwitch.isChecked()) {
                    promoteMaxTurboSwitch.setChecked(false);
                }
            } else {
                // promoSelection drops to 0 only when the other switch is also off. This is what
                // keeps the value set by the other listener during the exclusive toggle.
                if (!promoteMaxTurboSwitch.isChecked()) {
                    promoSelection = 0;
                }
                root.findViewById(R.id.post_article_small_turbo_disclaimer).setVisibility(View.GONE);
            }

            // Switches checked in code while tracking is off, such as during the edit prefill, do
            // not count as user changes.
            if (trackingChanges)
                changed = true;
        });

        promoteMaxTurboSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (maxTurboUnaffordable) {
                    promoSelection = -1;
                } else {
                    promoSelection = 2;
                }
                root.findViewById(R.id.post_article_small_turbo_disclaimer).setVisibility(View.GONE);
                root.findViewById(R.id.post_article_max_turbo_disclaimer).setVisibility(View.VISIBLE);
                if (promoteSmallTurboSwitch.isChecked()) {
                    promoteSmallTurboSwitch.setChecked(false);
                }
            } else {
                if (!promoteSmallTurboSwitch.isChecked()) {
                    promoSelection = 0;
                }
                root.findViewById(R.id.post_article_max_turbo_disclaimer).setVisibility(View.GONE);
            }

            if (trackingChanges)
                changed = true;
        });
    }

    /**
     * Slides between the form and the description panel. With set true, the panel comes in from
     * the right and the form goes out to the left. With set false, the form comes back in, and
     * saveChanges decides whether the typed text is kept and shown in the summary row or replaced
     * by the text captured on opening.
     */
    private void setupAdvanced(boolean set, boolean saveChanges) {
        if (set) {
            KeyboardUtils.hideKeyboard(root);

            // A spinner of the article's past descriptions is inserted at the top of the container
            // only when the article has at least one.
            if (article.offerDescription != null && (!article.offerDescription.isEmpty())) {
                final Spinner additionalInfoSpinner = ViewUtils.createSpinner(formContainer.getContext(),
                        article.offerDescription,
                        formContainer.getContext().getString(R.string.recent_descriptions),
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Position 0 is skipped, so only a choice from position 1 onwards
                                // copies its text into the field.
                                if (i != 0) {
                                    String description = (String) adapterView.getAdapter().getItem(i);
                                    additionalInfoField.setText(description);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // ignore
                            }
                        });

                // Tagging the spinner with the shared id lets gotoArticle remove it, so reopening
                // the panel does not stack a second spinner.
                additionalInfoSpinner.setId(spinnerId);
                formContainer.addView(additionalInfoSpinner, 0);
            }

            // The panel is placed a full screen width to the right before it is made visible, so
            // the animation starts off-screen.
            formContainer.setTranslationX(ViewUtils.getScreenWidth());
            formContainer.setVisibility(View.VISIBLE);
            additionalInfoField.setVisibility(View.VISIBLE);

            // This snapshot is what handleBack compares against and what a cancel restores.
            originalInfo = additionalInfoField.getText().toString();

            final Runnable gotoAdditionalInfo = () -> {
                root.setVisibility(View.GONE);
                com.norbsoft.typefacehelper.ActionBarHelper.setTitle(actionBar, TypefaceHelper.typeface(root.getContext(), R.string.title_post_article_zustand_und_versand));
                KeyboardUtils.showKeyboard(additionalInfoField);
            };
            // The root is hidden and the keyboard shown only after the slide finishes, by way of
            // withEndAction.
            root.animate().translationX(-ViewUtils.getScreenWidth()).withEndAction(gotoAdditionalInfo).start();
            formContainer.animate().translationX(0).start();
        } else {
            KeyboardUtils.hideKeyboard(additionalInfoField);

            // The reverse slide starts with the root a full width to the left.
            root.setTranslationX(-ViewUtils.getScreenWidth());
            root.setVisibility(View.VISIBLE);

            final Runnable gotoArticle = () -> {
                // Cleanup waits until the slide ends, so the panel stays visible during the
                // animation.
                final View view = formContainer.findViewById(spinnerId);
                if (view != null) {
                    formContainer.removeView(view);
                }
                formContainer.setVisibility(View.GONE);
                additionalInfoField.setVisibility(View.GONE);
                com.norbsoft.typefacehelper.ActionBarHelper.setTitle(actionBar, TypefaceHelper.typeface(title));

                TextView optionsText = root.findViewById(R.id.post_article_additional_options_text);
                if (saveChanges) {
                    if (additionalInfoField.getText().toString().trim().isEmpty()) {
                        optionsText.setText(root.getResources().getString(R.string.post_article_additional_options));
                        optionsText.setTextColor(root.getResources().getColor(R.color.gray));
                    } else {
                        optionsText.setText(additionalInfoField.getText().toString());
                        optionsText.setTextColor(root.getResources().getColor(R.color.colorPrimaryDark));
                    }
                } else {
                    // Tracking is paused while originalInfo is put back into the field, so the
                    // restore does not set changed. originalInfo is then cleared for the next
                    // opening.
                    setChangeTracking(false);
                    additionalInfoField.setText(originalInfo);
                    originalInfo = "";
                    setChangeTracking(true);
                }
            };
            formContainer.animate().translationX(ViewUtils.getScreenWidth()).withEndAction(gotoArticle).start();
            root.animate().translationX(0).start();
        }
    }

    /**
     * Validates the form and returns null when a check fails. In that case it marks the failing
     * field, and for a short description it also opens the panel. Otherwise it returns a draft
     * filled from the current state. The price is checked before the description, so only one
     * error shows at a time.
     */
    private OfferDraft collectFormData() {
        OfferDraft draft = new OfferDraft();
        draft.amount = durationOption;

        EditText priceField = root.findViewById(R.id.post_article_price);
        // Text that cannot be parsed leaves the price at 0, which the range check below then
        // rejects.
        double price = 0;
        try {
            price = Double.parseDouble(priceField.getText().toString());
        } catch (NumberFormatException e) {
        }

        // Valid prices are 1 to 10000 inclusive. For example, 0.5 and 10000.01 fail, while 1 and
        // 10000 pass.
        if ((price < 1) || (price > 10000)) {
            priceField.setError(root.getResources().getString(R.string.error_invalid_pricerange));

            priceField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    priceField.setError(null);
                    // Once the user types, the watcher clears the error and then removes itself.
                    // The removal is posted so that it happens outside the current callback.
                    final TextWatcher watcher = this;
                    priceField.post(() -> priceField.removeTextChangedListener(watcher));
                }
            });

            // error => nothing is returned
            draft = null;
        } else {
            draft.price = price;
            // The draft's promoOption is left untouched when promoSelection is -1, meaning no
            // selection or an unaffordable one.
            if (promoSelection != -1) {
                draft.promoOption = promoSelection;
            }

            String description = additionalInfoField.getText().toString().trim();
            // The description is trimmed before its length is checked, and fewer than 3 characters
            // are rejected. For example, "  ok " fails, while " abc " passes as "abc".
            if (description.isEmpty() || (description.length() < 3)) {

                setupAdvanced(true, false);
                additionalInfoField.setError(root.getResources().getString(R.string.error_empty_additional_info));

                additionalInfoField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        additionalInfoField.setError(null);
                        final TextWatcher watcher = this;
                        formContainer.post(() -> additionalInfoField.removeTextChangedListener(watcher));
                    }
                });

                draft = null;
            } else {
                draft.description = description;
                draft.articleId = article.articleId;
                draft.article = article;
                // The pause switch is turned into the status text PAUSED or ACTIVE, which is
                // carried in the draft's note field.
                draft.note = ((Switch) root.findViewById(R.id.post_article_pause_switch)).isChecked() ?
                        "PAUSED" : "ACTIVE";
                // Stays 0 in create mode. In edit mode it holds the id of the offer being edited.
                draft.draftId = articleId;
            }
        }

        return draft;
    }

    /**
     * Cancels the countdown timer if one was started. The owner must call this when the screen
     * goes away, because otherwise the Timer thread keeps posting updates every second.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
        }
    }


    /**
     * Adds or removes one shared watcher on both the price and description fields, and records the
     * state for the switch listeners. The watcher sets changed after any text edit while it is
     * attached.
     */
    private void setChangeTracking(boolean set) {
        EditText priceField = root.findViewById(R.id.post_article_price);

        // The watcher is created once and reused, so the remove calls target the same instance
        // that was added.
        if (priceWatcher == null) {
            priceWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    changed = true;
                }
            };
        }

        if (set) {
            priceField.addTextChangedListener(priceWatcher);
            additionalInfoField.addTextChangedListener(priceWatcher);
        } else {
            priceField.removeTextChangedListener(priceWatcher);
            additionalInfoField.removeTextChangedListener(priceWatcher);
        }

        trackingChanges = set;
    }

    /**
     * Disables each promotion option whose price exceeds the user's balance plus credit limit. The
     * switch is replaced by a message and the matching unaffordable flag is set.
     */
    @Override
    public void onProfileLoaded(UserProfile userAccount) {
        // Skipped while a promotion countdown is running, because those rows already show timers.
        if (countdownTimer == null) {
            if (userAccount != null) {
                // disable the turbo options the user cannot afford
                try {
                    double creditLimit = userAccount.creditLimit;
                    double balance = userAccount.moneyBalance;
                    // For example, a balance of 2 and a credit limit of 3 give 5 available. An
                    // option priced at 4.5 stays enabled, while one priced at 8 is disabled.
                    double availableMoney = balance + creditLimit;
                    // Both prices are read from the first word of the price text of the first two
                    // configured items. For example, "4.50 per day" yields 4.50.
                    double smallTurboPrice = Double.parseDouble(ConfigLoader.items.get(0).getPrice().split(" ")[0]);
                    double maxTurboPrice = Double.parseDouble(ConfigLoader.items.get(1).getPrice().split(" ")[0]);

                    // setChecked(false) runs through the toggle listener, so if this option was
                    // selected, promoSelection returns to 0 when the other option is off.
                    if (smallTurboPrice > availableMoney) {
                        articleHolder.smallTurboSwitch.setVisibility(View.GONE);
                        articleHolder.smallTurboTimer.setVisibility(View.VISIBLE);
                        articleHolder.smallTurboSwitch.setEnabled(false);
                        articleHolder.smallTurboSwitch.setChecked(false);
                        articleHolder.smallTurboTimer.setTypeface(null, Typeface.NORMAL);
                        TypefaceHelper.typeface(articleHolder.smallTurboTimer);
                        articleHolder.smallTurboTimer.setText(R.string.promo_option_not_available_not_enough_money);
                        articleHolder.smallTurboTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleHolder.getRoot().getResources().getDimension(R.dimen.font_size_smaller));
                        smallTurboUnaffordable = true;

                    }

                    if (maxTurboPrice > availableMoney) {
                        articleHolder.maxTurboSwitch.setVisibility(View.GONE);
                        articleHolder.maxTurboTimer.setVisibility(View.VISIBLE);
                        articleHolder.maxTurboSwitch.setEnabled(false);
                        articleHolder.maxTurboSwitch.setChecked(false);
                        articleHolder.maxTurboTimer.setTypeface(null, Typeface.NORMAL);
                        TypefaceHelper.typeface(articleHolder.maxTurboTimer);
                        articleHolder.maxTurboTimer.setText(R.string.promo_option_not_available_not_enough_money);
                        articleHolder.maxTurboTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleHolder.getRoot().getResources().getDimension(R.dimen.font_size_smaller));
                        maxTurboUnaffordable = true;
                    }
                } catch (Exception e) {
                    // Any failure here, such as fewer than two configured items or a price text
                    // that cannot be parsed, is only logged. Options not yet handled then stay
                    // enabled.
                    Crashlytics.logException(e);
                }
            }
        }
    }
}
