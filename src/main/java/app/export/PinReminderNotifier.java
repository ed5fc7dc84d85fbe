/*
 * Posts or removes an ongoing notification with id 102, depending on
 * AppPrefs.isResidentBarEnabled(). When enabled, it creates the notification channel on API 26 and
 * up, then builds a custom RemoteViews bar. The bar's body and its three buttons each launch
 * NotiReceiverMDActivity with a deep-link URL that buildPinIntent puts into the extras. The
 * channel id string must match the one given to the builder, and the notification id must match
 * the one used to cancel.
 */
package app.export;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.NotiReceiverMDActivity;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmDiaryMDReceiver;

import app.util.AppPrefs;

/**
 * Pinned reminder notification with shortcut buttons
 * to edit, record and open settings.
 */
public class PinReminderNotifier {
    /**
     * Used as both the channel's user-visible name and its description.
     */
    private static final String TAG = "PinReminder";

    /**
     * Build and post the pinned reminder notification, or cancel it when disabled.
     */
    public static void showPinReminder(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (!AppPrefs.isResidentBarEnabled()) {
            // Cancelling the same id 102 that notify() uses removes a bar posted earlier, so
            // turning the preference off also clears what is on screen.
            notificationManager.cancel(102);
            return;
        }
        // NotificationChannel exists only from API 26. On older releases the builder's channel id
        // is ignored, and the priority and sound settings below take effect instead.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("diary_pin_reminder_2", TAG, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(TAG);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        Intent contentIntent = buildPinIntent("mydiaryoffpage://home");
        // Each PendingIntent gets its own request code (21007 to 21010). Intents that differ only
        // in extras compare as equal, so a shared code would make the four shortcuts resolve to
        // one PendingIntent and open the same URL.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 21007, contentIntent, AlarmDiaryMDReceiver.FLAG_IMMUTABLE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_bar);
        Intent editIntent = buildPinIntent("mydiaryoffpage://home/editor");
        // The "button" extra names the shortcut that was tapped. The content intent sets none, so
        // taps on the bar body carry only the URL.
        editIntent.putExtra("button", "pin_reminder_edit");
        PendingIntent editPendingIntent = PendingIntent.getActivity(context, 21008, editIntent, AlarmDiaryMDReceiver.FLAG_IMMUTABLE);
        Intent recordIntent = buildPinIntent("mydiaryoffpage://home/editor/record");
        recordIntent.putExtra("button", "pin_reminder_record");
        PendingIntent recordPendingIntent = PendingIntent.getActivity(context, 21009, recordIntent, AlarmDiaryMDReceiver.FLAG_IMMUTABLE);
        Intent settingIntent = buildPinIntent("mydiaryoffpage://home/prsetting");
        settingIntent.putExtra("button", "pin_reminder_setting");
        PendingIntent settingPendingIntent = PendingIntent.getActivity(context, 21010, settingIntent, AlarmDiaryMDReceiver.FLAG_IMMUTABLE);
        // The view ids must exist in R.layout.notification_bar, or the click handlers silently
        // attach to nothing.
        remoteViews.setOnClickPendingIntent(R.id.btn_edit, editPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_record, recordPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_setting, settingPendingIntent);
        // Ongoing with auto-cancel off keeps the bar pinned after a tap. The same RemoteViews
        // serves both the collapsed and expanded layouts. Priority 2 is PRIORITY_MAX, used below
        // API 26.
        Notification notification = new NotificationCompat.Builder(context, "diary_pin_reminder_2")
                .setSmallIcon(R.drawable.ic_app_notifi)
                .setOngoing(true)
                .setContentIntent(contentPendingIntent)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setPriority(2)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setShowWhen(true)
                .setAutoCancel(false)
                .build();
        notificationManager.notify(102, notification);
    }

    /**
     * Builds an explicit intent from the application instance rather than a caller's context, so
     * it works from any caller. The extras mark the type as "pinreminder" and carry the target
     * URL.
     */
    public static Intent buildPinIntent(String url) {
        Intent intent = new Intent(MvpMDApp.getInstance(), NotiReceiverMDActivity.class);
        intent.putExtra("noti_type", "pinreminder");
        intent.putExtra("noti_url", url);
        return intent;
    }
}
