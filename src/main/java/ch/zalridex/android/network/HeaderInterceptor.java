/*
 * Adds three headers to every outgoing request: the name and value from Credentials, a fixed app
 * version, and the current default locale.
 */
package ch.zalridex.android.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

class HeaderInterceptor implements Interceptor {

    public HeaderInterceptor() {}

    @Override public
    Response intercept(Interceptor.Chain chain) throws IOException {
        // header() replaces any earlier value under the same name. The locale is read on each
        // request, so a change applies from the next call.
        Request request = chain.request().newBuilder()
                .header(Credentials.headerName, Credentials.headerValue)
                .header("app-version", "1.39")
                .header("locale", Locale.getDefault().toString())
                .build();
        return chain.proceed(request);
    }
}
