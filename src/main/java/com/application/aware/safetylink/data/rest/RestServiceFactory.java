package com.application.aware.safetylink.data.rest;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.application.aware.safetylink.utils.ConstantsProvider;
import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the RestService of the server the user chose: the "platform" preference, or the default
 * server before any choice. Only the scheme, host and port of that address count, since every
 * call's path starts from the host root.
 */
public class RestServiceFactory {

    private final OkHttpClient okHttpClient;
    private final Gson gson;
    private final SharedPreferences sharedPreferences;
    private final ConstantsProvider constantsProvider;
    private final RestServiceProvider restServiceProvider;

    public RestServiceFactory(OkHttpClient okHttpClient, Gson gson, SharedPreferences sharedPreferences,
                              ConstantsProvider constantsProvider, RestServiceProvider restServiceProvider) {
        this.okHttpClient = okHttpClient;
        this.gson = gson;
        this.sharedPreferences = sharedPreferences;
        this.constantsProvider = constantsProvider;
        this.restServiceProvider = restServiceProvider;
    }

    /**
     * @throws InstantiationException when the server address is not an http(s) URL.
     */
    public RestService getService() throws InstantiationException {
        String platform = sharedPreferences.getString("platform", constantsProvider.getServerDefault());
        HttpUrl url = platform == null ? null : HttpUrl.parse(platform.trim());
        if (url == null) {
            throw new InstantiationException("Unusable server address: " + platform);
        }
        HttpUrl baseUrl = url.resolve("/");
        RestService service = restServiceProvider.getService(baseUrl);
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    // Replies reach their callbacks on the main thread, as Retrofit does on a
                    // device; said outright so that it holds on any VM.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(RestService.class);
            restServiceProvider.setService(baseUrl, service);
        }
        return service;
    }
}
