package com.selteno.keyboard.theme.keypademoji2017;

import android.app.Application;

import com.selteno.keyboard.theme.keypademoji2017.adspush.AdsPushUtils;

/**
 * The app's start: fetches the ads product list, whose first success starts the notification
 * service.
 */
public class KeyboardThemeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdsPushUtils.updateCachedRequest(this);
    }
}
