/*
 * Drives a receipt confirmation form inside rootView for one order: spinners pick the reception
 * date, a rating and, for resale orders, whether to offer the item again, and a dialog collects a
 * comment. Each choice is written into the shared draft Feedback, which the confirm button checks
 * and then sends with receiveTrade. A successful reply is passed on through
 * ProgressCallback.onProgress; server errors and network failures are shown in an error dialog.
 * All wiring happens in the constructor, so the form is live once the object exists.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.adapter.DateSpinnerAdapter;
import ch.zalridex.android.adapter.RatingSpinnerAdapter;
import ch.zalridex.android.adapter.SwipeActionSpinnerAdapter;
import ch.zalridex.android.callback.ProgressCallback;
import ch.zalridex.android.model.trade.Feedback;
import ch.zalridex.android.model.trade.Order;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model2.ConfigManager;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.FormatUtils;
import ch.zalridex.android.util.KeyboardUtils;
import ch.zalridex.android.util.ViewUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import com.crashlytics.android.Crashlytics;
import com.norbsoft.typefacehelper.TypefaceHelper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class ReceiveConfirmation {

    private final View rootView;
    private final ProgressCallback callback;
    /**
     * Filled by the listeners below and sent as the request body by submitReceive.
     */
    private final Feedback draft = new Feedback();

    private final Spinner dateSpinner;
    private final Spinner ratingSpinner;
    private final View commentView;
    private final Spinner offerAgainSpinner;

    public ReceiveConfirmation(View rootView, Order order, ProgressCallback callback) {

        // Requested before any dialog opens; the comment dialog later reads
        // ConfigManager.getTags().
        ConfigManager.fetchConfig(null);

        this.rootView = rootView;
        this.callback = callback;

        dateSpinner = rootView.findViewById(R.id.transaction_confirm_receive_date_spinner);
        ratingSpinner = rootView.findViewById(R.id.transaction_confirm_receive_rating_spinner);
        commentView = rootView.findViewById(R.id.transaction_confirm_receive_comment);
        offerAgainSpinner = rootView.findViewById(R.id.transaction_confirm_receive_offer_again_spinner);

        RatingSpinnerAdapter ratingSpinnerAdapter = new RatingSpinnerAdapter(rootView.getContext());
        ratingSpinner.setAdapter(ratingSpinnerAdapter);
        ratingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The rating stored is the item id, not the position.
                draft.rating = (int) l;

                // Shifts the drop-down up by the selected row's offset so it opens over the
                // current choice: with 48 px rows and position 2 the offset is -96.
                ratingSpinner.setDropDownVerticalOffset(-(view.getMeasuredHeight() * i));
                ratingSpinnerAdapter.selectedPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // select first item
        ratingSpinner.setSelection(0);

        // the offer-again choice is only shown for resale orders
        if (order.resale) {
            SwipeActionSpinnerAdapter swipeActionSpinnerAdapter = new SwipeActionSpinnerAdapter(rootView.getContext());
            offerAgainSpinner.setAdapter(swipeActionSpinnerAdapter);
            offerAgainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    draft.offerStatus = (int) l;

                    offerAgainSpinner.setDropDownVerticalOffset(-(view.getMeasuredHeight() * i));
                    swipeActionSpinnerAdapter.selectedPosition = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Resale orders start on the second entry.
            offerAgainSpinner.setSelection(1);
        } else {
            // Other orders send -1 as offerStatus and hide the spinner.
            draft.offerStatus = -1;
            offerAgainSpinner.setVisibility(View.GONE);
        }

        CircularProgressButton button = rootView.findViewById(R.id.transaction_confirm_receive_button);

        Calendar calendar = Calendar.getInstance();

        String orderDate = order.orderDate;
        // sentDate is used when present and non-empty, else orderDate; if parsing gives null, the
        // range passed to the adapter starts at the current time, so both ends are now.
        Date parsedSentDate = FormatUtils.parseDate(order.sentDate != null && !order.sentDate.isEmpty() ? order.sentDate : orderDate);

        DateSpinnerAdapter dateSpinnerAdapter = new DateSpinnerAdapter(rootView.getContext(), parsedSentDate != null ? parsedSentDate.getTime() : calendar.getTimeInMillis(), calendar.getTimeInMillis());
        dateSpinner.setAdapter(dateSpinnerAdapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The item id is a millisecond timestamp, formatted in the device's time zone;
                // Locale.US keeps the digits ASCII whatever the user's language.
                draft.receptionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(l);
                dateSpinnerAdapter.selectedPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        dateSpinner.setSelection(0);

        // Opens a dialog prefilled with the saved comment, offering recent tags and a free text
        // field limited to 300 characters; draft changes only when OK is pressed.
        commentView.setOnClickListener((clickView) -> {
            Context context = clickView.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogOverlay);

            builder.setCancelable(true);

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);

            View editTextContainerView = LayoutInflater.from(context).inflate(R.layout.content_post_item_edittext, container, false);

            EditText editText = editTextContainerView.findViewById(R.id.post_article_additional_info_edittext);
            editText.setText(draft.comment);
            editText.setTextColor(context.getResources().getColor(R.color.black));
            int defaultFontSize = (int) context.getResources().getDimension(R.dimen.font_size_default);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);

            int marginDefault = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
            editText.setPadding(marginDefault, marginDefault, marginDefault, marginDefault);

            editText.setVisibility(View.VISIBLE);
            ViewUtils.configureEditText(editText);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});

            View separatorView = LayoutInflater.from(context).inflate(R.layout.separator_view, container, false);

            TextView groupTitle = new TextView(context);
            groupTitle.setText(R.string.transaction_confirm_receive_comment_text);
            groupTitle.setTextColor(context.getResources().getColor(R.color.black));
            groupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
            groupTitle.setPadding(marginDefault, marginDefault, marginDefault, marginDefault);

            Spinner commentSpinner = ViewUtils.createSpinner(context, ConfigManager.getTags(), context.getString(R.string.confirm_reception_recent_comments), new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 counts as no choice: it clears the editor only when no comment is
                    // saved, so opening the dialog does not wipe an existing one; any other
                    // position copies that tag into the editor.
                    if (i == 0) {
                        if(draft.comment == null || draft.comment.isEmpty()) {
                            editText.setText("");
                        }
                    } else {
                        String selectedItem = (String) adapterView.getAdapter().getItem(i);
                        editText.setText(selectedItem);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            container.addView(groupTitle);

            if(commentSpinner != null) {
                container.addView(commentSpinner);
            }

            container.addView(separatorView);
            // The EditText's parent from the inflated layout is added rather than the EditText,
            // which already belongs to that parent.
            container.addView((View) editText.getParent());

            builder.setView(container);

            builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {

                if (editText != null) {
                    KeyboardUtils.hideKeyboard(editText);
                }

                // Trimmed before any check, so surrounding spaces never count toward the length.
                draft.comment = editText.getText().toString().trim();

                // An empty comment just restores the placeholder label; draft.comment stays empty,
                // so the confirm button will reopen this dialog.
                if (draft.comment == null || draft.comment.isEmpty()) {
                    TextView text = commentView.findViewById(R.id.transaction_confirm_receive_comment_text);
                    text.setText(R.string.transaction_confirm_receive_comment_text);
                    return;
                }
                // Under three characters, e.g. "  ab " trimmed to "ab", the comment is cleared,
                // the label reset and an error shown.
                if (draft.comment.length() < 3) {
                    draft.comment = "";
                    ((TextView) commentView.findViewById(R.id.transaction_confirm_receive_comment_text)).setText(R.string.transaction_confirm_receive_comment_text);

                    DialogUtils.showErrorMessage((Activity) rootView.getContext(), R.string.error_comment_length);
                } else {
                    ((TextView) commentView.findViewById(R.id.transaction_confirm_receive_comment_text)).setText(draft.comment);
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();

            // Delayed by 100 ms so the keyboard is requested after the dialog window is shown.
            editText.postDelayed(() -> KeyboardUtils.showKeyboard(editText), 100);

            editText.setOnEditorActionListener((textView, i, keyEvent) -> {

                if (i == EditorInfo.IME_NULL
                        || i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_GO
                        || i == EditorInfo.IME_ACTION_NEXT) {

                    // -1 is DialogInterface.BUTTON_POSITIVE, so these keyboard actions behave like
                    // pressing OK.
                    dialog.getButton(-1).performClick();

                    return true;
                }
                return false;
            });

            // The typeface is applied after show, once the dialog's view hierarchy exists.
            View parentView = (View) dialog.findViewById(android.R.id.content).getParent();
            TypefaceHelper.typeface(parentView);
        });

        button.setOnClickListener((buttonView) -> {

            // An empty date or a selected item with id 0 reopens the date spinner instead of
            // submitting.
            if (draft.receptionDate == null || draft.receptionDate.isEmpty() || dateSpinner.getSelectedItemId() == 0) {
                dateSpinner.performClick();
                return;
            }
            // A missing comment opens the comment dialog instead.
            if (draft.comment == null || draft.comment.isEmpty()) {
                commentView.performClick();
                return;
            }
            // a negative rating asks for an extra confirmation
            if (draft.rating == 3) {
                // Only the positive button submits; choosing no leaves the form unchanged.
                DialogUtils.showTwoButtonDialog(rootView.getContext(),
                        R.string.transaction_rating_negative_confirmation,
                        R.string.transaction_rating_negative_yes, R.color.orange, R.string.no, R.color.gray,
                        (dialog, which) -> {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    submitReceive(order.id, draft);
                                }
                                break;
                            }
                        });
            } else {
                submitReceive(order.id, draft);
            }
        });
    }

    /**
     * Shows a progress dialog while the feedback for order id is sent; the dialog is dismissed on
     * both a response and a failure.
     */
    private void submitReceive(long id, Feedback feedback) {

        Dialog progressDialog = DialogUtils.createProgressDialog(rootView.getContext());
        progressDialog.show();

        // Bound to the calling thread, the main thread of the click listeners, so error dialogs
        // from the error-body parsing are posted back to it.
        Handler mainHandler = new Handler();

        ApiClient.getInstance().getService().receiveTrade(id, feedback, Credentials.backendOverride).enqueue(new RetryCallback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    ApiResponse r = response.body();
                    // Reports the order id, the id in the reply and the chosen offerStatus to the
                    // callback.
                    callback.onProgress(id, r.getId(), feedback.offerStatus);
                } else {
                    // parse error message from response body
                    try {
                        // The error body is converted with Retrofit's own converter for
                        // ApiResponse so the server's message can be shown; any conversion error
                        // falls back to the generic message.
                        Converter<ResponseBody, ApiResponse> errorConverter = ApiClient.getInstance().getRetrofit().responseBodyConverter(ApiResponse.class, new Annotation[0]);
                        ApiResponse apiError = errorConverter.convert(response.errorBody());

                        if (apiError != null) {
                            mainHandler.post(() -> DialogUtils.showErrorMessage((Activity) rootView.getContext(), apiError.getMessage()));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();

                        mainHandler.post(() -> DialogUtils.showErrorMessage((Activity) rootView.getContext(), R.string.error_generic));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                progressDialog.dismiss();
                DialogUtils.showErrorMessage((Activity) rootView.getContext(), R.string.error_generic);
                Crashlytics.logException(t);
            }
        });
    }
}
