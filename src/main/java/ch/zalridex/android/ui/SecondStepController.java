/*
 * Drives the second selection step for a chosen product category. loadStep clears the container,
 * reports the step title, calls onEnabled(true) and requests the category's products
 * asynchronously with this object as the Retrofit callback. Each outcome calls onEnabled(false)
 * first. On success each product becomes a clickable text row tagged with the product, and a tap
 * passes it on through onProduct. Errors end in a dialog on the container's Activity. setListener
 * must come before loadStep.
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
import ch.zalridex.android.model.media.Product;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.util.DialogUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

public class SecondStepController implements View.OnClickListener, retrofit2.Callback<ArrayList<Product>> {

    private final ViewGroup container;
    private SettingsCallback listener;

    public SecondStepController(ViewGroup container) {
        this.container = container;
    }

    public void loadStep(int productCategoryId) {
        container.removeAllViews();
        listener.onIndex(R.string.title_webstamp_second_step);
        listener.onEnabled(true);
        //request data
        ApiClient.getInstance().getService().getWebstampMediaTypes(productCategoryId, Credentials.backendOverride).enqueue(this);
    }

    /**
     * Rows are appended to whatever the container holds; only loadStep's earlier removeAllViews
     * keeps them from stacking on older rows.
     */
    private void showItems(ArrayList<Product> response) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // add details
        for (Product product : response) {
            View formatLayout = inflater.inflate(R.layout.text_row_item, container, false);
            ((TextView) formatLayout.findViewById(R.id.text)).setMaxLines(2);
            ((TextView) formatLayout.findViewById(R.id.text)).setText(product.name);
            // Tagging the row with its product lets onClick hand over the exact item without a
            // position lookup.
            formatLayout.setTag(product);
            formatLayout.setOnClickListener(this);
            container.addView(formatLayout);
        }
        // Applied after the loop so every row just added gets the typeface.
        TypefaceHelper.typeface(container);
    }

    @Override
    public void onResponse(retrofit2.Call<ArrayList<Product>> call, Response<ArrayList<Product>> response) {
        listener.onEnabled(false);
        // An empty successful list adds no rows and shows no message.
        if (response.isSuccessful() && response.body() != null) {
            showItems(response.body());
        }  else if (response.errorBody() != null) {
            // The server's message is read by converting the error body to ApiResponse; a
            // conversion failure falls back to the generic error text.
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

    @Override
    public void onFailure(retrofit2.Call<ArrayList<Product>> call, Throwable t) {
        listener.onEnabled(false);
        // A missing connection gets its own message; any other failure gets the generic one.
        if (t instanceof NoInternetException) {
            DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_internet_connection);
        } else {
            DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_generic);
        }
    }

    public void setListener(SettingsCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Object data = v.getTag();
        // Clicks on views whose tag is not a Product are ignored.
        if (data != null && data instanceof Product) {
            listener.onProduct((Product)data);
        }
    }
}
