/*
 * Runs a foreground service that keeps the app's reminders going on devices at API level 24 or
 * below, since startDaemon returns at once on newer ones. On creation it posts a notification,
 * restores alarms, refreshes resources and starts the sticker service. Each start command sets the
 * shared isServiceRunning flag from a restart flag. That flag comes from the intent extra or, when
 * the system recreates the service with a null intent, from whether the app has no open
 * activities. If the flag is false the service stops itself, and if it is true onDestroy starts it
 * again.
 */
package diary.journal.daily.mood.diarywithlock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import services.StickerService;

import app.util.UiUtils;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.SplashMDActivity;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmDiaryMDReceiver;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmMDManager;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

public class DaemonMDService extends Service {

    /**
     * Used as both the id and the visible name of the notification channel.
     */
    public static String CHANNEL_ID = "daemon";
    /**
     * Static, so every caller of startDaemon sees it; onStartCommand sets it to the latest restart
     * flag.
     */
    public static boolean isServiceRunning = false;
    /**
     * Per instance: the restart flag from the last start command, read by onDestroy.
     */
    public boolean isRestart = false;

    /**
     * Wraps any failure to start or stop in an empty catch, so callers never see it.
     */
    public static void startDaemon(Context ctx, boolean isRestart) {
        try {
            if (Build.VERSION.SDK_INT > 24) {
                return;
            }
            Intent intent = new Intent(ctx, DaemonMDService.class);
            intent.putExtra("service_restart", isRestart);
            // A start with a false flag still goes through onStartCommand, which then calls
            // stopSelf; for example isRestart false with isServiceRunning true starts the service
            // only so it can stop itself.
            if (isRestart || isServiceRunning) {
                ctx.startService(intent);
            } else {
                ctx.stopService(intent);
            }
        } catch (Exception e) {
        }
    }

    public Handler handler = new Handler();
    public Runnable aliveTask = new DaemonAliveTask();

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("DaemonService", "DaemonService---->onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("DaemonService", "DaemonService---->onCreate");
        // The id 1200 must match the one cancelled in onDestroy.
        startForeground(1200, buildNotification(this));
        AlarmMDManager.getInstance().restoreAlarms(this);
        ResourceMDManager.getInstance().updateResource();
        startService(new Intent(this, StickerService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1200);
        // Restarts only when the last start command asked for it, and passes true so the new
        // instance keeps restarting.
        if (isRestart) {
            startDaemon(this, true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                isRestart = intent.getBooleanExtra("service_restart", false);
            } catch (Exception e) {
            }
        } else {
            // A null intent comes when the system recreates a sticky service; in that case it
            // restarts only when no activity is open.
            isRestart = !MvpMDApp.getInstance().hasOpenActivities();
        }
        Log.e("DaemonService", "DaemonService---->onStartCommand " + isRestart);
        if (!isRestart) {
            stopSelf();
        }
        // The static flag follows this instance's decision, so a later startDaemon(ctx, false)
        // starts rather than stops only while the service is meant to stay up.
        isServiceRunning = isRestart;
        // START_STICKY lets the system recreate the service after it is killed, which leads to the
        // null-intent branch above.
        return isServiceRunning ? START_STICKY : START_NOT_STICKY;
    }

    /**
     * On Android O and later, a notification needs a channel. Creating a channel whose id already
     * exists does not add a second one, so calling this repeatedly is harmless.
     */
    public static Notification buildNotification(Context context) {
        // If this is Android O, we have to create a custom notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                            NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Reminder");
            channel.enableVibration(false);
            channel.enableLights(false);
            NotificationManager manager =
                    context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // Tapping the notification opens SplashMDActivity; request code 12121 keeps this pending
        // intent apart from others for the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                12121,
                new Intent(MvpMDApp.getInstance(), SplashMDActivity.class), AlarmDiaryMDReceiver.FLAG_IMMUTABLE);
        // The title falls back to the given English text when the string resource cannot be read.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_notifi)
                .setContentTitle(UiUtils.getStringOrDefault(context, R.string.ai, "How was your day today?"))
                .setContentIntent(contentIntent)
                .build();
    }

    /**
     * Each run logs and posts itself again after 60000 ms, so once posted it repeats every minute
     * until removed from the handler.
     */
    public class DaemonAliveTask implements Runnable {
        @Override
        public void run() {
            Log.e("DaemonService", "DAEMON alive");
            // reschedule
            handler.postDelayed(aliveTask, 60000l);
        }
    }
}
