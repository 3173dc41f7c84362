package ch.zalridex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import ch.zalridex.android.ItemCache;
import ch.zalridex.android.R;
import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.callback.OfferActionListener;
import ch.zalridex.android.databinding.ContentAddCustomArticleBinding;
import ch.zalridex.android.events.tracking.links.LinkParams;
import ch.zalridex.android.job.ChangeStatusJob;
import ch.zalridex.android.job.DeleteOfferJob;
import ch.zalridex.android.listing.Listing;
import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.model.article.OfferRequest;
import ch.zalridex.android.model.filter.PhotoChanges;
import ch.zalridex.android.offer.Offer;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.IdGenerator;
import ch.zalridex.android.util.KeyboardUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;
import com.squareup.otto.Subscribe;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a custom ("open") article, one the catalogue does not hold: category, title,
 * description, photos, price and pickup. It fills the form from an article being edited and hands
 * the collected OfferRequest to its host to create, update or delete. Registered on the bus while
 * its screen is resumed, it takes the upload results of the photos.
 */
public class CustomArticleHelper {

    /**
     * Photo slots used until a category tells its own maxImages.
     */
    private static final int DEFAULT_PHOTO_SLOTS = 5;

    private final ContentAddCustomArticleBinding binding;
    private final EditText additionalInfoView;
    private final OfferActionListener host;
    private final ViewGroup categoryRadios;
    private final ImageButton checkmarkButton;
    private final PhotoGrid photoGrid;
    private Listing category;
    private Article article;
    private Offer offer;

    public CustomArticleHelper(View root, EditText additionalInfoView, OfferActionListener host,
                               Listing category, ViewGroup categoryRadios, ImageButton checkmarkButton) {
        this.binding = ContentAddCustomArticleBinding.bind(root);
        this.additionalInfoView = additionalInfoView;
        this.host = host;
        this.categoryRadios = categoryRadios;
        this.checkmarkButton = checkmarkButton;
        this.photoGrid = new PhotoGrid(host, binding.imageRecycler, DEFAULT_PHOTO_SLOTS);

        binding.setArticle(new OfferRequest());
        binding.executePendingBindings();
        binding.editMode.setVisibility(View.GONE);
        binding.createMode.setVisibility(View.VISIBLE);

        binding.categoryLayout.setOnClickListener(v -> openCategoryPicker(host.buildDialog()));
        binding.descriptionLayout.setOnClickListener(v -> showDescriptionInput(true));
        binding.pickupLayout.setOnClickListener(v -> binding.availableSwitch.setChecked(!binding.availableSwitch.isChecked()));
        binding.disclaimerText.setOnClickListener(v -> host.showFees());
        binding.secondDisclaimerText.setOnClickListener(v -> host.showFees());
        binding.postButton.setOnClickListener(v -> post());
        binding.saveButton.setOnClickListener(v -> save());
        binding.deleteButton.setOnClickListener(v -> confirmDelete());

        // The toolbar checkmark closes the description input or the category list, whichever is
        // open, keeping what was entered.
        checkmarkButton.setVisibility(View.GONE);
        checkmarkButton.setOnClickListener(v -> handleBackPressed());

        setCategory(category);
    }

    public void setCategory(Listing category) {
        this.category = category;
        if (category == null) {
            return;
        }
        binding.categoryText.setText(category.name);
        binding.pickupLayout.setVisibility(category.pickup ? View.VISIBLE : View.GONE);
        if (category.maxImages > 0) {
            photoGrid.clearItem(category.maxImages);
        }
    }

    /**
     * Fills the form for editing. offer is the edited offer (its id, status and sale terms); the
     * article holds title, description and photos.
     */
    public void setupFromArticle(Article article, Offer offer, Listing category) {
        if (article == null) {
            return;
        }
        this.article = article;
        this.offer = offer;
        setCategory(category);

        OfferRequest request = new OfferRequest();
        request.title = article.title;
        if (offer != null) {
            request.price = offer.price;
            request.amount = offer.amount;
            request.buyerPickup = offer.buyerPickup;
            request.reference = offer.reference;
            binding.pauseSwitch.setChecked("PAUSED".equalsIgnoreCase(offer.status));
        }
        binding.setArticle(request);
        binding.executePendingBindings();
        setDescription(article.description);
        if (article.images != null) {
            photoGrid.setImages(article.images);
        }

        binding.createMode.setVisibility(View.GONE);
        binding.editMode.setVisibility(View.VISIBLE);
    }

    /**
     * A photo handed to the screen (for example from the camera shortcut) fills the first free
     * slot and starts its upload.
     */
    public void loadPhoto(Uri uri) {
        photoGrid.setImage(uri, -1);
    }

    public void onNewIntent(Intent intent) {
        Uri uri = intent.getParcelableExtra("ch.zalridex.android.extra_photo_path");
        if (uri != null) {
            loadPhoto(uri);
        }
        Listing newCategory = intent.getParcelableExtra("ch.zalridex.android.extra_category_id");
        if (newCategory != null) {
            setCategory(newCategory);
        }
    }

    /**
     * Camera (4) and gallery (5) results go to the square crop; the cropped file fills the slot
     * PhotoPickerHelper stored before it left the screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoPickerHelper selector = photoGrid.getSelector();
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            Uri cropped = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            if (cropped != null) {
                photoGrid.setImage(cropped, AppPreferences.getInt(binding.getRoot().getContext(), "last_photo_slot", -1));
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            selector.onCropError(data);
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4 && selector.getPhotoUri() != null) {
                selector.cropImage(selector.getPhotoUri());
                selector.clearPhotoUri();
            } else if (requestCode == 5 && data != null && data.getData() != null) {
                selector.cropImage(data.getData());
            }
        }
    }

    /**
     * After a grant the picker step that asked for it runs again: the camera for codes 97 to 99,
     * the gallery for 100.
     */
    public void onPermissionResult(boolean granted, int requestCode) {
        if (!granted) {
            return;
        }
        PhotoPickerHelper selector = photoGrid.getSelector();
        if (requestCode == 100) {
            selector.onIncrement(AppPreferences.getInt(binding.getRoot().getContext(), "last_photo_slot", 0));
        } else {
            selector.onDecrement(AppPreferences.getInt(binding.getRoot().getContext(), "image_slot_permission_check", 0));
        }
    }

    /**
     * Returns true when back closed the description input or the category list.
     */
    public boolean handleBackPressed() {
        if (((View) additionalInfoView.getParent()).getVisibility() == View.VISIBLE) {
            showDescriptionInput(false);
            return true;
        }
        if (categoryRadios.getVisibility() == View.VISIBLE) {
            categoryRadios.setVisibility(View.GONE);
            checkmarkButton.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Lists the categories an open article may be posted in (listings of type 3, leaves only) as
     * radio buttons over the form.
     */
    public void openCategoryPicker(Activity activity) {
        RadioGroup group = new RadioGroup(activity);
        for (Listing listing : collectLeaves(ItemCache.getItems(), new ArrayList<>())) {
            RadioButton button = new RadioButton(activity);
            button.setId(IdGenerator.nextId());
            button.setText(listing.name);
            button.setChecked(category != null && category.id == listing.id);
            button.setOnClickListener(v -> {
                setCategory(listing);
                handleBackPressed();
            });
            group.addView(button);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(group);
        TypefaceHelper.typeface(scroll);
        categoryRadios.removeAllViews();
        categoryRadios.addView(scroll);
        categoryRadios.setVisibility(View.VISIBLE);
        checkmarkButton.setVisibility(View.VISIBLE);
    }

    private static List<Listing> collectLeaves(List<Listing> listings, List<Listing> into) {
        if (listings != null) {
            for (Listing listing : listings) {
                if (listing.children == null || listing.children.isEmpty()) {
                    if (listing.type == 3) into.add(listing);
                } else {
                    collectLeaves(listing.children, into);
                }
            }
        }
        return into;
    }

    public void setProgressVisible(boolean visible) {
        binding.postButton.setIndeterminateProgressMode(true);
        binding.postButton.setProgress(visible ? 50 : 0);
        binding.saveButton.setProgress(0);
    }

    /**
     * The post has an answer: the buttons take their idle state again.
     */
    public void stopUpload() {
        setProgressVisible(false);
    }

    public void onPause() {
        KeyboardUtils.hideKeyboard(binding.getRoot());
    }

    /**
     * Upload results of the photos: one upload at a time, or all known ones when the service
     * registers.
     */
    @Subscribe
    public void onPhotoUploaded(LinkParams params) {
        if (params.getExtras() != null) {
            photoGrid.applyUrls(params.getExtras());
        } else if (params.getUri() != null && params.isHighlighted()) {
            photoGrid.updateUri(params.getUri(), Uri.parse(params.getTitle()));
        }
    }

    private void showDescriptionInput(boolean show) {
        View panel = (View) additionalInfoView.getParent();
        if (show) {
            panel.setVisibility(View.VISIBLE);
            additionalInfoView.setVisibility(View.VISIBLE);
            checkmarkButton.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(additionalInfoView);
        } else {
            setDescription(additionalInfoView.getText().toString());
            KeyboardUtils.hideKeyboard(additionalInfoView);
            panel.setVisibility(View.GONE);
            checkmarkButton.setVisibility(View.GONE);
        }
    }

    private void setDescription(String description) {
        if (description == null) description = "";
        if (!description.equals(additionalInfoView.getText().toString())) {
            additionalInfoView.setText(description);
        }
        binding.descriptionText.setText(description);
    }

    /**
     * Reads the form into a request, or shows what is missing and returns null.
     */
    private OfferRequest collectForm() {
        if (category == null) {
            host.onCancel();
            return null;
        }
        String title = binding.titleInput.getText().toString().trim();
        String description = additionalInfoView.getText().toString().trim();
        double price;
        try {
            price = Double.parseDouble(binding.priceInput.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (title.isEmpty() || description.isEmpty()) {
            DialogUtils.showErrorMessage(host.buildDialog(), R.string.error_empty_additional_info);
            return null;
        }
        if (price <= 0) {
            DialogUtils.showErrorMessage(host.buildDialog(), R.string.error_invalid_pricerange);
            return null;
        }

        OfferRequest request = new OfferRequest();
        request.title = title;
        request.description = description;
        request.details = description;
        request.price = price;
        request.amount = 1;
        request.categoryId = category.id;
        request.buyerPickup = binding.availableSwitch.isChecked();
        request.images = photoGrid.getPaths();
        if (offer != null) {
            request.amount = offer.amount;
            request.reference = offer.reference;
        }
        return request;
    }

    /**
     * A new article: with every photo uploaded the screen waits for the result; otherwise the
     * service posts it once the uploads finish and the screen leaves at once.
     */
    private void post() {
        OfferRequest request = collectForm();
        if (request == null) {
            return;
        }
        if (photoGrid.getPaths().isEmpty() || allUploaded()) {
            setProgressVisible(true);
            host.onSubmit(request);
        } else {
            host.onRemove(request);
        }
    }

    private boolean allUploaded() {
        for (String path : photoGrid.getPaths()) {
            if (path.startsWith("/")) return false;
        }
        return true;
    }

    /**
     * An edited article sends its photo changes; a changed pause switch queues the status change.
     */
    private void save() {
        OfferRequest request = collectForm();
        if (request == null || article == null) {
            return;
        }
        PhotoChanges changes = photoGrid.buildSubmission(article.articleId);
        request.images = new ArrayList<>();
        request.newImages = changes.tags;
        request.removedImageIds = changes.ids;
        request.replacementImages = changes.categories;
        if (offer != null && binding.pauseSwitch.isChecked() != "PAUSED".equalsIgnoreCase(offer.status)) {
            ZalridexApp.getInstance().getJobManager().addJobInBackground(new ChangeStatusJob(offer.id, false));
        }
        host.onOfferSelected(article.articleId, request);
    }

    private void confirmDelete() {
        if (offer == null) {
            return;
        }
        DialogUtils.showTwoButtonDialog(binding.getRoot().getContext(), R.string.delete_item_alert,
                R.string.swipe_delete, R.color.orange, R.string.no, R.color.gray,
                (dialog, which) -> {
                    if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                        ZalridexApp.getInstance().getJobManager().addJobInBackground(new DeleteOfferJob(offer.id, 1500L));
                        host.onDone();
                    }
                });
    }
}
