/*
 * Posts one heads-up notification that shows a sticker image when one could be loaded.
 * loadStickerBitmap and loadPackageCover start an image load with a BitmapLoadListener. That
 * listener's callbacks hop to the main thread through mainHandler and call showStickerNotification
 * with the bitmap, or with null when the load fails. showStickerNotification flips a persisted 0/1
 * index in AppPrefs to pick the text, and postNotification then builds the channel, the tap intent
 * and the notification. Every post uses notification id 201, so a new one replaces any earlier one
 * still showing.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.NotiReceiverMDActivity;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmDiaryMDReceiver;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;

public class NotificationHelper {

    /**
     * Queues work on the main looper. Both load callbacks go through it, so the notification is
     * built and posted on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static com.bumptech.glide.request.RequestListener<Bitmap> createBitmapListener() {
        return new BitmapLoadListener();
    }

    public static void showStickerNotification(Bitmap bitmapSticker) {
        // The index alternates across calls: a stored 0 becomes 1 and a stored 1 becomes 0. The
        // new value is saved before the text is chosen, so consecutive notifications take the two
        // branches in turn.
        int titleIndex = AppPrefs.getStickerNotiIndex();
        titleIndex = (titleIndex + 1) % 2;
        AppPrefs.setStickerNotiIndex(titleIndex);

        MvpMDApp mvpMDApp = MvpMDApp.getInstance();
        String title = UiUtils.getStringOrEmpty(mvpMDApp, R.string.ai);
        String message = UiUtils.getStringOrEmpty(mvpMDApp,R.string.ai);

        if (titleIndex == 1) {
            title = UiUtils.getStringOrEmpty(mvpMDApp,R.string.ai);
            message = UiUtils.getStringOrEmpty(mvpMDApp, R.string.ai);
        }

        postNotification(title, message, bitmapSticker);
    }

    public static void loadStickerBitmap(StickerEntry stickerEntry) {
        try {
            // The load starts only when DateUtils.isHourInRange(7, 23) returns true. Otherwise
            // nothing loads and no notification follows. Any exception from the check or from
            // starting the load is swallowed.
            if (DateUtils.isHourInRange(7, 23)) {
                stickerEntry.loadBitmapAsync(createBitmapListener());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same hour gate and exception handling as loadStickerBitmap, but loads the package's
     * cover image.
     */
    public static void loadPackageCover(StickerPackage stickerPackage) {
        try {
            if (DateUtils.isHourInRange(7, 23)) {
                stickerPackage.loadCoverBitmap(createBitmapListener());
            }
        } catch (Exception ignored) {
        }
    }

    public static void postNotification(String title, String message, Bitmap bitmap) {
        try {
            Context context = MvpMDApp.getInstance();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                return;
            }
            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists does not add a second one, so calling this on every post keeps the channel
            // present before the builder refers to its id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "diary_reminder_off_channel",
                        "reminder_channel",
                        NotificationManager.IMPORTANCE_HIGH
                );
                notificationChannel.setDescription("Reminder");
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.setAllowBubbles(true);
                }
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(context, "diary_reminder_off_channel");

            // Tapping the notification opens NotiReceiverMDActivity, which receives the type, the
            // title and the deep-link string as extras.
            Intent notiIntent = new Intent(context, NotiReceiverMDActivity.class);
            notiIntent.putExtra("noti_type", "stickernew");
            notiIntent.putExtra("noti_title", title);
            notiIntent.putExtra("noti_url", "mydiaryoffpage://home");

            // Request code 21011 is fixed, so every post asks the system for the same
            // PendingIntent slot. The flags come from AlarmDiaryMDReceiver.FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    21011,
                    notiIntent,
                    AlarmDiaryMDReceiver.FLAG_IMMUTABLE
            );

            // A recycled bitmap cannot be drawn, so it is treated like a failed load and the large
            // icon is left out. Otherwise both branches set the same fields. The vibration pattern
            // waits 0 ms, vibrates 100 ms, pauses 100 ms, then vibrates 100 ms.
            if (bitmap != null && !bitmap.isRecycled()) {
                notification.setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(bitmap)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ic_app_notifi)
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setVibrate(new long[]{0, 100, 100, 100});
            } else {
                notification.setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ic_app_notifi)
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setVibrate(new long[]{0, 100, 100, 100});
            }

            // Reuses the tap intent as the full-screen intent. The true flag marks the
            // notification as high priority.
            notification.setFullScreenIntent(pendingIntent, true);

            // Because the id is fixed at 201, each call replaces the previous sticker notification
            // instead of stacking a new one.
            notificationManager.notify(201, notification.build());
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no signal that nothing was posted.
            e.printStackTrace();
        }
    }

    /**
     * Turns the load outcome into a notification: success posts the bitmap and failure posts a
     * text-only notification. Both callbacks return false, so Glide still passes the result or the
     * failure on to the request's own target.
     */
    public static class BitmapLoadListener implements com.bumptech.glide.request.RequestListener<Bitmap> {

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            mainHandler.post(new BitmapNotifyTask(this, resource));
            return false;
        }

        @Override
        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
            mainHandler.post(new NoImageNotifyTask(this));
            return false;
        }

        public class BitmapNotifyTask implements Runnable {
            /**
             * Only the bitmap is kept; the listener passed to the constructor is not stored.
             */
            public final Bitmap bitmap;

            public BitmapNotifyTask(BitmapLoadListener listener, Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                showStickerNotification(bitmap);
            }
        }

        public class NoImageNotifyTask implements Runnable {

            public NoImageNotifyTask(BitmapLoadListener listener) {
            }

            @Override
            public void run() {
                // A null bitmap makes postNotification build the variant without a large icon.
                showStickerNotification(null);
            }
        }
    }
}
