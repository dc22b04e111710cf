/*
 * Runs a background service that waits for a delay read from the cached product response and then
 * shows one big-picture notification for the first cached notification entry. onCreate reads the
 * cache and, when there is one, schedules a one-shot AdsPushTask on the static Timer. The task
 * checks the clicked flag, posts the picture load and a restart of the service to the main thread,
 * and then stops the service. The static context and timer are shared by the service instance and
 * its task, so stopService acts on whichever instance set them last.
 */
package com.selteno.keyboard.theme.keypademoji2017.adspush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.selteno.keyboard.theme.keypademoji2017.R;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.Notification;
import com.selteno.keyboard.theme.keypademoji2017.adspush.model.ProductsResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started by {@link AdsPushUtils#updateCachedRequest(Context)} if it is first time it has been requested
 */
public class AdsPushNotificationService extends Service {

    /**
     * Shared with the static stopService; replaced each time startService finds a positive delay.
     */
    private static Timer timer;
    /**
     * A snapshot taken in onCreate and used only to decide whether to schedule; the task reads the
     * cache again itself.
     */
    private ProductsResponse productsResponse = null;
    /**
     * Set to the running service in onCreate before any task is scheduled; the task and
     * stopService use it for preferences, Picasso, startService and stopSelf.
     */
    static Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // run until explicitly stopped.
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        // With no cached response the service stays idle. It is first started by the first
        // successful fetch, which writes the cache before starting it.
        productsResponse = AdsPushUtils.getCachedRequest(context);

        if (productsResponse != null) {
            startService();
        }
    }

    private void startService() {
        // The cached response's first delay until a notification has been shown, its timer after.
        long delay = AdsPushUtils.getNextNotificationDelay(context);

        // A zero or negative value, including the -1 for no cache, schedules nothing. Timer delays
        // are in milliseconds, so a first value of 60000 on a fresh install runs the task one
        // minute later.
        if (delay > 0) {
            timer = new Timer();
            timer.schedule(new AdsPushTask(this), delay);
        }
    }

    /**
     * The task calls this from the timer thread. Cancelling from inside a running task makes that
     * task the timer's last one, and stopSelf then goes through the static context.
     */
    public static void stopService() {
        timer.purge();
        timer.cancel();
        ((Service) context).stopSelf();
    }

    final int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_white_24dp : R.mipmap.ic_launcher;
    }

    /**
     * Runs once on the Timer thread. The notification work is posted to the main looper because
     * Picasso's into(Target) must be called on the main thread.
     */
    static class AdsPushTask extends TimerTask {
        /**
         * Picasso holds loadTarget only weakly, so the newest task is kept here until the next one
         * replaces it; otherwise the target can be collected before the picture arrives.
         */
        static AdsPushTask current;
        final AdsPushNotificationService service;

        AdsPushTask(AdsPushNotificationService service) {
            this.service = service;
            current = this;
        }

        @Override
        public void run() {
            // Once the products list has been opened this flag is true, so the task only stops the
            // service and nothing here starts it again.
            boolean notifClicked = AdsPushUtils.hasClickedNotif(context);

            if (!notifClicked) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // With no notification cached there is nothing to load; the service still
                        // starts again to schedule the next check.
                        if (AdsPushUtils.getCachedRequest(context).getNotification().isEmpty()) {
                            context.startService(
                                    new Intent(context, AdsPushNotificationService.class));
                            return;
                        }
                        // Only the first cached notification is used; showNotification reads the
                        // same entry for its text.
                        String imageURL = AdsPushUtils.getCachedRequest(context)
                                .getNotification().get(0).getImage();

                        // The load is asynchronous, and showNotification runs from loadTarget only
                        // when the picture arrives.
                        Picasso.with(context)
                                .load(imageURL)
                                .into(loadTarget);

                        // Restarting lets a fresh onCreate read the cache and schedule the next
                        // delay.
                        context.startService(
                                new Intent(context, AdsPushNotificationService.class));
                    }
                };
                mainHandler.post(myRunnable);
            }

            // Runs whether or not the flag was set. The posted runnable may execute before or
            // after this call.
            AdsPushNotificationService.stopService(); // Cancels Timer running.
        }

        Target loadTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                showNotification(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        /**
         * The notification is rebuilt from the cache when the picture arrives, so its text
         * reflects the cache at that moment, which may have been refreshed since the task ran.
         */
        final void showNotification(Bitmap picture) {
            Notification not = AdsPushUtils.getCachedRequest(context).getNotification().get(0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(not.getText())
                    .setSmallIcon(service.getNotificationIcon());

            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(picture)
                    .setSummaryText(not.getText()));

            Intent intent = new Intent(context, ProductsListActivity.class);
            // The body tap and the action button share this PendingIntent, and both open the
            // products list. FLAG_UPDATE_CURRENT reuses any existing one with the same request
            // code.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.drawable.subbutton, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Auto-cancel dismisses the notification on a body tap only; tapping the action button
            // does not remove it by itself.
            mBuilder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.ic_white_24dp, not.getButtonText(), pendingIntent);

            NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);

            // A fixed id makes each new notification replace the previous one instead of stacking.
            manager.notify(33424, mBuilder.build());
            // From now on getNextNotificationDelay returns the timer setting instead of the first
            // setting.
            AdsPushUtils.firstNotifShowed(context);
        }
    }
}
