/*
 * Drives the third selection step for a chosen product. loadStep clears the container, reports the
 * step title, calls onEnabled(true) and requests the product's detail options asynchronously. Each
 * outcome calls onEnabled(false) first. A non-empty list becomes clickable rows tagged with their
 * ProductDetails, and a tap reports that item through onDetails. An empty list calls
 * onDetails(null) at once, so the listener moves on without any choice being shown. Errors end in
 * a dialog on the container's Activity, and the listener must be set before loadStep.
 */
package ch.zalridex.android.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.R;
import ch.zalridex.android.callback.SettingsCallback;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.media.ProductDetails;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.util.DialogUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

public class ThirdStepController implements View.OnClickListener, retrofit2.Callback<ArrayList<ProductDetails>> {

    private final ViewGroup container;
    private SettingsCallback listener;

    public ThirdStepController(ViewGroup container) {
        this.container = container;
    }

    public void setListener(SettingsCallback listener) {
        this.listener = listener;
    }

    public void loadStep(int productId) {
        container.removeAllViews();
        listener.onIndex(R.string.title_webstamp_third_step);
        listener.onEnabled(true);
        // The product id selects which detail options are fetched; results return through
        // onResponse or onFailure on this object.
        ApiClient.getInstance().getService().getWebstampMedia(productId, Credentials.backendOverride).enqueue(this);
    }

    @Override
    public void onResponse(retrofit2.Call<ArrayList<ProductDetails>> call, Response<ArrayList<ProductDetails>> response) {
        listener.onEnabled(false);
        if (response.isSuccessful() && response.body() != null) {
            // success
            if (response.body().isEmpty()) {
                listener.onDetails(null);
            } else {
                showItems(response.body());
            }
        } else if (response.errorBody() != null) {
            // The error body is parsed into ApiResponse to show the server's message; if parsing
            // fails, the generic text is shown.
            try {
                // server error
                ApiResponse s = (ApiResponse) ApiClient.getInstance().getRetrofit()
                        .responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                DialogUtils.showErrorMessage((Activity) container.getContext(), s.getMessage());
            } catch (Exception e) {
                // generic error
                DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_generic);
                e.printStackTrace();
            }
        } else {
            // generic error
            DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_generic);
        }
    }

    /**
     * Rows are appended without clearing; loadStep has already emptied the container.
     */
    private void showItems(ArrayList<ProductDetails> response) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // add details
        for (ProductDetails details : response) {
            View formatLayout = inflater.inflate(R.layout.text_row_item, container, false);
            ((TextView) formatLayout.findViewById(R.id.text)).setMaxLines(2);
            ((TextView) formatLayout.findViewById(R.id.text)).setText(details.name);
            // The tag holds the ProductDetails that onClick hands to onDetails.
            formatLayout.setTag(details);
            formatLayout.setOnClickListener(this);
            container.addView(formatLayout);
        }
        TypefaceHelper.typeface(container);
    }

    @Override
    public void onFailure(retrofit2.Call<ArrayList<ProductDetails>> call, Throwable t) {
        listener.onEnabled(false);
        // Only NoInternetException maps to the connection message.
        if (t instanceof NoInternetException) {
            DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_internet_connection);
        } else {
            DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_generic);
        }
    }

    @Override
    public void onClick(View v) {
        Object data = v.getTag();
        // Only views tagged with a ProductDetails trigger onDetails.
        if (data != null && data instanceof ProductDetails) {
            listener.onDetails((ProductDetails)data);
        }
    }
}
