/*
 * Holds app-wide configuration state in static fields and fetches the server configuration
 * asynchronously. loadConfiguration enqueues a Retrofit call through ApiClient and returns at
 * once, so configuration keeps its previous value until onResponse runs. A successful response
 * replaces the shared configuration and dismisses the callback. A failed HTTP status is logged to
 * Crashlytics, and its error body is converted to an ApiResponse whose message goes to the
 * callback.
 */
package ch.zalridex.android;

import ch.zalridex.android.callback.MessageCallback;
import ch.zalridex.android.model.AppSettings;
import ch.zalridex.android.config.Settings;
import ch.zalridex.android.model2.ApiResponse;
import ch.zalridex.android.model.service.ServiceInfo;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.network.RetryCallback;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigLoader {
    /**
     * Starts as null and is never assigned in this class, so readers must handle null.
     */
    public static ArrayList<ServiceInfo> items = null;
    public static AppSettings configuration = new AppSettings();
    public static Settings settings = new Settings();

    public static class FeatureFlags {
        public static boolean turboEnabled = true;
    }

    public static final List facebookPermissions = Arrays.asList("public_profile", "email");

    public static void loadConfiguration(final MessageCallback callback) {
        Call<AppSettings> call = ApiClient.getInstance().getService().getConfiguration(Credentials.backendOverride);
        call.enqueue(new RetryCallback<AppSettings>() {
            @Override
            public void onFailure(Throwable t) {
                // A null callback means network errors are dropped without notice.
                if (callback != null) {
                    callback.onMessage(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<AppSettings> call, Response<AppSettings> response) {
                if (response.isSuccessful()){
                    // Retrofit's body() can be null for an empty successful response, which would
                    // replace the current configuration with null.
                    configuration = response.body();
                    if (callback != null) {
                        callback.onDismiss();
                    }
                } else {
                    Crashlytics.logException(new IOException("Failed getting configuration"));

                    if (callback != null) {
                        try {
                            // The Retrofit instance's own converter parses the error payload into
                            // an ApiResponse. Any conversion failure, such as a null error body or
                            // a malformed payload, is caught below, and the exception's message is
                            // reported instead.
                            ApiResponse result = (ApiResponse) ApiClient.getInstance().getRetrofit()
                                    .responseBodyConverter(ApiResponse.class, new Annotation[0]).convert(response.errorBody());
                            callback.onMessage(result.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onMessage(e.getMessage());
                        }
                    }

                }
            }
        });
    }
}
