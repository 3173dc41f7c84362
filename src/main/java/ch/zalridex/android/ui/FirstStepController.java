/*
 * Drives the first step of a stepwise selection. loadStep clears the container, reports the step
 * title, calls onEnabled(true) and starts an asynchronous backend request for base products, with
 * this object as the Retrofit callback. Each outcome first calls onEnabled(false). On success
 * every product becomes a clickable text row tagged with that product, and a tap passes the
 * product back through onBaseProduct. Server errors, network failures and unreadable error bodies
 * end in an error dialog. setListener must be called before loadStep, because every path uses the
 * listener without a null check.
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
import ch.zalridex.android.model.media.BaseProduct;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.NoInternetException;
import ch.zalridex.android.util.DialogUtils;

import com.norbsoft.typefacehelper.TypefaceHelper;

import retrofit2.Response;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

public class FirstStepController implements View.OnClickListener, retrofit2.Callback<ArrayList<BaseProduct>> {

    /**
     * Rows are drawn into this group; its context must be an Activity, since every error dialog
     * casts it to one.
     */
    private final ViewGroup container;
    private SettingsCallback listener;

    public FirstStepController(ViewGroup container) {
        this.container = container;
    }

    public void loadStep() {
        // Clearing before the request removes the previous step's views while the reply is
        // pending.
        container.removeAllViews();
        listener.onIndex(R.string.title_webstamp_first_step);
        listener.onEnabled(true);
        // enqueue returns at once; the result arrives later in onResponse or onFailure.
        ApiClient.getInstance().getService().getWebstampProducts(Credentials.backendOverride).enqueue(this);
    }

    private void showItems(ArrayList<BaseProduct> response) {
        // Clearing again here means a second successful response replaces the rows instead of
        // appending to them.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // add details
        for (BaseProduct product : response) {
            // Inflating with attachToRoot false applies the container's layout params but leaves
            // adding the row to the explicit addView below.
            View formatLayout = inflater.inflate(R.layout.text_row_item, container, false);
            ((TextView) formatLayout.findViewById(R.id.text)).setMaxLines(2);
            ((TextView) formatLayout.findViewById(R.id.text)).setText(product.name);
            // The tag carries the product itself, so onClick can recover it without keeping an
            // index or a separate list.
            formatLayout.setTag(product);
            formatLayout.setOnClickListener(this);
            container.addView(formatLayout);
        }
        // Runs after all rows exist so that the newly inflated text views get the typeface too.
        TypefaceHelper.typeface(container);
    }

    @Override
    public void onResponse(retrofit2.Call<ArrayList<BaseProduct>> call, Response<ArrayList<BaseProduct>> response) {
        listener.onEnabled(false);
        // A successful empty list leaves the container empty and shows no message.
        if (response.isSuccessful() && response.body() != null) {
            // success
            showItems(response.body());
        } else if (response.errorBody() != null) {
            // The error body is parsed into an ApiResponse with the app's own Retrofit converter;
            // if parsing throws, the generic message is shown instead of the server's.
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
    public void onFailure(retrofit2.Call<ArrayList<BaseProduct>> call, Throwable t) {
        listener.onEnabled(false);
        // Only NoInternetException gets the connection message; every other throwable gets the
        // generic one.
        if (t instanceof NoInternetException) {
            DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_internet_connection);
        } else {
            DialogUtils.showErrorMessage((Activity) container.getContext(), R.string.error_generic);
        }
    }

    @Override
    public void onClick(View v) {
        Object data = v.getTag();
        // Views without a BaseProduct tag, including untagged ones, are ignored.
        if (data != null && data instanceof BaseProduct) {
            listener.onBaseProduct((BaseProduct)data);
        }
    }

    public void setListener(SettingsCallback listener) {
        this.listener = listener;
    }
}
