/*
 * Gives a PUT request whose body reports a length of 0 or -1 the JSON body {} instead, and passes
 * every other request through unchanged.
 */
package ch.zalridex.android.network;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

class EmptyBodyInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // A length of -1 means the size is unknown, as with a streaming body, and that body is
        // replaced too.
        Request request = chain.request();
        // Make sure PUT calls always have a body
        return request.method().equalsIgnoreCase("PUT")
                && (request.body().contentLength() == 0 || request.body().contentLength() == -1)
            ? chain.proceed(request.newBuilder().put(RequestBody.create(MediaType.parse("application/json"), "{}")).build())
            : chain.proceed(chain.request());
    }
}
