/*
 * Keeps the ad-push state in one private preferences file: the last product response as Gson JSON,
 * whether the first notification has been shown, and whether the products list was opened.
 * updateCachedRequest(Context) fetches a fresh response for this device and theme, stores it, and
 * starts the notification service when nothing was cached before. The service and the activity
 * read the response back with getCachedRequest. getNextNotificationDelay chooses the first or the
 * timer setting according to the first-notification flag.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.ProductsResponse;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.Setting;
import com.selteno.keyboard.theme.keypademoji2017.util.Global;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AdsPushUtils {
    public static String ADS_PUSH_PREFS = "AdsPushRequest";
    public static String PREFS_PRODUCTS_CACHE = "products_cache";
    public static String PREFS_NOTIF_CLICKED = "notif_clicked";
    public static String PREFS_FIRST_NOTIF = "first_notif";

    /**
     * @param context
     * @return true if the first notification has not been shown yet.
     */
    public static boolean isFirstNotif(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_PUSH_PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install or cleared data counts as not yet shown.
        return prefs.getBoolean(PREFS_FIRST_NOTIF, true);
    }

    public static void firstNotifShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_PUSH_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PREFS_FIRST_NOTIF, false);

        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read in this process already sees false.
        edit.apply();
    }

    public static boolean hasClickedNotif(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_PUSH_PREFS, Context.MODE_PRIVATE);
        // False until notifClicked stores true.
        return prefs.getBoolean(PREFS_NOTIF_CLICKED, false);
    }

    public static void notifClicked(Context context, boolean clicked) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_PUSH_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_NOTIF_CLICKED, clicked);
        editor.apply();
    }

    public static ProductsResponse getCachedRequest(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_PUSH_PREFS, Context.MODE_PRIVATE);
        String cachedString = prefs.getString(PREFS_PRODUCTS_CACHE, null);

        if (cachedString != null) {
            // Each call parses the stored JSON again, so callers get a new object and changes to
            // it never reach the cache.
            return new Gson().fromJson(cachedString, ProductsResponse.class);
        } else {
            return null;
        }
    }

    public static void updateCachedRequest(final Context context) {
        // The theme id comes from the settings request that Global builds. The device model is
        // sent upper-cased, so a model "abc-1" is sent as "ABC-1".
        int themeId = Global.buildSettingsRequest(context).themeId;
        AdsPushService.getInstance(context)
                .getProducts(Build.MODEL.toUpperCase(),
                        themeId,
                        new Callback<ProductsResponse>() {
                            @Override
                            public void success(ProductsResponse productsResponse, Response response) {
                                // First response also starts the notification service
                                if (AdsPushUtils.getCachedRequest(context) == null) {
                                    updateCachedRequest(context, productsResponse);
                                    context.startService(new Intent(context, AdsPushNotificationService.class));
                                } else {
                                    updateCachedRequest(context, productsResponse);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed request leaves the old cache in place and starts
                                // nothing.
                                Log.e(this.getClass().getName(), "failure: ", error);
                            }
                        });
    }

    public static void updateCachedRequest(Context context, ProductsResponse pr) {
        SharedPreferences prefs = context.getSharedPreferences(ADS_PUSH_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String json = new Gson().toJson(pr, ProductsResponse.class);
        editor.putString(PREFS_PRODUCTS_CACHE, json);
        // The whole response replaces any earlier one under the same key.
        editor.apply();
    }

    /**
     * @param context
     * @return notification delay time or -1 if not found
     */
    public static long getNextNotificationDelay(Context context) {
        // Only the first settings entry is read. With first 5000 and timer 86400000, a new install
        // waits 5000 ms; after firstNotifShowed it waits 86400000 ms.
        ProductsResponse pr = AdsPushUtils.getCachedRequest(context);
        if (pr == null) {
            return -1;
        }

        return isFirstNotif(context) ? pr.getSettings().get(0).getFirst() : pr.getSettings().get(0).getTimer();
    }

}
