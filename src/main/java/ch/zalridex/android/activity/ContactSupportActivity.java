/*
 * Builds a support screen in the inherited container: an ID-photo option, a row that opens a
 * free-text form, help texts and a copyable email address. The form is inflated on first use and
 * slides in over the list. Photos come back through onActivityResult. A preference written before
 * the picker opens decides whether a photo is sent at once or previewed in the form. A ticket with
 * a photo first runs UploadImageJob, whose result arrives on MainThreadBus in
 * onUploadImageComplete and only then triggers the support request; this activity receives that
 * request's reply as its own Retrofit callback.
 */
package ch.zalridex.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import ch.zalridex.android.ZalridexApp;
import ch.zalridex.android.R;
import ch.zalridex.android.events.MainThreadBus;
import ch.zalridex.android.events.tracking.links.ArticleLink;
import ch.zalridex.android.job.UploadImageJob;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.FileAttachment;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.ui.PhotoPickerHelper;
import ch.zalridex.android.util.AppPreferences;
import ch.zalridex.android.util.DeviceInfo;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.bumptech.glide.Glide;
import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;

/**
 * Support screen made of a list of options, a contact form that slides in, and a photo upload. It
 * handles the ticket request's result itself through onResponse and onFailure below.
 */
public class ContactSupportActivity
        extends SettingsActivity
        implements View.OnClickListener, Callback<ApiResponse>
{
    /**
     * True while the contact form is on screen. onBackPressed reads it to slide the form out
     * instead of leaving.
     */
    private boolean formVisible = false;

    private View checkmarkButton;

    private ImageView uploadImageView;
    private CircularProgressButton deleteImageButton;
    private CircularProgressButton uploadImageButton;
    /**
     * Photo chosen for the form's ticket. handlePhotoSource sets it, imageResetListener clears it,
     * and submit sends it with the text.
     */
    private Uri photoUri;

    private ProgressDialog progressDialog;
    /**
     * Ticket built by submitTicket and held until the upload finishes, when its file is filled in
     * and it is sent.
     */
    private FileAttachment ticketRequest;

    private PhotoPickerHelper photoPicker;
    private View contactForm;

    /**
     * Clears the form's photo: it empties the preview, switches back to the add button and drops
     * the URI both here and in the picker. The delete button calls it with a null view, and it is
     * also passed to the image source dialog.
     */
    private final View.OnClickListener imageResetListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Both are null before the form is inflated, so the reset does nothing then.
            if(uploadImageView == null || photoPicker == null)
                return;

            uploadImageView.setImageDrawable(null);
            setUploadPreview(true);
            photoPicker.clearPhotoUri();
            photoUri = null;
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered so the upload result posted on the bus reaches onUploadImageComplete;
        // onDestroy unregisters it.
        MainThreadBus.getInstance().register(this);

        checkmarkButton = findViewById(R.id.toolbar_checkmark_button);
        checkmarkButton.setVisibility(View.GONE);
        checkmarkButton.setOnClickListener(this);

        // Starts from an empty container so only the rows added below are shown.
        container.removeAllViews();

        addArrowItem(container, getString(R.string.title_verify_age), v -> openBarcodeScannerDisabled());

        addArrowItem(container, getString(R.string.title_other_inquiry), v -> toggleContactForm(true));

        addTradeDetailsHelpText();

        addTitleItem(container, getString(R.string.title_email_service));

        addEmailHelpText();

        // Shared by the ID-photo dialog and the form's upload button.
        photoPicker = new PhotoPickerHelper(this, container);

        TypefaceHelper.typeface(ContactSupportActivity.this);
    }

    @Override
    protected void onDestroy()
    {
        MainThreadBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void addTradeDetailsHelpText()
    {
        String helpText = getString(R.string.customer_service_help_text_use_trade_details);

        SpannableString textWithColor = new SpannableString(helpText);
        textWithColor.setSpan(new StyleSpan(Typeface.BOLD), 0, textWithColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        addTextItem(container, textWithColor, null);
    }

    private void addEmailHelpText()
    {
        String help = getString(R.string.customer_support_email_help_text);
        SpannableString helpText = new SpannableString(help);

        String email = getString(R.string.customer_support_email_address);
        SpannableString emailAddress = new SpannableString(email);
        // Only the address part is colored. Tapping the row copies the plain address, not the help
        // text.
        emailAddress.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zalridexGreen)),
                0, emailAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(helpText).append("\n\n").append(emailAddress);

        addTextItem(container, ssb, v ->
        {
            String text = getString(R.string.customer_support_email_address);
            DeviceInfo.getInstance().copyText(ContactSupportActivity.this.container, text);
        });
    }

    private void toggleContactForm(final boolean show)
    {
        ViewGroup supercontainer = findViewById(R.id.settings_supercontainer);
        View scrollContainer = findViewById(R.id.scroll_container);

        // Inflated once on first use and kept in the view tree; later calls only animate.
        if(contactForm == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);

            contactForm = inflater.inflate(R.layout.content_contact_support_form, supercontainer, false);
            uploadImageView = contactForm.findViewById(R.id.upload_image);
            uploadImageButton = contactForm.findViewById(R.id.upload_image_action);
            deleteImageButton = contactForm.findViewById(R.id.upload_image_action_delete);
            uploadImageButton.setOnClickListener(this);
            deleteImageButton.setOnClickListener(this);
            contactForm.findViewById(R.id.send_ticket).setOnClickListener(this);

            supercontainer.addView(contactForm);

            // The form starts in the add-photo state with no preview.
            setUploadPreview(true);

            uploadImageView.setOnClickListener(this);

            TypefaceHelper.typeface(contactForm);
        }

        if(show)
        {
            formVisible = true;
            checkmarkButton.setVisibility(View.VISIBLE);

            // The form is placed one screen width to the right before animating, so it slides in
            // from the edge while the list slides out to the left.
            contactForm.setTranslationX(ViewUtils.getScreenWidth());

            scrollContainer.animate().translationX(-ViewUtils.getScreenWidth()).start();
            contactForm.animate().translationX(0).start();
        }
        else
        {
            formVisible = false;

            // Hiding reverses both slides. The keyboard is closed first so it does not stay over
            // the list.
            KeyboardUtils.hideKeyboard(findViewById(R.id.edittext));
            checkmarkButton.setVisibility(View.GONE);

            scrollContainer.animate().translationX(0).start();
            contactForm.animate().translationX(ViewUtils.getScreenWidth()).start();
        }
    }

    @Override
    public void onBackPressed()
    {
        // With the form open, back slides it away instead of closing the screen.
        if(formVisible)
            toggleContactForm(false);
        else
            super.onBackPressed();
    }

    /**
     * Marks the next photo for direct sending, then shows the source dialog. handlePhotoSource
     * reads and resets this mark.
     */
    private void openBarcodeScannerDisabled()
    {
        // photo source 99: the picked photo is sent directly as a ticket
        AppPreferences.putInt(this, "ch.zalridex.android.contactSupport.photo_source", 99);

        DialogUtils.showImageSourceDialogWithText(this, getString(R.string.contact_support_send_id_photo), photoPicker, null);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        switch(requestCode)
        {
            // For a camera capture the URI comes from the picker, which created it. For a gallery
            // pick it comes from the result intent.
            case 4: // photo taken with the camera
                if(resultCode == Activity.RESULT_OK)
                {
                    Uri uri = photoPicker.getPhotoUri();
                    handlePhotoSource(uri);
                }
                break;

            case 5: // photo picked from the gallery
                if(resultCode == Activity.RESULT_OK)
                {
                    Uri uri = data.getData();
                    handlePhotoSource(uri);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handlePhotoSource(final Uri uri)
    {
        // The mark is reset right after it is read so a later photo does not inherit it. Source 99
        // sends at once with mode 5 and leaves photoUri alone. Any other value, including the
        // default 0, becomes the form's photo, but only 98 also shows a preview.
        int photoSource = AppPreferences.getInt(this, "ch.zalridex.android.contactSupport.photo_source", 0);
        // reset the stored photo source
        AppPreferences.putInt(this, "ch.zalridex.android.contactSupport.photo_source", 0);

        if(photoSource != 99)
            photoUri = uri;

        if(photoSource == 99)
        {
            // send photo directly
            submitTicket(uri, null, 5);
        }

        // photo source 98: show the photo as preview in the contact form
        if(photoSource == 98 && uploadImageView != null)
        {
            setUploadPreview(false);

            Glide.with(this)
                    .load(uri)
                    .into(uploadImageView);
        }
    }

    /**
     * Switches between the add button alone and the preview with its delete button. Does nothing
     * before the form exists.
     */
    private void setUploadPreview(final boolean isAddAction)
    {
        if(uploadImageView == null)
            return;

        if(isAddAction)
        {
            uploadImageView.setVisibility(View.GONE);
            deleteImageButton.setVisibility(View.GONE);
            uploadImageButton.setVisibility(View.VISIBLE);
        }
        else
        {
            deleteImageButton.setVisibility(View.VISIBLE);
            uploadImageButton.setVisibility(View.GONE);
            uploadImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults)
    {
        switch(requestCode)
        {
            case 97: // camera and storage
                // The combined request needs both results granted. A shorter or partly denied
                // result shows the message instead.
                if(grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    // Requests 97 to 99 continue through photoPicker.onDecrement(0), and request
                    // 100 through onIncrement(0).
                    if(photoPicker != null)
                        photoPicker.onDecrement(0);
                }
                else
                    DialogUtils.showInfoMessage(this, R.string.camera_and_storage_permission_not_granted);
                break;

            case 98: // storage
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(photoPicker != null)
                        photoPicker.onDecrement(0);
                }
                else
                    DialogUtils.showInfoMessage(this, R.string.storage_permission_not_granted);
                break;

            case 99: // camera
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(photoPicker != null)
                        photoPicker.onDecrement(0);
                }
                else
                    DialogUtils.showInfoMessage(this, R.string.camera_permission_not_granted);
                break;

            case 100: // storage for the gallery
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if(photoPicker != null)
                        photoPicker.onIncrement(0);
                }
                else
                    DialogUtils.showInfoMessage(this, R.string.storage_permission_not_granted);
                break;

            // Codes not listed here go to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onClick(final View source)
    {
        // findViewById returns null before the form exists, so until then only the checkmark can
        // match. Both buttons submit the same trimmed text.
        if(source == checkmarkButton || source == findViewById(R.id.send_ticket))
        {
            EditText editText = findViewById(R.id.edittext);
            if(editText == null)
                return;

            String message = editText.getText().toString().trim();

            // Blank or whitespace-only text sends nothing. Form tickets go out with mode 6, direct
            // photos with mode 5.
            if(!message.isEmpty())
                submitTicket(photoUri, message, 6);
        }

        if(source == deleteImageButton)
            imageResetListener.onClick(null);

        if(source == uploadImageButton || source == uploadImageView)
        {
            // Marks the coming photo for preview. The dialog's last argument says whether a
            // preview image is currently set.
            AppPreferences.putInt(this, "ch.zalridex.android.contactSupport.photo_source", 98);
            DialogUtils.showImageSourceDialog(this, 0, photoPicker, imageResetListener, uploadImageView.getDrawable() != null);
        }
    }

    /**
     * Shows a progress dialog, then either uploads the photo first or sends the text straight
     * away. With a photo, the request waits for onUploadImageComplete.
     */
    private void submitTicket(final Uri photoUri, final String text, int mode)
    {
        progressDialog = DialogUtils.createProgressDialog((Context) ContactSupportActivity.this);
        progressDialog.show();

        // Built before branching so onUploadImageComplete can attach the uploaded file to it.
        ticketRequest = new FileAttachment(text, null, mode);

        if(photoUri != null)
        {
            UploadImageJob uploadImageJob = new UploadImageJob(photoUri, "-1", null);
            ZalridexApp.getInstance().getJobManager().addJobInBackground(uploadImageJob);
        }
        else if(text != null && !text.isEmpty())
        {
            sendSupportRequest();
        }
    }

    private void sendSupportRequest()
    {
        ApiClient.getInstance().getService().support(ticketRequest, Credentials.backendOverride)
                .enqueue(ContactSupportActivity.this);
    }

    /**
     * Receives every ArticleLink posted on the bus while this activity is registered. A link that
     * is not highlighted or has no title counts as a failed upload.
     */
    @com.squareup.otto.Subscribe
    public void onUploadImageComplete(final ArticleLink link)
    {
        if(!link.isHighlighted() || link.getTitle() == null || link.getTitle().isEmpty())
        {
            if(progressDialog != null)
                progressDialog.dismiss();

            DialogUtils.showErrorMessage(ContactSupportActivity.this, R.string.error_generic);
            return;
        }

        // The link's title is stored as the ticket's file reference before sending.
        ticketRequest.file = link.getTitle();
        sendSupportRequest();
    }

    /**
     * Both outcomes dismiss the progress dialog first. A body with the success flag confirms and
     * closes the screen on dismiss. A body without the flag shows its message, if it has one. A
     * null body shows nothing.
     */
    @Override
    public void onResponse(final Call<ApiResponse> call, final Response<ApiResponse> response)
    {
        if(progressDialog != null)
            progressDialog.dismiss();

        if(response.isSuccessful())
        {
            if(response.isSuccessful())
            {
                ApiResponse r = response.body();
                if(r == null)
                    return;
                else if(r.isSuccess())
                {
                    DialogUtils.showHtmlDialog(ContactSupportActivity.this
                            , getString(R.string.contact_customer_service_success_message)
                            , (DialogInterface.OnClickListener) (dialog1, which) -> finish());
                }
                else if(r.getMessage() != null && !r.getMessage().isEmpty())
                    DialogUtils.showErrorMessage(this, r.getMessage());
            }
        }
        else try
        {
            // The error body is parsed into ApiResponse. An empty message shows nothing, and a
            // parse failure falls through to the generic error.
            ApiResponse error = ApiClient.getInstance().getRetrofit()
                    .<ApiResponse>responseBodyConverter(ApiResponse.class, new Annotation[0])
                    .convert(response.errorBody());

            if(error.getMessage() != null && !error.getMessage().isEmpty())
                DialogUtils.showErrorMessage(this, error.getMessage());
        }
        catch(Exception ex)
        {
            DialogUtils.showErrorMessage(ContactSupportActivity.this, R.string.error_generic);
        }
    }

    @Override
    public void onFailure(final Call<ApiResponse> call, final Throwable t)
    {
        if(progressDialog != null)
            progressDialog.dismiss();

        // A missing connection gets a specific message, and other failures get the generic one.
        if(t instanceof NoInternetException)
            DialogUtils.showErrorMessage(ContactSupportActivity.this, R.string.error_internet_connection);
        else
            DialogUtils.showErrorMessage(ContactSupportActivity.this, R.string.error_generic);
    }
}
