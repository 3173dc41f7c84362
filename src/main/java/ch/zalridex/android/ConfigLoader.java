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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import f.l;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigLoader {
    public static ArrayList<ServiceInfo> items = null;
    public static AppSettings configuration = new AppSettings();
    public static Settings settings = new Settings();

    public static final List facebookPermissions = Arrays.asList("public_profile", "email");

    public static void loadConfiguration(final MessageCallback callback) {
        f.b_2<AppSettings> call = ApiClient.getInstance().getService().getConfiguration(Credentials.backendOverride);
        call.a(new RetryCallback<AppSettings>() {
            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onError(t.getMessage());
                }
            }

            @Override
            public void a(f.b_2<AppSettings> call, l<AppSettings> response) {
                if (response.b()){
                    configuration = response.c();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    Crashlytics.logException(new IOException("Failed getting configuration"));

                    if (callback != null) {
                        try {
                            ApiResponse result = (ApiResponse) ApiClient.getInstance().getRetrofit()
                                    .b(ApiResponse.class, new Annotation[0]).a(response.d());
                            callback.onError(result.getMessage());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                }
            }
        });
    }
}
