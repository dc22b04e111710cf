/*
 * Builds, once per process, the Retrofit client for the product API, using a Gson converter with a
 * fixed date format, an OkHttp transport and logging turned off. getInstance lazily creates the
 * single instance under the class lock and hands out only its API proxy.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class AdsPushService {
    public static final int PER_PAGE = 30;

    private static final String ORDER_BY = "latest";
    private static final long CACHE_SIZE = 40 * 1024 * 1024; // 40MB cache
    private static final long CACHE_MAX_AGE = 60 * 60 * 24;
    private static final long CACHE_OFFLINE_MAX_STALE = CACHE_MAX_AGE * 7; // 7 days
    private static final String TAG = "NetworkRequest";

    private static AdsPushService client = null;
    private AdsPushAPI api = null;
    private Context context = null;

    private AdsPushService(Context context) {
        // Keeping the application context stops the singleton from holding on to the activity or
        // service that was passed in.
        this.context = context.getApplicationContext();

        OkHttpClient okHttpClient = new OkHttpClient();

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("adspush.endpoint", AdsPushAPI.ENDPOINT))
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        api = restAdapter.create(AdsPushAPI.class);
    }


    /**
     * The context matters only on the first call; later calls return the same proxy whatever
     * context they pass.
     */
    public static synchronized AdsPushAPI getInstance(Context context) {
        if(client == null) {
            client = new AdsPushService(context);
        }

        return client.api;
    }

}
