package com.selteno.keyboard.theme.keypademoji2017.util;

import android.content.Context;

import com.selteno.keyboard.theme.keypademoji2017.R;

public class Global {

    /**
     * The settings request that identifies this app to the ads CMS.
     */
    public static SettingsRequest buildSettingsRequest(Context context) {
        SettingsRequest request = new SettingsRequest();
        request.themeId = context.getResources().getInteger(R.integer.theme_id);
        return request;
    }

    public static class SettingsRequest {
        public int themeId;
    }
}
