/*
 * Prints each stage instead of asserting, so the flow can be watched: the cached products, the
 * service the app start queued, the notification once the service's delay has passed, and the
 * cards of the list screen that the notification's tap intent opens. It starts no stub itself, so
 * the endpoint comes from the system property set at launch.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selteno.keyboard.theme.keypademoji2017.R;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric against the ads CMS named by -Dadspush.endpoint, as the README
 * says: the app's start, the service it asks for, its notification, and the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits up to 30 seconds for the app start's fetch to fill the cache.
        StubCms.await(30, () -> AdsPushUtils.getCachedRequest(app) != null);
        for (Product product : AdsPushUtils.getCachedRequest(app).getProducts()) {
            System.out.println("cached product: " + product.getText() + " -> " + product.getUrl());
        }

        // The start queued by the successful fetch; its intent is reused so the service is built
        // as the app asked for it.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("service asked for: " + service.getComponent().getClassName());
        // Creates the service and delivers one start command with flags 0 and start id 1, which
        // sets the timer.
        Robolectric.buildService(AdsPushNotificationService.class, service).create().startCommand(0, 1);

        System.out.println("waiting for the service's 3-minute timer...");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 240 seconds leaves room past a three-minute delay, whether it counts real time or the
        // main looper's clock, which await advances by 250 ms for each 100 ms slept.
        StubCms.await(240, () -> shadowOf(manager).getNotification(33424) != null);
        Notification notification = shadowOf(manager).getNotification(33424);
        System.out.println("notification: " + shadowOf(notification).getContentTitle() + ": "
                + shadowOf(notification).getContentText() + " [" + notification.actions[0].title + "]");

        // Fires the notification's tap intent; the shadow application records the activity it
        // would start.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Builds the list screen from that recorded intent and runs it to the resumed state.
        ProductsListActivity activity =
                Robolectric.buildActivity(ProductsListActivity.class, opened).setup().get();
        TextView title = activity.findViewById(R.id.header_library_list_principal_title);
        System.out.println("list screen: " + title.getText());
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // Waits until every adapter item has a child view, so the loop below prints every card;
        // the tall h1000dp screen from @Config leaves room to lay them all out.
        StubCms.await(30, () -> list.getChildCount() == list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.product_description);
            TextView button = list.getChildAt(i).findViewById(R.id.product_button);
            System.out.println("card: " + text.getText() + " [" + button.getText() + "]");
        }
    }
}
