package com.mivitra.taxidriver.library.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.DeviceDb;
import unnamed.DriverSettings;

/**
 * Builds Retrofit services: createApi against the HTTP API base URL and createApiReport against
 * the report API base URL, both read from DeviceDb at each call. Calls return RxJava 2 types and
 * bodies are JSON through Gson.
 */
public class QUpRestAdapter {

    public QUpRestAdapter() {
    }

    public static <T> T createApi(Context context, Class<T> service) {
        return create(DeviceDb.getInstance(context).getServerApi(), service);
    }

    public static <T> T createApiReport(Context context, Class<T> service) {
        return create(DeviceDb.getInstance(context).getServerReport(), service);
    }

    private static <T> T create(String baseUrl, Class<T> service) {
        // Retrofit resolves relative paths against a base URL that ends with a slash.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DriverSettings.class, new DriverSettings.DriverSettingsDeserializer())
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit.create(service);
    }
}
