/*
 * On the first getInstance call it builds one OkHttp client, one Retrofit instance and the
 * ApiService proxy created from it; every later call returns those same objects.
 */
package ch.zalridex.android.network;

import ch.zalridex.android.ZalridexApp;

import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide Retrofit client for the service at ApiEnvironment.getServiceUrl(). Only fields
 * marked with @Expose are sent and read.
 */
public class ApiClient {

    private static ApiClient instance;
    private final Retrofit retrofit;
    private final ApiService service;

    private ApiClient() {
        // OkHttp runs application interceptors in the order they are added, so the connectivity
        // check comes first, before the headers are added.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(ZalridexApp.getInstance()))
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new EmptyBodyInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiEnvironment.getServiceUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .build();
        service = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized, so two threads making the first call cannot build two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiService getService() {
        return service;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
