/*
 * Checks AdsPushUtils against the stub CMS: the fetch at app start fills the products cache in
 * shared preferences and queues the notification service once, a failed fetch leaves the cached
 * JSON as it was, and the next-notification delay follows the cached settings and the
 * first-notification flag.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selteno.keyboard.theme.keypademoji2017.adspush.model.ProductsResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsPushUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startCms() throws Exception {
        StubCms.start();
    }

    @Test
    public void appStartCachesProductsAndStartsServiceOnce() throws Exception {
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);

        ProductsResponse pr = AdsPushUtils.getCachedRequest(app);
        assertEquals("Themes you may like", pr.getListTitle().get(0).getText());
        assertEquals(2, pr.getProducts().size());
        assertEquals("https://store.example/themes/forest", pr.getProducts().get(1).getUrl());
        // The first successful fetch queues one start of AdsPushNotificationService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdsPushNotificationService.class.getName(), started.getComponent().getClassName());

        // A second success only replaces the cache.
        AdsPushUtils.updateCachedRequest(app, new ProductsResponse());
        // Caching an empty response first makes getProducts() null, so the await below ends only
        // once this fetch has written the catalog back.
        AdsPushUtils.updateCachedRequest(app);
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app).getProducts() != null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void failedFetchKeepsTheCache() throws Exception {
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);
        // Raw cached JSON, compared whole after the failed fetch.
        String cached = cache();
        // With an empty catalog the stub answers 404, so the fetch fails.
        StubCms.serve(false);
        try {
            AdsPushUtils.updateCachedRequest(app);
            // A failed fetch changes nothing else the test can wait for, so it waits for the
            // failure's log message.
            StubCms.await(10, () -> ShadowLog.getLogs().stream().anyMatch(log -> "failure: ".equals(log.msg)));
        } finally {
            // Restores the catalog even when the wait times out, since other tests still fetch it.
            StubCms.serve(true);
        }
        assertEquals(cached, cache());
    }

    @Test
    public void notificationDelayFollowsTheFlags() throws Exception {
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);
        ProductsResponse pr = AdsPushUtils.getCachedRequest(app);
        // With the preferences cleared there is no cached response, and the delay is -1.
        app.getSharedPreferences(AdsPushUtils.ADS_PUSH_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(-1, AdsPushUtils.getNextNotificationDelay(app));

        AdsPushUtils.updateCachedRequest(app, pr);
        assertTrue(AdsPushUtils.isFirstNotif(app));
        // With a response cached again and the flag set, the first notification waits 180000 ms,
        // three minutes.
        assertEquals(180000, AdsPushUtils.getNextNotificationDelay(app));
        AdsPushUtils.firstNotifShowed(app);
        assertFalse(AdsPushUtils.isFirstNotif(app));
        // After the first notification the delay becomes 10800000 ms, three hours.
        assertEquals(10800000, AdsPushUtils.getNextNotificationDelay(app));

        assertFalse(AdsPushUtils.hasClickedNotif(app));
        AdsPushUtils.notifClicked(app, true);
        assertTrue(AdsPushUtils.hasClickedNotif(app));
    }

    /**
     * Reads the cached JSON under PREFS_PRODUCTS_CACHE, or null when nothing is cached.
     */
    private String cache() {
        return app.getSharedPreferences(AdsPushUtils.ADS_PUSH_PREFS, Context.MODE_PRIVATE)
                .getString(AdsPushUtils.PREFS_PRODUCTS_CACHE, null);
    }
}
