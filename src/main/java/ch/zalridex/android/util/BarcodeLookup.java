/*
 * Looks up articles by EAN barcode through the shared API service and hands the result to a
 * RetryCallback asynchronously.
 */
package ch.zalridex.android.util;

import ch.zalridex.android.model.article.Article;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class BarcodeLookup {

    public static void fetchBarcodeInfo(String barcode, RetryCallback<ArrayList<Article>> callback) {

        // A null barcode is reported synchronously through onFailure, and no request is sent.
        if (barcode == null) {
            callback.onFailure(new NullPointerException("Barcode string shouldn't be null"));
            return;
        }

        Call<ArrayList<Article>> getDealRequest = ApiClient.getInstance().getService().getArticleByEan(
                barcode, Credentials.backendOverride);
        getDealRequest.enqueue(callback);
    }

}
