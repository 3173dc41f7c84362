/*
 * Fails a request fast with NoInternetException when the device reports no network, before OkHttp
 * opens a connection.
 */
package ch.zalridex.android.network;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

class ConnectivityInterceptor implements Interceptor {

    private final Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Without a context the connectivity check is skipped
        if (context != null) {
            // The exception is an IOException, so OkHttp hands it to the Call's failure path like
            // any network error.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                throw new NoInternetException();
            }
        }
        return chain.proceed(chain.request());
    }
}
