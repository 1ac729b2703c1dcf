package com.mivitra.taxidriver.library.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.DeviceDb;
import unnamed.DriverSettings;

/**
 * Builds Retrofit services: createApi against the HTTP API base URL and createApiReport against
 * the report API base URL, both read from DeviceDb at each call, with the stored access token as
 * the bearer of each request. Calls return RxJava 2 types and bodies are JSON through Gson.
 */
public class QUpRestAdapter {

    public QUpRestAdapter() {
    }

    public static <T> T createApi(Context context, Class<T> service) {
        DeviceDb deviceDb = DeviceDb.getInstance(context);
        return create(deviceDb.getServerApi(), deviceDb.getAccessToken(), service);
    }

    public static <T> T createApiReport(Context context, Class<T> service) {
        DeviceDb deviceDb = DeviceDb.getInstance(context);
        return create(deviceDb.getServerReport(), deviceDb.getAccessToken(), service);
    }

    private static <T> T create(String baseUrl, String accessToken, Class<T> service) {
        // Retrofit resolves relative paths against a base URL that ends with a slash.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DriverSettings.class, new DriverSettings.DriverSettingsDeserializer())
                .create();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(accessToken.isEmpty() ? chain.request()
                        : chain.request().newBuilder().header("Authorization", "Bearer " + accessToken).build()))
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(service);
    }
}
