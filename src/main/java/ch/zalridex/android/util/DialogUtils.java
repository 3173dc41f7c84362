/*
 * Builds the app's on-screen feedback: coloured message bars placed into the activity's message
 * container, AlertDialog variants for messages, choices, HTML text, image source, lists and text
 * input, a progress dialog, a password-reset dialog and a touch-blocking overlay. Every dialog
 * builder follows the same order: check the context, configure an AlertDialog.Builder, create the
 * dialog, then show it. Views are only looked up or restyled after show(), because that is when
 * the dialog's content hierarchy exists. The password-reset dialog posts to the API client and
 * drives its progress button from the Retrofit callback.
 */
package ch.zalridex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.CountCallback;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.util.widget.MessageBar;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.norbsoft.typefacehelper.TypefaceHelper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

/**
 * Stateless holder of static helpers; most methods return silently, or return null, when given a
 * null context.
 */
public class DialogUtils
{
    /**
     * Shows a blue, auto-hiding message bar in the container chosen by getMessageContainer. A
     * resource id of 0 is treated as "no message" and nothing is shown.
     */
    public static void showInfoMessage(final Activity activity, final int messageResId)
    {
        if (!isContextValid(activity))
            return;
        if (messageResId == 0)
            return;
        final MessageBar messageBar = MessageBar.make(activity, messageResId);
        messageBar.setColor(ContextCompat.getColor(activity, R.color.blue));
        TypefaceHelper.typeface(messageBar.getView());
        messageBar.show(getMessageContainer(activity));
    }

    /**
     * String variant of the blue info bar; an empty message, as judged by HtmlUtils.isEmpty, shows
     * nothing.
     */
    public static void showInfoMessage(final Activity activity, final String message)
    {
        if (!isContextValid(activity))
            return;
        if (HtmlUtils.isEmpty(message))
            return;
        final MessageBar messageBar = MessageBar.make(activity, message);
        messageBar.setColor(ContextCompat.getColor(activity, R.color.blue));
        TypefaceHelper.typeface(messageBar.getView());
        messageBar.show(getMessageContainer(activity));
    }

    /**
     * Shows a blue bar with an action button that stays until it is removed, and returns it so the
     * caller can dismiss it later. Returns null when the activity is null.
     */
    public static MessageBar createInfoMessageWithAction(final Activity activity, final int messageResId, final int buttonResId, final View.OnClickListener listener)
    {
        if (!isContextValid(activity))
            return null;
        final MessageBar messageBar = MessageBar.make(activity, messageResId);
        messageBar.setColor(ContextCompat.getColor(activity, R.color.blue));
        TypefaceHelper.typeface(messageBar.getView());
        messageBar.setAction(buttonResId, listener);
        messageBar.showPersistent(getMessageContainer(activity));
        return messageBar;
    }

    /**
     * String variant of the persistent action bar. Unlike showInfoMessage, the message is not
     * checked for emptiness.
     */
    public static MessageBar createInfoMessageWithAction(final Activity activity, final String message, final int buttonResId, final View.OnClickListener listener)
    {
        if (!isContextValid(activity))
            return null;
        final MessageBar messageBar = MessageBar.make(activity, message);
        messageBar.setColor(ContextCompat.getColor(activity, R.color.blue));
        TypefaceHelper.typeface(messageBar.getView());
        messageBar.setAction(buttonResId, listener);
        messageBar.showPersistent(getMessageContainer(activity));
        return messageBar;
    }

    /**
     * Orange error bar. Only the internet-connection error stays longer, 15000 ms (15 s); every
     * other resource uses the bar's default duration.
     */
    public static void showErrorMessage(final Activity activity, final int messageResId)
    {
        if (!isContextValid(activity))
            return;
        final MessageBar messageBar = MessageBar.make(activity, messageResId);
        messageBar.setColor(ContextCompat.getColor(activity, R.color.orange));
        TypefaceHelper.typeface(messageBar.getView());
        if (messageResId == R.string.error_internet_connection)
            messageBar.showFor(getMessageContainer(activity), 15000);
        else
            messageBar.show(getMessageContainer(activity));
    }

    /**
     * String variant of the orange error bar; it always uses the default duration.
     */
    public static void showErrorMessage(final Activity activity, final String message)
    {
        if (!isContextValid(activity))
            return;
        final MessageBar messageBar = MessageBar.make(activity, message);
        messageBar.setColor(ContextCompat.getColor(activity, R.color.orange));
        TypefaceHelper.typeface(messageBar.getView());
        messageBar.show(getMessageContainer(activity));
    }

    /**
     * Same as the String createInfoMessageWithAction, but the bar is not returned, so the caller
     * cannot dismiss it.
     */
    public static void showInfoMessageWithAction(final Activity activity, final String message, final int buttonResId, final View.OnClickListener listener)
    {
        if (!isContextValid(activity))
            return;
        final MessageBar messageBar = MessageBar.make(activity, message);
        messageBar.setColor(ContextCompat.getColor(activity, R.color.blue));
        TypefaceHelper.typeface(messageBar.getView());
        messageBar.setAction(buttonResId, listener);
        messageBar.showPersistent(getMessageContainer(activity));
    }
        
    /**
     * Passing -1 as a colour keeps the theme's default colour for that button; any other value is
     * read as a colour resource id. The message is rendered as HTML.
     */
    public static void showCustomDialog(final Context context, final String message, final View customView, final String buttonPositive, int buttonPositiveColor,
                                          final String buttonNegative, int buttonNegativeColor, final DialogInterface.OnClickListener listener)
    {
        if (!isContextValid(context))
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Cancelable by default. The next check turns this off when there is no negative button,
        // so the user can only close the dialog with the positive button.
        builder.setCancelable(true);
        if (customView != null)
            builder.setCustomTitle(customView);
        if ((buttonNegative == null) || buttonNegative.isEmpty())
            builder.setCancelable(false);

        builder.setMessage(Html.fromHtml(message));
        builder.setPositiveButton(buttonPositive, listener);
        builder.setNegativeButton(buttonNegative, listener);

        final AlertDialog object = builder.create();

        // The OnShowListener is only installed when at least one colour differs from -1, so
        // default-styled dialogs skip it. Button colours are applied on show because getButton
        // only returns the buttons once the dialog has been shown.
        if ((buttonPositiveColor != -1) || (buttonNegativeColor != -1))
        {
            object.setOnShowListener(dialogInterface -> {
                if (buttonPositiveColor != -1)
                {
                    object.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(object.getContext().getResources().getColor(buttonPositiveColor));
                }
                if (buttonNegativeColor != -1)
                {
                    object.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(object.getContext().getResources().getColor(buttonNegativeColor));
                }
            });
        }
        object.show();
        // The parent of android.R.id.content is the dialog's root view, so the custom typeface
        // reaches the title, message and buttons. This lookup only works after show().
        TypefaceHelper.typeface((View) object.findViewById(android.R.id.content).getParent());
    }
    
    /**
     * Resource-id variant of the two-button dialog; it is always cancelable. One listener receives
     * both buttons, told apart by the which argument.
     */
    public static void showTwoButtonDialog(final Context context, final int messageResId, final int buttonPositiveResId, int buttonPositiveColor,
                                          final int buttonNegativeResId, int buttonNegativeColor,
                                          final DialogInterface.OnClickListener listener)
    {
        if (!isContextValid(context))
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(messageResId);
        builder.setPositiveButton(buttonPositiveResId, listener);
        builder.setNegativeButton(buttonNegativeResId, listener);

        final AlertDialog object = builder.create();

        if ((buttonPositiveColor != -1) || (buttonNegativeColor != -1))
        {
            object.setOnShowListener(dialogInterface -> {
                        if (buttonPositiveColor != -1)
                        {
                            object.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(object.getContext().getResources().getColor(buttonPositiveColor));
                        }
                        if (buttonNegativeColor != -1)
                        {
                            object.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(object.getContext().getResources().getColor(buttonNegativeColor));
                        }
            });
        }
        object.show();
        TypefaceHelper.typeface((View) object.findViewById(android.R.id.content).getParent());
    }

    /**
     * Adds a neutral button to the two-button pattern. Each of the three colours follows the same
     * -1 rule, and all three buttons share one listener.
     */
    public static void showThreeButtonDialog(final Context context, final int messageResId, final int buttonPositiveResId, int buttonPositiveColor,
                                           final int buttonNegativeResId, int buttonNegativeColor,
                                           final int buttonNeutralResId, int buttonNeutralColor,
                                           final DialogInterface.OnClickListener listener)
    {
        if (!isContextValid(context))
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(messageResId);
        builder.setPositiveButton(buttonPositiveResId, listener);
        builder.setNegativeButton(buttonNegativeResId, listener);
        builder.setNeutralButton(buttonNeutralResId, listener);

        final AlertDialog object = builder.create();

        if ((buttonPositiveColor != -1) || (buttonNegativeColor != -1) || (buttonNeutralColor != -1))
        {
            object.setOnShowListener(dialogInterface -> {
                if (buttonPositiveColor != -1)
                {
                    object.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(object.getContext().getResources().getColor(buttonPositiveColor));
                }
                if (buttonNegativeColor != -1)
                {
                    object.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(object.getContext().getResources().getColor(buttonNegativeColor));
                }
                if (buttonNeutralColor != -1)
                {
                    object.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(object.getContext().getResources().getColor(buttonNeutralColor));
                }
            });
        }
        object.show();
        TypefaceHelper.typeface((View) object.findViewById(android.R.id.content).getParent());
    }

    /**
     * Offers an update through a persistent blue bar. Tapping its action opens the app's store
     * page.
     */
    public static void showUpdateDialog(final Activity activity, final String message)
    {
        if (!isContextValid(activity))
            return;
        createInfoMessageWithAction(activity, message, R.string.action_update, v -> {
            String packageName;
            if ("production".equalsIgnoreCase("beta"))
                packageName = "ch.zalridex.android";
            else
                packageName = activity.getPackageName();
            // First tries the market: scheme, which needs a store app. If no activity can handle
            // it, ActivityNotFoundException falls back to the web URL of the same listing.
            try
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            }
            catch (ActivityNotFoundException anfe)
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        });
    }

    /**
     * Lets the user pick an image source for the slot given by index. The camera choice is
     * reported as callback.onDecrement(index) and the gallery as onIncrement(index).
     */
    public static void showImageSourceDialog(final Context context, final int index, final CountCallback callback, final View.OnClickListener listener,
                                             boolean showDelete)
    {
        if (!isContextValid(context))
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.image_source_layout);

        final AlertDialog dialog = builder.create();

        // The buttons below come from the layout set on the builder, which is only inflated when
        // the dialog is shown. findViewById before show() would return null.
        dialog.show();

        final View cameraButton = dialog.findViewById(R.id.select_dialog_camera);
        final View galleryButton = dialog.findViewById(R.id.select_dialog_gallery);
        final View deleteButton = dialog.findViewById(R.id.select_dialog_delete);

        TypefaceHelper.typeface(cameraButton);
        TypefaceHelper.typeface(galleryButton);
        TypefaceHelper.typeface(deleteButton);

        cameraButton.setOnClickListener(v -> {
            callback.onDecrement(index);
            dialog.dismiss();
        });

        galleryButton.setOnClickListener(v -> {
            callback.onIncrement(index);
            dialog.dismiss();
        });

        // The delete button only becomes visible when showDelete is true and a listener exists;
        // otherwise it keeps the layout's own visibility. Before the listener runs, the clicked
        // view's tag is set to index, so the listener can read which slot to delete.
        if (showDelete && (listener != null))
        {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(v -> {
                v.setTag(index);
                listener.onClick(v);
                dialog.dismiss();
            });
        }
    }
    
    /**
     * Same picker, with the text shown in a custom title. The callback always receives index 0.
     */
    public static void showImageSourceDialogWithText(final Context context, final String text, final CountCallback callback, final View.OnClickListener listener)
    {
        if (!isContextValid(context))
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.image_source_layout);

        final AlertDialog dialog = builder.create();

        // Builds the title view by hand: black on white, with the default font size. The dimension
        // is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it twice.
        final TextView someTextView = new TextView(context);
        someTextView.setTextColor(context.getResources().getColor(R.color.black));
        someTextView.setBackgroundColor(context.getResources().getColor(R.color.white));
        someTextView.setText(text);
        final int padding = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        someTextView.setPadding(padding, padding, padding, padding);
        someTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)context.getResources().getDimension(R.dimen.font_size_default));
        TypefaceHelper.typeface(someTextView);

        dialog.setCustomTitle(someTextView);

        dialog.show();
        final View cameraButton = dialog.findViewById(R.id.select_dialog_camera);
        final View galleryButton = dialog.findViewById(R.id.select_dialog_gallery);
        final View deleteButton = dialog.findViewById(R.id.select_dialog_delete);

        TypefaceHelper.typeface(cameraButton);
        TypefaceHelper.typeface(galleryButton);
        TypefaceHelper.typeface(deleteButton);

        cameraButton.setOnClickListener(v -> {
            callback.onDecrement(0);
            dialog.dismiss();
        });

        galleryButton.setOnClickListener(v -> {
            callback.onIncrement(0);
            dialog.dismiss();
        });

        // Here the delete button's visibility is set in both branches: VISIBLE with a listener,
        // GONE without one. The tag is not set before the listener runs.
        if (listener != null)
        {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(v -> {
                listener.onClick(v);
                dialog.dismiss();
            });
        }
        else
        {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an indeterminate, non-cancelable "please wait" dialog without showing it. The caller
     * must call show() and later dismiss(); the result is null when the context is null.
     */
    public static ProgressDialog createProgressDialog(final Context context)
    {
        if (!isContextValid(context))
            return null;
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.please_wait));

        return dialog;
    }

    /**
     * Normalizes the message and converts it to HTML before rendering. Closing and cancelling both
     * reach the listener: close passes the positive button's which, and cancel (back or outside
     * tap) passes BUTTON_NEUTRAL, so the caller can tell them apart.
     */
    public static void showHtmlDialog(final Context context, final String message, final DialogInterface.OnClickListener listener)
    {
        if (!isContextValid(context))
            return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        String htmlString = HtmlUtils.normalize(message);
        htmlString = HtmlUtils.toHtml(htmlString);

        builder.setMessage(Html.fromHtml(htmlString));
        builder.setPositiveButton(R.string.action_close, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (listener != null)
                listener.onClick(dialogInterface, i);
        });
        builder.setOnCancelListener(dialog -> {
            if (listener != null)
                listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
        TypefaceHelper.typeface((View) dialog.findViewById(android.R.id.content).getParent());
    }
    
    /**
     * Stacks the given content, a separator and the title top to bottom, so the title ends up
     * below the content. Only the positive button is forwarded to listener. The negative handler
     * is empty because AlertDialog dismisses itself after any button click.
     */
    public static void showListDialog(final Context context, final int titleResId, final View content, final int buttonPositive, final int buttonNegative, final DialogInterface.OnClickListener listener)
    {
        if (!isContextValid(context))
            return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setPositiveButton(buttonPositive,listener);
        builder.setNegativeButton(buttonNegative,(dialog,id) -> {
            // closes automatically
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(titleResId);
        title.setTextColor(context.getResources().getColor(R.color.black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)context.getResources().getDimension(R.dimen.font_size_default));
        int padding = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        title.setPadding(padding, padding, padding, padding);

        View separator = LayoutInflater.from(context).inflate(R.layout.separator_view, layout, false);

        layout.addView(content);
        layout.addView(separator);
        layout.addView(title);

        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        TypefaceHelper.typeface((View) dialog.findViewById(android.R.id.content).getParent());
    }
    
    /**
     * Receives the EditText and the dialog when the user sends, so the implementation can read the
     * text and dismiss or keep the dialog.
     */
    public interface EditTextSendListener
    {
        public void onSend(EditText editText, DialogInterface dialogInterface);
    }
    
    /**
     * Unlike the other dialogs, there is no null-context check, so a null context is not ignored
     * here.
     */
    public static void showEditTextDialog(final Context context, final String title, final EditTextSendListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogOverlay);
        builder.setCancelable(true);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final View editTextLayout = LayoutInflater.from(context).inflate(R.layout.content_post_item_edittext, layout, false);
        final EditText editText = editTextLayout.findViewById(R.id.post_article_additional_info_edittext);
        editText.setTextColor(context.getResources().getColor(R.color.black));

        int textSize = (int)context.getResources().getDimension(R.dimen.font_size_default);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        int padding = (int)context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        editText.setPadding(padding, padding, padding, padding);
        editText.setVisibility(View.VISIBLE);

        View separator = LayoutInflater.from(context).inflate(R.layout.separator_view, layout, false);

        final TextView titleTextView = new TextView(context);
        titleTextView.setText(title);
        titleTextView.setTextColor(context.getResources().getColor(R.color.black));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleTextView.setPadding(padding, padding, padding, padding);

        layout.addView(titleTextView);
        layout.addView(separator);
        // Adds the EditText's parent from the inflated layout rather than the EditText itself,
        // which keeps the layout's wrapper around the field.
        layout.addView((View) editText.getParent());

        builder.setView(layout);

        builder.setPositiveButton(R.string.send,(dialog,id) -> listener.onSend(editText,dialog));

        final AlertDialog dialog = builder.create();

        dialog.show();
        // The keyboard is requested 100 ms later, after the dialog window has had time to take
        // focus. Without the delay the request can be ignored.
        editText.postDelayed(() -> KeyboardUtils.showKeyboard(editText), 100);
        // The IME actions unspecified, done, go and next all act like pressing Send. Any other
        // action is not consumed (false) and gets default handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED) ||
                    (actionId == EditorInfo.IME_ACTION_DONE) ||
                    (actionId == EditorInfo.IME_ACTION_GO) ||
                    (actionId == EditorInfo.IME_ACTION_NEXT))
            {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    handled = true;
            }
            return handled;
        });
        TypefaceHelper.typeface((View)dialog.findViewById(android.R.id.content).getParent());
    }

    /**
     * Prefers the activity's own message_view_container. When the layout has none, it falls back
     * to the window's content view, so bars always have a parent while the activity's views exist.
     */
    public static ViewGroup getMessageContainer(Activity activity)
    {
        ViewGroup messageContainer = activity.findViewById(R.id.message_view_container);
        if (messageContainer == null)
            messageContainer = activity.findViewById(android.R.id.content);
        return messageContainer;
    }

    /**
     * Asks the server to reset the password for the entered username. The confirm button is
     * enabled only when the field holds more than 3 characters: "abcd" (4) enables it, "abc" (3)
     * keeps it disabled.
     */
    public static void showForgotPasswordDialog(final Activity activity, final DialogInterface.OnDismissListener listener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialogOverlay);
        builder.setCancelable(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.forgot_password_dialog_layout, null);
        TypefaceHelper.typeface(view);
        builder.setView(view);
        final EditText usernameEditText = view.findViewById(R.id.username);
        final CircularProgressButton confirmButton = view.findViewById(R.id.forgot_password_dialog_confirm_button);
        confirmButton.setIndeterminateProgressMode(true);
        final Dialog dialog = builder.create();

        confirmButton.setOnClickListener((v) -> {
            KeyboardUtils.hideKeyboard(usernameEditText);
            // Progress 50 is set while the request runs, and 100 on success. Progress mode was
            // switched to indeterminate above.
            confirmButton.setProgress(50);
            HashMap<String, String> params = new HashMap<>();
            params.put("ident", usernameEditText.getText().toString());
            ApiClient.getInstance().getService().changePassword(params).enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    // An unsuccessful HTTP status, like a network failure in onFailure, closes the
                    // dialog without any message to the user.
                    if (!response.isSuccessful())
                    {
                        dialog.dismiss();
                        return;
                    }
                    confirmButton.setProgress(100);
                    // The success state stays visible for 3000 ms. The activity is checked again
                    // before showing the success dialog, because it may have finished during the
                    // delay.
                    new Handler().postDelayed(() -> {
                        if (activity.isFinishing() || activity.isDestroyed())
                            return;
                        showHtmlDialog(activity, activity.getString(R.string.forgot_password_success_message), null);
                        dialog.dismiss();
                    }, 3000);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    dialog.dismiss();
                }
            });
        });

        final TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s != null)
                {
                    if (s.length() > 3)
                        confirmButton.setEnabled(true);
                    else
                        confirmButton.setEnabled(false);
                }
            }
        };

        // The watcher is attached on show and removed on dismiss, so it does not outlive the
        // dialog. The button starts disabled until the text rule passes.
        dialog.setOnShowListener(dialog1 -> {
            usernameEditText.addTextChangedListener(textWatcher);
            usernameEditText.requestFocus();
            confirmButton.setEnabled(false);
            usernameEditText.postDelayed(() -> KeyboardUtils.showKeyboard(usernameEditText), 100);
        });
        // Both cancel and dismiss forward to the same OnDismissListener.
        dialog.setOnCancelListener(dialog1 -> {
            if (listener != null)
                listener.onDismiss(dialog1);
        });
        dialog.setOnDismissListener(dialog1 -> {
            if (listener != null)
                listener.onDismiss(dialog1);
            usernameEditText.removeTextChangedListener(textWatcher);
        });
        dialog.show();
    }

    /**
     * Full-size view with a translucent grey background. Its touch listener returns true, so it
     * consumes every touch and the views beneath get none. The caller must add it to a
     * FrameLayout-compatible parent.
     */
    public static View createOverlayView(final Context context)
    {
        final View overlayView = new View(context);
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayView.setOnTouchListener((v, event) -> {
            // eat it!
            return true;
        });
        overlayView.setBackgroundColor(context.getResources().getColor(R.color.gray_translucent));
        return overlayView;
    }
    
    /**
     * Only checks for null; a finishing or destroyed activity still counts as valid.
     */
    private static boolean isContextValid(final Context context)
    {
        if (context == null)
        {
            return false;
        }
        return true;
    }
}
