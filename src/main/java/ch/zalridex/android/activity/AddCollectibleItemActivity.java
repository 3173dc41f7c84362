/*
 * Builds a bulk sell offer for a category's collectable articles, loaded from a Listing passed in
 * the launch intent or returned through onActivityResult. loadCategory inflates the layout,
 * fetches the category's articles and hands them to a searchable list. Picking a result opens a
 * price and amount panel, and confirming it adds the article to selectedItems. showScreen moves
 * between the states of the Screen enum by toggling views and sliding side panels, and
 * onBackPressed steps back through them. Per-attribute choices gathered in commonOptions, the
 * free-text description and the selected articles are sent together by submitItem.
 */
package ch.zalridex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.adapter.DropDownAdapter;
import ch.zalridex.android.databinding.AddCollectableItemBinding;
import ch.zalridex.android.databinding.CollectableSelectedItemBinding;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.items.MediaItemCreation;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.ArticleItem;
import ch.zalridex.android.model.article.Category;
import ch.zalridex.android.model.article.OfferGroup;
import ch.zalridex.android.model.article.StringPair;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.offer.OfferAttribute;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.IdGenerator;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.ViewUtils;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity used to create a sell offer for collectable items.
 */
public class AddCollectibleItemActivity extends NavigationActivity {
    /**
     * Panel states that showScreen switches between; onBackPressed reads the current one to pick
     * the screen to step back to.
     */
    private enum Screen {
        HOME,
        SEARCH,
        DETAILS,
        DESCRIPTION,
        OFFER_DATA,
    }

    /**
     * Free-text description, capped at 150 characters in setupViews; showScreen reads its
     * visibility to tell whether the description panel is open, and submitItem sends its text.
     */
    private EditText additionalInfoField;
    private ViewGroup offerPanel;
    /**
     * Created in openCreateOfferWithBarcodes; code that sets the search field's text itself
     * removes and re-adds this watcher so the change does not jump to SEARCH and refilter.
     */
    private TextWatcher searchWatcher;
    /**
     * Stays null until the first showScreen call; while null, onBackPressed goes straight to the
     * default back behaviour.
     */
    private Screen screen = null;
    /**
     * Toolbar button whose click listener is rebound per state: submit on HOME, add-item in
     * showItemDetails, and back while the description panel is open.
     */
    private ImageButton checkmarkButton;
    private View mainPanel;
    /**
     * Lets setOfferPanel ignore a request for the state it is already in, so the slide animation
     * is not replayed.
     */
    private boolean offerOpen;
    /**
     * Stays -1 until the articles request succeeds; submitItem sends it as the category of the
     * bulk offer.
     */
    private long categoryId = -1;
    /**
     * Routes the toolbar up arrow through onBackPressed so it walks the same screen steps as the
     * back key.
     */
    private final View.OnClickListener backListener = view -> onBackPressed();
    /**
     * Articles confirmed in the details panel; refreshSelectedItems draws them and submitItem
     * sends this list object as the group's articles.
     */
    private final ArrayList<ArticleItem> selectedItems = new ArrayList<>();
    /**
     * Chosen value per attribute key; picking again for the same key replaces the earlier value.
     */
    private final HashMap<String, String> commonOptions = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra nothing is set up here; onActivityResult can still deliver a listing
        // later.
        if (getIntent() != null && getIntent().hasExtra("ch.zalridex.android.extra_category_id")) {
            Listing listing = getIntent().getParcelableExtra("ch.zalridex.android.extra_category_id");
            loadCategory(listing);
        }
    }

    private void loadCategory(Listing listing) {
        ZalridexApp.getInstance().getAnalytics().logEvent("and_collectable_screen_OPEN",null);
        // Must run before any findViewById call below, because setupViews is where the layout is
        // inflated and set as content; it also adds one row per offer attribute of the listing.
        setupViews(listing.offerData);
        ((TextView)findViewById(R.id.collectable_title)).setText(listing.name);
        ApiClient.getInstance().getService().getCategoryArticles(listing.id, Credentials.backendOverride)
                .enqueue(new RetryCallback<ArrayList<Category>>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        // A missing connection gets its own message; any other failure shows the
                        // generic error.
                        if (throwable instanceof NoInternetException) {
                            DialogUtils.showErrorMessage(AddCollectibleItemActivity.this, R.string.error_internet_connection);
                        } else {
                            DialogUtils.showErrorMessage(AddCollectibleItemActivity.this, R.string.error_generic);
                        }
                    }

                    @Override
                    public void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {
                        if (response.isSuccessful()) {
                            // Set only on success, so after a failed load submitItem would still
                            // send -1.
                            categoryId = listing.id;
                            openCreateOfferWithBarcodes(response.body());
                        } else {
                            // The error body is converted with Retrofit's converter for
                            // ApiResponse so the server's message can be shown; a null body shows
                            // nothing, and a conversion failure only prints the stack trace.
                            if (response.errorBody() != null) {
                                try {
                                    final ApiResponse apiResponse = ApiClient.getInstance()
                                            .getRetrofit()
                                            .<ApiResponse>responseBodyConverter(ApiResponse.class, new Annotation[0])
                                            .convert(response.errorBody());
                                    DialogUtils.showErrorMessage(AddCollectibleItemActivity.this, apiResponse.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Starts on HOME and wires the search field, its filterable adapter and the results list;
     * choosing a result opens details for a new ArticleItem with count 1, price 0 and the result's
     * name as its note.
     */
    private void openCreateOfferWithBarcodes(ArrayList<Category> categories) {
        showScreen(Screen.HOME);
        final EditText text = findViewById(R.id.collectable_search_field);
        final DropDownAdapter adapter = new DropDownAdapter(item -> {
            // The watcher is detached while the chosen name is written, otherwise the text change
            // would switch back to SEARCH and refilter.
            text.removeTextChangedListener(searchWatcher);
            text.setText(item.name);
            text.addTextChangedListener(searchWatcher);
            showItemDetails(new ArticleItem(item.id, 1, 0, item.name));
        });
        // Every edit shows SEARCH; non-empty text filters by the typed query, while cleared text
        // filters with an empty string.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    String query = s.toString();
                    showScreen(Screen.SEARCH);
                    adapter.getFilter().filter(query);
                } else {
                    showScreen(Screen.SEARCH);
                    adapter.getFilter().filter("");
                }
            }
        };
        adapter.setItems(categories);
        ((RecyclerView) findViewById(R.id.list)).setAdapter(adapter);
        ((RecyclerView) findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Attached only after the adapter has its items, so the first keystroke already has data
        // to filter.
        text.addTextChangedListener(searchWatcher);
        // Gaining focus opens SEARCH with an empty filter, whatever text the field holds.
        text.setOnFocusChangeListener((view, hasFocus) -> {
            if (view == text && hasFocus) {
                showScreen(Screen.SEARCH);
                adapter.getFilter().filter("");
            }
        });
    }

    /**
     * Showing the panel also focuses the price field and opens the keyboard so the price can be
     * typed at once.
     */
    private void setDetailsVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.collectable_item_details_container).setVisibility(View.VISIBLE);
            findViewById(R.id.price).requestFocus();
            KeyboardUtils.showKeyboard(findViewById(R.id.price));
        } else {
            findViewById(R.id.collectable_item_details_container).setVisibility(View.GONE);
        }
    }

    /**
     * Serves both newly picked results and rows tapped in the selected list; in the second case
     * the same ArticleItem is edited in place. Both the add button and the toolbar checkmark get
     * one shared listener, which replaces the submit listener set on HOME.
     */
    private void showItemDetails(ArticleItem item) {
        showScreen(Screen.DETAILS);
        final EditText text = findViewById(R.id.collectable_search_field);
        text.removeTextChangedListener(searchWatcher);
        text.setText(item.note);
        text.addTextChangedListener(searchWatcher);
        final EditText priceText = findViewById(R.id.price);
        final EditText amountText = findViewById(R.id.amount);
        priceText.setText(FormatUtils.formatDecimal(item.price));
        // Selects the whole price so typing replaces it instead of appending.
        priceText.selectAll();
        amountText.setText(String.valueOf(item.count));
        final View.OnClickListener addClickListener = view -> {
            if (item != null) {
                    double price = 0.0D;
                    try {
                        // Text is rounded with roundToTwentieth before the range check;
                        // unparseable text leaves 0.0, which fails that check, e.g. "abc" gives
                        // 0.0 and the range error.
                        price = FormatUtils.roundToTwentieth(Double.valueOf(priceText.getText().toString()));
                    } catch (NumberFormatException nfe) {
                        /* do nothing */
                    }

                    // Accepted prices run from 1.0 to 10000 inclusive after rounding; on failure
                    // focus and keyboard return to the price field.
                    if (price < 1.0 || price > 10000) {
                        findViewById(R.id.price).requestFocus();
                        ((EditText) findViewById(R.id.price)).selectAll();
                        KeyboardUtils.showKeyboard(findViewById(R.id.price));
                        DialogUtils.showErrorMessage(this, R.string.error_invalid_pricerange);
                        return;
                    }

                    // Non-numeric text leaves 0, which the following check rejects.
                    int amount = 0;
                    try {
                        amount = Integer.parseInt(amountText.getText().toString());
                    } catch (NumberFormatException nfo) {
                        /* do nothing */
                    }

                    // Amounts from 1 to 99 inclusive are accepted; for example "100" or "0" shows
                    // the amount error.
                    if (amount < 1 || amount > 99) {
                        findViewById(R.id.amount).requestFocus();
                        ((EditText) findViewById(R.id.amount)).selectAll();
                        DialogUtils.showErrorMessage(this, R.string.error_article_amount);
                        KeyboardUtils.showKeyboard(findViewById(R.id.amount));
                        return;
                    }

                    KeyboardUtils.hideKeyboard(findViewById(R.id.price));

                    // The item is written only after both checks pass, so a rejected attempt
                    // leaves the stored values unchanged.
                    item.count = amount;
                    item.price = price;
                    // contains relies on ArticleItem equality; an item reopened from the selected
                    // list is already present and is only updated, not added twice.
                    if (!selectedItems.contains(item)) {
                        selectedItems.add(item);
                    }
                    // The watcher is still attached here, so clearing the text passes through
                    // SEARCH before the next line switches to HOME.
                    text.setText("");
                    showScreen(Screen.HOME);
                    refreshSelectedItems();
            }
        };
        findViewById(R.id.collectable_add_item_button).setOnClickListener(addClickListener);
        checkmarkButton.setOnClickListener(addClickListener);
    }

    /**
     * Hiding the search also hides the keyboard; the title and the results list always have
     * opposite visibility.
     */
    private void setSearchVisible(boolean visible) {
        if (!visible) {
            KeyboardUtils.hideKeyboard(findViewById(R.id.collectable_search_field));
        }
        findViewById(R.id.collectable_title).setVisibility(visible ? View.GONE : View.VISIBLE);
        findViewById(R.id.list).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds every row from selectedItems. Delete removes one row and its item without a full
     * rebuild, and tapping a row reopens the details panel for that same object.
     */
    private void refreshSelectedItems() {
        final ViewGroup selectedContainer = findViewById(R.id.collectable_selected_items);
        selectedContainer.removeAllViews();
        for (ArticleItem item : selectedItems) {
            CollectableSelectedItemBinding itemBinding = CollectableSelectedItemBinding.inflate(LayoutInflater.from(this));
            itemBinding.setItem(item);
            itemBinding.setName(item.note);
            ViewUtils.setVerticalMargins(itemBinding.getRoot(), R.dimen.small_margin);
            selectedContainer.addView(itemBinding.getRoot());
            itemBinding.deleteButton.setOnClickListener(view -> {
                // Removes by the binding's item, which is the object bound to this row above.
                selectedItems.remove(itemBinding.getItem());
                selectedContainer.removeView(itemBinding.getRoot());
            });
            itemBinding.getRoot().setOnClickListener(view -> showItemDetails(item));
            // Applies the bindings now rather than on the next frame, so the row is filled before
            // it is laid out.
            itemBinding.executePendingBindings();
        }
        // Newly inflated rows need the custom typeface applied again.
        com.norbsoft.typefacehelper.TypefaceHelper.typeface(selectedContainer);
    }

    @Override
    public void onBackPressed() {
        // Before any screen is shown there is nothing to step back through.
        if (screen == null) {
            super.onBackPressed();
            return;
        }
        switch (screen) {
            case HOME:
                // Clears the search text with the watcher detached so clearing does not open
                // SEARCH while the activity is closing.
                final EditText text = findViewById(R.id.collectable_search_field);
                text.removeTextChangedListener(searchWatcher);
                text.setText("");
                text.addTextChangedListener(searchWatcher);
                super.onBackPressed();
                break;
            case DESCRIPTION:
            case OFFER_DATA:
                showScreen(Screen.HOME);
                break;
            case DETAILS:
                showScreen(Screen.SEARCH);
                break;
            case SEARCH:
                // Moving focus off the search field first means a later tap on it gains focus
                // again, so the focus listener can reopen SEARCH.
                findViewById(R.id.collectable_container).requestFocus();
                showScreen(Screen.HOME);
                break;
            default:
                KeyboardUtils.hideKeyboard(findViewById(R.id.root));
                super.onBackPressed();
        }
    }

    /**
     * Inflates the layout and sets it as content, so later findViewById calls depend on this
     * having run. It also wires the toolbar, price keyboard actions, description field, bottom
     * buttons and one option row per attribute, each followed by a separator.
     */
    private void setupViews(List<OfferAttribute> attributes) {
        AddCollectableItemBinding binding = AddCollectableItemBinding.inflate(LayoutInflater.from(this));
        mainPanel = binding.mainView;
        setContentView(binding.getRoot());
        binding.executePendingBindings();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(backListener);
        checkmarkButton = toolbar.findViewById(R.id.toolbar_checkmark_button);

        ((EditText) findViewById(R.id.price)).setOnEditorActionListener((view, actionId, event) -> {
            // IME_NULL covers the hardware Enter key alongside the soft-keyboard actions. The
            // typed price is rounded and written back formatted, so unparseable text becomes a
            // formatted 0; returning false keeps the default editor action.
            if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                double price = 0.0D;
                try {
                    price = FormatUtils.roundToTwentieth(Double.valueOf(view.getText().toString()));
                } catch (NumberFormatException ibe) {
                    /* do nothing */
                }
                view.setText(FormatUtils.formatDecimal(price));
                KeyboardUtils.hideKeyboard(view);
            }
            return false;
        });

        additionalInfoField = findViewById(R.id.post_article_additional_info_edittext);
        additionalInfoField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(150)
        });
        // Hidden until the DESCRIPTION screen slides it in.
        additionalInfoField.setVisibility(View.GONE);
        ViewUtils.configureEditText(additionalInfoField);

        offerPanel = binding.offerDataContainer;

        setTitle(R.string.title_activity_post_item);
        com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), com.norbsoft.typefacehelper.TypefaceHelper.typeface(this, R.string.title_activity_post_item));

        binding.additionalOptions.setOnClickListener(view -> showScreen(Screen.DESCRIPTION));
        binding.postButton.setOnClickListener(view -> submitItem());
        binding.disclaimer.setOnClickListener(view -> openExchangeFees());

        // A listing with no offer data gets no option rows.
        if (attributes != null) {
            for (OfferAttribute attribute : attributes) {
                binding.commonOptionsContainer.addView(createArticleView(attribute));
                ViewUtils.addSeparator(binding.commonOptionsContainer);
            }
        }

        com.norbsoft.typefacehelper.TypefaceHelper.typeface(this);
    }

    /**
     * The label is tagged with the attribute key so showScreen(HOME) can find it with
     * findViewWithTag and write the chosen value into it.
     */
    private View createArticleView(OfferAttribute attribute) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_article_sell, null);
        ((TextView) view.findViewById(R.id.text)).setText(attribute.key);
        ((TextView) view.findViewById(R.id.text)).setTag(attribute.key);
        view.setOnClickListener(v -> {
            // The radio list is built before the panel slides in, so it already has content when
            // it becomes visible.
            showRadioOptions(offerPanel, attribute.key, attribute.allowedValues);
            showScreen(Screen.OFFER_DATA);
        });
        return view;
    }

    /**
     * Opening places the offer panel one screen width to the right and slides it to 0 while the
     * main panel moves one width to the left; the main panel is hidden and the title changed only
     * when its animation ends. Closing reverses both moves and restores the activity title.
     */
    private void setOfferPanel(boolean open) {
        if (offerOpen != open) {
            offerOpen = open;
            if (open) {
                KeyboardUtils.hideKeyboard(mainPanel);
                offerPanel.setTranslationX(ViewUtils.getScreenWidth());
                offerPanel.setVisibility(View.VISIBLE);
                final Runnable withEndFunc = () -> {
                    mainPanel.setVisibility(View.GONE);
                    com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), com.norbsoft.typefacehelper.TypefaceHelper.typeface(this, R.string.title_post_article_zustand_und_versand));
                };
                mainPanel.animate().translationX(-ViewUtils.getScreenWidth()).withEndAction(withEndFunc).start();
                offerPanel.animate().translationX(0).start();
            } else {
                mainPanel.setTranslationX(-ViewUtils.getScreenWidth());
                mainPanel.setVisibility(View.VISIBLE);
                final Runnable withEndFunc = () -> {
                    offerPanel.setVisibility(View.GONE);
                    com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), com.norbsoft.typefacehelper.TypefaceHelper.typeface(getTitle()));
                };
                offerPanel.animate().translationX(ViewUtils.getScreenWidth()).withEndAction(withEndFunc).start();
                mainPanel.animate().translationX(0).start();
            }
        }
    }

    /**
     * Builds a fresh RadioGroup on each call and replaces whatever the parent held. Each value
     * gets its own button and separator; tapping one stores it under title and returns to HOME,
     * where the option row shows it.
     */
    private void showRadioOptions(ViewGroup parent, final String title, List<String> allowedValues) {
        final RadioGroup radioGroup = new RadioGroup(this);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        radioGroup.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        radioGroup.setBackgroundColor(getResources().getColor(R.color.white));
        for (final String v : allowedValues) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_list_item, radioGroup, false);
            com.norbsoft.typefacehelper.TypefaceHelper.typeface(radioButton);
            radioButton.setText(v);
            radioButton.setTag(v);
            // RadioGroup tracks the checked button by view id, so each button needs a distinct id
            // for the group to keep only one checked.
            radioButton.setId(IdGenerator.nextId());
            radioButton.setOnClickListener(null);
            radioButton.setOnClickListener(view -> {
                commonOptions.put(title, (String) view.getTag());
                showScreen(Screen.HOME);
            });
            // checked only when this value is the one chosen for this option
            radioButton.setChecked(v != null && v.equals(commonOptions.get(title)));
            radioGroup.addView(radioButton);
            radioGroup.addView(LayoutInflater.from(this).inflate(R.layout.separator_view, radioGroup, false));
        }
        parent.removeAllViews();
        parent.addView(radioGroup);
    }

    /**
     * For request 14, a successful result carries a listing to load, and any other result closes
     * the activity; every result is also passed on to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 14:
                if (resultCode == RESULT_OK) {
                    Listing listing = intent.getParcelableExtra("ch.zalridex.android.extra_category_id");
                    loadCategory(listing);
                } else {
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does nothing when dst is already current, so animations and listeners are not re-run. HOME
     * closes overlays, restores the main widgets, writes chosen options into their rows and
     * rebinds the checkmark to submit; DESCRIPTION and OFFER_DATA only slide their panels in.
     */
    private void showScreen(Screen dst) {
        if (dst != screen) {
            screen = dst;
            switch (screen) {
                case HOME:
                    // The closing branch of setDescriptionPanel does not check the current state,
                    // so it is called only when the panel is actually visible, avoiding a replayed
                    // slide.
                    if  (additionalInfoField.getVisibility() == View.VISIBLE) {
                        setDescriptionPanel(false);
                    }
                    setSearchVisible(false);
                    setDetailsVisible(false);
                    setOfferPanel(false);
                    findViewById(R.id.collectable_selected_items).setVisibility(View.VISIBLE);
                    findViewById(R.id.collectable_common_options_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.collectable_post_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.disclaimer_a).setVisibility(View.VISIBLE);
                    // Each stored option updates the row tagged with its key; for example key
                    // "Condition" with value "Used" makes that row read "Condition: Used". Keys
                    // with no matching row are skipped.
                    if (!(commonOptions.isEmpty())) {
                        for (Map.Entry<String, String> entry : commonOptions.entrySet()) {
                            View toSet = findViewById(R.id.collectable_common_options_container).findViewWithTag(entry.getKey());
                            if (toSet != null) {
                                ((TextView)toSet).setText(entry.getKey() + ": " + entry.getValue());
                            }
                        }
                    }
                    checkmarkButton.setVisibility(View.VISIBLE);
                    // Rebinding is needed because the details screen and the description panel
                    // replace this listener.
                    checkmarkButton.setOnClickListener(view -> submitItem());
                    break;
                case SEARCH:
                    setSearchVisible(true);
                    setDetailsVisible(false);
                    findViewById(R.id.collectable_selected_items).setVisibility(View.GONE);
                    findViewById(R.id.collectable_common_options_container).setVisibility(View.GONE);
                    findViewById(R.id.collectable_post_button).setVisibility(View.GONE);
                    findViewById(R.id.disclaimer_a).setVisibility(View.GONE);
                    checkmarkButton.setVisibility(View.GONE);
                    break;
                case DETAILS:
                    setSearchVisible(false);
                    setDetailsVisible(true);
                    findViewById(R.id.collectable_selected_items).setVisibility(View.GONE);
                    findViewById(R.id.collectable_common_options_container).setVisibility(View.GONE);
                    findViewById(R.id.collectable_post_button).setVisibility(View.GONE);
                    findViewById(R.id.disclaimer_a).setVisibility(View.GONE);
                    // Its listener was set to add the item by showItemDetails before this screen
                    // was shown.
                    checkmarkButton.setVisibility(View.VISIBLE);
                    break;
                case DESCRIPTION:
                    setDescriptionPanel(true);
                    break;
                case OFFER_DATA:
                    setOfferPanel(true);
                    break;
            }
        }
    }

    /**
     * Mirrors setOfferPanel for the description field, without a state guard. Opening rebinds the
     * checkmark to go back, hides the main panel and shows the keyboard once the slide ends.
     * Closing slides the field out and then updates the preview text.
     */
    private void setDescriptionPanel(boolean open) {
        if (open) {
            KeyboardUtils.hideKeyboard(mainPanel);
            additionalInfoField.setTranslationX(ViewUtils.getScreenWidth());
            additionalInfoField.setVisibility(View.VISIBLE);
            final Runnable withEndFunc = () -> {
                checkmarkButton.setOnClickListener(view -> onBackPressed());
                mainPanel.setVisibility(View.GONE);
                com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), com.norbsoft.typefacehelper.TypefaceHelper.typeface(this, R.string.title_post_article_zustand_und_versand));
                KeyboardUtils.showKeyboard(additionalInfoField);
            };
            mainPanel.animate().translationX(-ViewUtils.getScreenWidth()).withEndAction(withEndFunc).start();
            additionalInfoField.animate().translationX(0).start();
        } else {
            KeyboardUtils.hideKeyboard(additionalInfoField);
            mainPanel.setTranslationX(-ViewUtils.getScreenWidth());
            mainPanel.setVisibility(View.VISIBLE);
            final Runnable withEndFunc = () -> {
                additionalInfoField.setVisibility(View.GONE);
                com.norbsoft.typefacehelper.ActionBarHelper.setTitle(getSupportActionBar(), com.norbsoft.typefacehelper.TypefaceHelper.typeface(getTitle()));

                final TextView optionsPreview = mainPanel.findViewById(R.id.collectable_additional_options_text);
                // Trimming is used only for the emptiness test; whitespace-only input counts as
                // empty and restores the gray placeholder, while other text is shown untrimmed.
                if (!additionalInfoField.getText().toString().trim().isEmpty()) {
                    optionsPreview.setText(additionalInfoField.getText().toString());
                    optionsPreview.setTextColor(mainPanel.getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    optionsPreview.setText(getResources().getString(R.string.post_article_additional_options));
                    optionsPreview.setTextColor(getResources().getColor(R.color.gray));
                }
                };
            additionalInfoField.animate().translationX(ViewUtils.getScreenWidth()).withEndAction(withEndFunc).start();
            mainPanel.animate().translationX(0).start();
        }
    }

    private void submitItem() {
        final OfferGroup group = new OfferGroup();
        // The group holds the live selectedItems list, not a copy.
        group.articles = selectedItems;
        group.description = additionalInfoField.getText().toString();
        group.offerEntries = collectOptions();

        ApiClient.getInstance().getService().addBulkOffer(categoryId, group, Credentials.backendOverride).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            ZalridexApp.getInstance().getAnalytics().logEvent("and_collectable_item_created", null);
                            // On success the offers tab is opened and this activity finished; a
                            // MediaItemCreation event is posted on the main thread bus 500 ms
                            // later from a Handler.
                            openTabsFragment("FRAGMENT_TAG_OFFERS");
                            finish();
                            new Handler().postDelayed(() -> MainThreadBus.getInstance().post(new MediaItemCreation(0,
                                    null,
                                    true,
                                    null,
                                    false,
                                    "")), 500);
                        } else {
                            // Unlike the load request, a failed conversion here also shows the
                            // generic error; a null error body still shows nothing.
                            if (response.errorBody() != null) {
                                try {
                                    final ApiResponse apiResponse = ApiClient.getInstance()
                                            .getRetrofit()
                                            .<ApiResponse>responseBodyConverter(ApiResponse.class, new Annotation[0])
                                            .convert(response.errorBody());
                                    DialogUtils.showErrorMessage(AddCollectibleItemActivity.this, apiResponse.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DialogUtils.showErrorMessage(AddCollectibleItemActivity.this, R.string.error_generic);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                        // Same split as in loadCategory: connection problems get their own
                        // message, everything else the generic one.
                        if (throwable instanceof NoInternetException) {
                            DialogUtils.showErrorMessage(AddCollectibleItemActivity.this, R.string.error_internet_connection);
                        } else {
                            DialogUtils.showErrorMessage(AddCollectibleItemActivity.this, R.string.error_generic);
                        }
                    }
                });
    }

    /**
     * Converts commonOptions into key-value pairs in HashMap iteration order, not in the order the
     * options were chosen; with no choices the list is empty.
     */
    private ArrayList<StringPair> collectOptions() {
        ArrayList<StringPair> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : commonOptions.entrySet()) {
            result.add(new StringPair(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
