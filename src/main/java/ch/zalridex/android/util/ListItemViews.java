/*
 * Builds standalone list rows: a sold-out label, a wishlist cell, a share row and a report-article
 * row. Each row is inflated without a parent and given a white background. Each then gets margins
 * on every side except the bottom through ViewUtils and the app typeface through TypefaceHelper,
 * and is returned for the caller to add. The report row also owns its click flow: it opens a text
 * dialog, sends the trimmed reason while a progress dialog shows, and reports the outcome through
 * DialogUtils messages.
 */
package ch.zalridex.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.article.TextValue;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.widget.WishlistCellView;

import com.norbsoft.typefacehelper.TypefaceHelper;

import java.lang.annotation.Annotation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListItemViews {


    public static View createSoldOutItem(Context context) {

        LayoutInflater inf = LayoutInflater.from(context);
        // Inflating with a null root means the layout_ attributes on the layout's root are not
        // applied.
        View view = inf.inflate(R.layout.item_with_right_text, null);
        view.findViewById(R.id.item_right_text).setVisibility(View.GONE);

        ImageView rightArrow = view.findViewById(R.id.item_right_arrow);
        // The shared layout is reused with both right-hand views hidden, so only the text shows.
        rightArrow.setVisibility(View.GONE);

        view.setBackgroundColor(context.getResources().getColor(R.color.white));

        // bold textview
        TextView tv = view.findViewById(R.id.item_text);
        // The span runs from 0 to the string's length, so the whole sold-out text is bold.
        SpannableString spanString = new SpannableString(context.getString(R.string.sold_out));
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanString);
        // Centering is applied only from API 17 upward; on older devices, the layout's own gravity
        // stays in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setGravity(Gravity.CENTER);
        }

        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        TypefaceHelper.typeface(view);

        return view;
    }


    /**
     * Assigned once when the class loads, so every wishlist cell created here carries this same
     * id, and a parent can find the current cell with findViewById.
     */
    public static final int wishlistCellId = IdGenerator.nextId();

    public static WishlistCellView createWishlistItem(Context context, boolean onList, int likesCount) {

        LayoutInflater inf = LayoutInflater.from(context);
        // The root of item_with_like_button must be a WishlistCellView, or this cast throws
        // ClassCastException.
        WishlistCellView wishlistCell = (WishlistCellView)inf.inflate(R.layout.item_with_like_button, null);
        wishlistCell.setBackgroundColor(context.getResources().getColor(R.color.white));
        wishlistCell.setWishlistState(onList, likesCount);
        ViewUtils.setMarginsExceptBottom(wishlistCell, R.dimen.small_margin);

        TypefaceHelper.typeface(wishlistCell);

        wishlistCell.setId(wishlistCellId);

        return wishlistCell;
    }



    public static View createShareItem(Context context) {

        LayoutInflater inf = LayoutInflater.from(context);
        View view = inf.inflate(R.layout.item_with_right_text, null);
        view.findViewById(R.id.item_right_text).setVisibility(View.GONE);

        ImageView rightArrow = view.findViewById(R.id.item_right_arrow);
        // getDimension returns pixels as a float, and the cast truncates that value before it is
        // used as equal padding on all four sides of the share icon.
        int smallPadding = (int) context.getResources().getDimension(R.dimen.small_margin);
        rightArrow.setImageResource(R.drawable.ic_social_share);
        rightArrow.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);

        view.setBackgroundColor(context.getResources().getColor(R.color.white));

        TextView tv = view.findViewById(R.id.item_text);
        tv.setText(R.string.share_title);

        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        TypefaceHelper.typeface(view);

        return view;
    }

    public static View createReportItem(Context context, long articleId) {

        LayoutInflater inf = LayoutInflater.from(context);
        View view = inf.inflate(R.layout.item_with_right_text, null);
        view.findViewById(R.id.item_right_text).setVisibility(View.GONE);
        view.findViewById(R.id.item_right_arrow).setVisibility(View.GONE);

        view.setBackgroundColor(context.getResources().getColor(R.color.white));

        TextView tv = view.findViewById(R.id.item_text);
        tv.setText(R.string.report_article);

        ViewUtils.setMarginsExceptBottom(view, R.dimen.small_margin);
        TypefaceHelper.typeface(view);

        // The context is read from the clicked view and is later cast to Activity for the message
        // dialogs, so the row must be shown inside an Activity.
        view.setOnClickListener(v -> {

            Context context1 = v.getContext();
            DialogUtils.showEditTextDialog(
                    context1,
                    context1.getString(R.string.report_article_dialog_title),
                    (editText, dialog) -> {

                        if (editText != null) {
                            KeyboardUtils.hideKeyboard(editText);
                        }

                        String reason = editText.getText().toString();
                        reason = reason.trim();
                        // Trimming happens first, so a reason made only of spaces counts as empty
                        // and just closes the dialog.
                        if (reason != null && ! reason.isEmpty()) {
                            // send report

                            ProgressDialog progressDialog = DialogUtils.createProgressDialog(context1);
                            progressDialog.show();
                            // Sends the report asynchronously with the article id and the reason
                            // wrapped in a TextValue.
                            ApiClient.getInstance().getService().reportArticle(
                                    articleId, new TextValue(reason), Credentials.backendOverride)
                                    .enqueue(new Callback<ApiResponse>() {
                                        @Override
                                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                            // Both the progress dialog and the input dialog close
                                            // on any server response, before the result is
                                            // examined.
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }

                                            // After an HTTP success, the body decides. isSuccess
                                            // shows the success message, otherwise a non-empty
                                            // server message is shown, and a null body shows
                                            // nothing.
                                            if (response.isSuccessful()) {

                                                ApiResponse apiResponse = response.body();
                                                if (apiResponse != null) {
                                                    if (apiResponse.isSuccess()) {
                                                        DialogUtils.showInfoMessage((Activity)context1, R.string.report_article_success_message);
                                                    } else {
                                                        if (apiResponse.getMessage() != null && ! apiResponse.getMessage().isEmpty()) {
                                                            DialogUtils.showErrorMessage((Activity)context1, apiResponse.getMessage());
                                                        }
                                                    }
                                                }
                                            } else {
                                                try {
                                                    // A non-2xx error body is parsed into ApiResponse
                                                    // with the converter Retrofit uses for normal
                                                    // bodies. Any exception while converting it or
                                                    // reading its message falls back to the generic
                                                    // error message.
                                                    ApiResponse errorResponse = (ApiResponse) ApiClient.getInstance().getRetrofit()
                                                            .responseBodyConverter(ApiResponse.class, new Annotation[0])
                                                            .convert(response.errorBody());
                                                    if (errorResponse.getMessage() != null && ! errorResponse.getMessage().isEmpty()) {
                                                        DialogUtils.showErrorMessage((Activity)context1, errorResponse.getMessage());
                                                    }
                                                } catch (Exception e) {
                                                    DialogUtils.showErrorMessage((Activity)context1, R.string.error_generic);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                                            // A network failure only closes both dialogs and shows
                                            // no message.
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });


                        } else {
                            // Blank input closes the dialog and sends nothing.
                            dialog.dismiss();
                        }
                    }

            );
        });

        return view;
    }

}
