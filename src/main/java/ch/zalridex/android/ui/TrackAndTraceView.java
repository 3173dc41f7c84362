/*
 * Controls a tracking-number field and a progress button for one trade. bind stores the article id
 * and either locks the field with a known number, turning the button into a view action, or leaves
 * it editable with a save action. A click while editable checks the input and posts the number
 * with addTradeNote. On success the button shows done, returns to idle, and bind runs again with
 * the entered number, which locks the field. A click while locked opens the tracking page in a
 * browser. Server and network errors reset the button and show an error message.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import ch.zalridex.android.R;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.trade.TntHolder;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.util.DialogUtils;
import ch.zalridex.android.util.HtmlUtils;
import ch.zalridex.android.util.widget.progressbutton.CircularProgressButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.annotation.Annotation;

class TrackAndTraceView implements View.OnClickListener, Callback<ApiResponse> {
    private final CircularProgressButton saveButton;
    private final EditText trackingInput;
    private final View root;
    /**
     * Prefix of the tracking page; the trimmed number is appended to form the address opened on
     * click.
     */
    private final String trackingUrl = "https://www.post.ch/EasyTrack/submitParcelData.do?defaultLanguage=de&formattedParcelCodes=";
    /**
     * Article id from bind, reused for the save request and for the rebind after success.
     */
    private long parcelId;

    public TrackAndTraceView(View view) {
        super();
        root = view;
        saveButton = view.findViewById(R.id.transaction_save_tnt);
        trackingInput = view.findViewById(R.id.tnt);
        saveButton.setOnClickListener(this);
    }

    public void bind(String trackingNumber, long articleId) {
        this.parcelId = articleId;

        // A non-empty number counts as already saved: the field is locked and the button offers
        // viewing instead of saving.
        if (!HtmlUtils.isEmpty(trackingNumber)) {
            trackingInput.setText(trackingNumber);
            trackingInput.setEnabled(false);
            saveButton.setIdleText(saveButton.getContext().getString(R.string.action_view));
        } else {
            saveButton.setIdleText(saveButton.getContext().getString(R.string.action_save));
        }
    }

    public String getTrackingNumber() {
        return trackingInput.getText().toString().trim();
    }

    /**
     * Returns true only while the field is still editable and holds text after trimming.
     */
    public boolean isSaved() {
        return trackingInput.isEnabled() && !getTrackingNumber().isEmpty();
    }

    @Override
    public void onClick(View v) {
        // The field's enabled state is the mode switch: editable means save, disabled means view.
        if (trackingInput.isEnabled()) {
            if (HtmlUtils.isEmpty(getTrackingNumber())) {
                // The root view's context must be an Activity for this cast and the ones below.
                DialogUtils.showErrorMessage((Activity) root.getContext(),
                        R.string.error_track_and_trace_enter_number);
            } else {
                save(getTrackingNumber(), parcelId);
            }
        } else {
            // open url for track and trace
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(trackingUrl + getTrackingNumber()));
            v.getContext().startActivity(browserIntent);
        }
    }

    private void save(String trackingNumber, long articleId) {
        // The button enters indeterminate progress at 50 while the request runs; the reply sets it
        // to 100 on success or 0 on error.
        saveButton.setIndeterminateProgressMode(true);
        saveButton.setProgress(50);
        ApiClient.getInstance().getService().addTradeNote(articleId,
                new TntHolder(trackingNumber), Credentials.backendOverride).enqueue(this);
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (saveButton == null) {
            return;
        }
        // Success needs a 2xx status, a body and the body's own success flag; anything else goes
        // to the error branch.
        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
            saveButton.setProgress(100);
            // Done is held for 2 seconds, then the button returns to idle, and 1 second later bind
            // reruns with the current text, locking the field and switching the label to view.
            saveButton.postDelayed(() -> {
                if (saveButton == null) return;
                saveButton.setProgress(0);
                saveButton.postDelayed(() -> {
                    bind(getTrackingNumber(), parcelId);
                }, 1000);
            }, 2000);

            DialogUtils.showInfoMessage((Activity) root.getContext(),
                    R.string.success_track_and_trace_save);
        } else {
            try {
                saveButton.setProgress(0);
                // The error body is converted to ApiResponse to show the server's message; any
                // exception falls back to the generic error.
                ApiResponse apiError = (ApiResponse) ApiClient.getInstance().getRetrofit()
                        .responseBodyConverter(ApiResponse.class, new Annotation[0])
                        .convert(response.errorBody());

                DialogUtils.showErrorMessage((Activity) root.getContext(), apiError.getMessage());
            } catch (Exception ex) {
                saveButton.setProgress(0);
                DialogUtils.showErrorMessage((Activity) root.getContext(), R.string.error_generic);
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {
        saveButton.setProgress(0);
        // A NoInternetException gets the connection message; every other failure gets the generic
        // one.
        if (t instanceof NoInternetException) {
            DialogUtils.showErrorMessage((Activity) root.getContext(),
                    R.string.error_internet_connection);
        } else {
            DialogUtils.showErrorMessage((Activity) root.getContext(), R.string.error_generic);
        }
    }
}
