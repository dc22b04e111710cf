/*
 * Drives AdsPushNotificationService under Robolectric against the stub CMS: each test waits until
 * the app start has cached the product list, creates the service, then runs one AdsPushTask by
 * hand instead of waiting for its timer. The service keeps its timer in a static field that would
 * outlive a test, so it is cleared by reflection before each one. Results are read from the shadow
 * NotificationManager, the shadow application's queue of started services, and the flags kept by
 * AdsPushUtils.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.ProductsResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsPushNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Reflective handle on the service's static timer, read to tell whether creating the service
     * scheduled anything.
     */
    private Field timer;

    @BeforeClass
    public static void startCms() throws Exception {
        StubCms.start();
    }

    @Before
    public void clearTimer() throws Exception {
        timer = AdsPushNotificationService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The null target works because the field is static; without this reset, a timer left by
        // an earlier test would let assertNotNull pass or make assertNull fail for the wrong
        // reason.
        timer.set(null, null);
    }

    @Test
    public void taskPostsTheCachedNotification() throws Exception {
        // The fetch finishes asynchronously; await also idles the main looper, so work posted
        // there by the fetch can run.
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);
        AdsPushNotificationService service = Robolectric.setupService(AdsPushNotificationService.class);
        // A cached response with settings is enough for the service to set its timer.
        assertNotNull(timer.get(null));

        // The tick's result is checked by polling below, since the notification may not be posted
        // before run() returns.
        new AdsPushNotificationService.AdsPushTask(service).run();
        // 33424 is the id passed to getNotification, the id under which the service posts.
        StubCms.await(10, () -> shadowOf(manager).getNotification(33424) != null);

        Notification notification = shadowOf(manager).getNotification(33424);
        assertEquals("New keyboard themes for you", shadowOf(notification).getContentText());
        assertEquals("Show themes", notification.actions[0].title);
        assertEquals(ProductsListActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // Posting the first notification clears the first-notification flag, which moves later
        // delays from the first value to the timer value.
        assertFalse(AdsPushUtils.isFirstNotif(app));
        // Once it has posted, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void taskPostsNothingOnceTheListWasOpened() throws Exception {
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);
        AdsPushNotificationService service = Robolectric.setupService(AdsPushNotificationService.class);
        // Marks the list as opened; from then on a tick posts nothing and leaves the
        // first-notification flag set.
        AdsPushUtils.notifClicked(app, true);

        new AdsPushNotificationService.AdsPushTask(service).run();
        // Runs pending main-looper work, so an empty manager means nothing was posted rather than
        // not posted yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(AdsPushUtils.isFirstNotif(app));
    }

    @Test
    public void emptyNotificationListPostsNothingAndStartsTheServiceAgain() throws Exception {
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);
        // Settings of 180000 ms, three minutes, for both delays, but an empty notification list.
        AdsPushUtils.updateCachedRequest(app, new Gson().fromJson(
                "{\"settings\":[{\"first\":180000,\"timer\":180000}],\"notification\":[]}",
                ProductsResponse.class));
        AdsPushNotificationService service = Robolectric.setupService(AdsPushNotificationService.class);
        // Drops the start queued by the app's fetch, so a started service seen later can only come
        // from the tick.
        shadowOf(app).clearStartedServices();

        new AdsPushNotificationService.AdsPushTask(service).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // With nothing to show, the tick asks for the service again instead of posting.
        assertEquals(AdsPushNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingCachedSchedulesNothing() throws Exception {
        StubCms.await(10, () -> AdsPushUtils.getCachedRequest(app) != null);
        // Clears the cache and flags after the fetch wrote them; with no cached response the
        // service must not set a timer.
        app.getSharedPreferences(AdsPushUtils.ADS_PUSH_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.setupService(AdsPushNotificationService.class);
        assertNull(timer.get(null));
    }
}
