/*
 * Receives alarm broadcasts and turns them into reminder work. A boot broadcast queues a
 * reschedule of the alarms, and the notification's cancel action removes the reminder
 * notification. Any other intent is read for an alarm, carried either as a parcelled object or as
 * a long id. A one-shot alarm queues AlarmsWorker, is cancelled and is saved as not started. A
 * recurring alarm queues the worker only when today's weekday is enabled, and is then scheduled
 * again. showReminderNotification builds a notification whose cancel button sends the
 * "diary_reminder_cancel" action back to this receiver, and notification id 41 ties the two
 * together.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder.broadcastreciever;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmDiaryMDReceiver;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.data.AlarmRepository;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.service.AlarmsWorker;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.service.RescheduleAlarmsWorker;
import diary.journal.daily.mood.diarywithlock.backup.HourJobMDService;

import java.util.Calendar;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Holds the alarm read from the current intent and is reset to null once that alarm has been
     * handled.
     */
    Alarm pendingAlarm;

    /**
     * Maps today's weekday, taken from a default-timezone Calendar, to the alarm's matching day
     * flag; for example, on a Wednesday it returns isWednesday(). The final false is reached only
     * if DAY_OF_WEEK falls outside Calendar's seven weekday constants.
     */
    public static boolean isAlarmDueToday(Alarm isAlarmReminderOn) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return isAlarmReminderOn.isSunday();
            case Calendar.MONDAY:
                return isAlarmReminderOn.isMonday();
            case Calendar.TUESDAY:
                return isAlarmReminderOn.isTuesday();
            case Calendar.WEDNESDAY:
                return isAlarmReminderOn.isWednesday();
            case Calendar.THURSDAY:
                return isAlarmReminderOn.isThursday();
            case Calendar.FRIDAY:
                return isAlarmReminderOn.isFriday();
            case Calendar.SATURDAY:
                return isAlarmReminderOn.isSaturday();
        }
        return false;
    }

    /**
     * Called from onReceive for recurring alarms to schedule the alarm again through
     * Alarm.schedule.
     */
    public static void scheduleAlarm(Context context, Alarm isAlarmReminderOn) {
        isAlarmReminderOn.schedule(context, false);
    }

    /**
     * Posts the reminder notification with id 41, which the cancel action in onReceive removes.
     * Tapping the body opens the home deep link, the oj button opens the editor deep link, and the
     * og button broadcasts the cancel action to this receiver.
     */
    public static void showReminderNotification(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        String sb = context.getString(R.string.reminder_text);
        Intent createDiaryIntent = AlarmDiaryMDReceiver.createDiaryIntent(null, "mydiaryoffpage://home");
        int FLAG_IMMUTABLE = AlarmDiaryMDReceiver.FLAG_IMMUTABLE;
        // Request codes 21001, 21002 and 21003 are distinct, so the three PendingIntents stay
        // separate and do not replace each other.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 21001, createDiaryIntent, FLAG_IMMUTABLE);
        String CHANNEL_ID = "diary_reminder_off_channel";
        int notificationId = 41;
        CharSequence CHANNEL_NAME = "reminder_channel";

        // Notification channels exist only from API 26. The existence check creates the channel
        // once, and later calls reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Reminder");
                notificationChannel.enableVibration(true);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.setAllowBubbles(true);
                }
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);

                }
            }
        }
        RemoteViews contentview = new RemoteViews(context.getPackageName(), R.layout.alarm_receiver);
        contentview.setTextViewText(R.id.om, sb);
        contentview.setImageViewResource(R.id.ok, R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            contentview.setViewLayoutMargin(R.id.btn, 4, 0.0f,
                    1);
            contentview.setViewLayoutMargin(R.id.content, 4, 0.0f,
                    1);
        }
        contentview.setViewVisibility(R.id.oi, View.GONE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.appicon_notifi).setContentTitle(sb).setContentIntent(pendingIntent);
        Intent createDiaryIntent2 = AlarmDiaryMDReceiver.createDiaryIntent(null, "mydiaryoffpage://home/editor");
        // The button extra lets this launch be told apart from a tap on the notification body,
        // which sends the home link without it.
        createDiaryIntent2.putExtra("button", "diary_reminder_go");
        PendingIntent activity = PendingIntent.getActivity(context, 21002, createDiaryIntent2, FLAG_IMMUTABLE);
        contentview.setOnClickPendingIntent(R.id.oj, activity);
        AlarmDiaryMDReceiver.createDiaryIntent(null, null);
        Intent cancelIntent = new Intent(context, AlarmBroadcastReceiver.class);
        cancelIntent.setAction("diary_reminder_cancel");
        contentview.setOnClickPendingIntent(R.id.og, PendingIntent.getBroadcast(context, 21003, cancelIntent, FLAG_IMMUTABLE));
        // The same custom layout serves as both the expanded view and the heads-up view. The
        // pattern {0, 100, 100, 100} waits 0 ms, vibrates 100 ms, pauses 100 ms and vibrates 100
        // ms. Auto-cancel dismisses the notification when it is tapped.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH).setCustomBigContentView(contentview).setVibrate(new long[]{0, 100, 100, 100}).setShowWhen(true).setCustomHeadsUpContentView(contentview).setAutoCancel(true);
        HourJobMDService.isHuawei();
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    /**
     * Queues a one-time AlarmsWorker. Input data carries KEY_ALARM_ID only when a real id (not -1)
     * comes without an Alarm object: (null, 7) sends id 7, while (alarm, -1) sends no input. A
     * passed Alarm is cancelled after its work is queued.
     */
    public static void enqueueAlarmsWorker(Context context, Alarm isAlarmReminderOn, long reminderMDId) {
        MvpMDApp myApplication = MvpMDApp.getInstance();
        // Falls back to the given context when MvpMDApp.getInstance() returns null.
        Context appContext = (myApplication != null ? myApplication : context);
        WorkManager workManager = WorkManager.getInstance(appContext);
        OneTimeWorkRequest workRequest;
        if (reminderMDId != -1 && isAlarmReminderOn == null) {
            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putLong("KEY_ALARM_ID", reminderMDId);
            workRequest = new OneTimeWorkRequest.Builder(AlarmsWorker.class).setInputData(dataBuilder.build()).build();
        } else {
            workRequest = new OneTimeWorkRequest.Builder(AlarmsWorker.class).build();
        }
        workManager.enqueue(workRequest);
        if (isAlarmReminderOn != null) {
            isAlarmReminderOn.cancelAlarm(appContext, false);
        }
    }

    /**
     * Queues RescheduleAlarmsWorker with the flag stored as KEY_CANCEL_ALARMS. onReceive passes
     * false after boot and true when reading the alarm from an intent fails.
     */
    public static void rescheduleAlarms(Context context, boolean isAlarmReminderOn) {
        MvpMDApp myApplication = MvpMDApp.getInstance();
        Context appContext = (myApplication != null ? myApplication : context);

        WorkManager workManager = WorkManager.getInstance(appContext);
        (workManager)
               .enqueue(new OneTimeWorkRequest.Builder(RescheduleAlarmsWorker.class)
                       .setInputData(new Data.Builder()
                               .putBoolean("KEY_CANCEL_ALARMS", isAlarmReminderOn)
                               .build()
                       ).build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Boot completed
            rescheduleAlarms(context, false);
        } else if ("diary_reminder_cancel".equals(action)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // 41 matches the notification id used by showReminderNotification.
                notificationManager.cancel(41);
            }
        } else {
            Bundle alarmObject = intent.getBundleExtra("BundleAlarmObject");
            if (alarmObject != null) {
                // If unparcelling throws, the rest of the intent is ignored and a reschedule with
                // cancelling on is queued instead.
                try {
                    pendingAlarm = alarmObject.getParcelable("AlarmObject");
                } catch (Exception e) {
                    rescheduleAlarms(context, true);
                    return;
                }
            }
            if (pendingAlarm != null) {
                // A one-shot alarm queues the worker and is cancelled. It is then saved with
                // started cleared, on the repository's background thread.
                if (!pendingAlarm.isRecurring()) {
                    enqueueAlarmsWorker(context, pendingAlarm, -1);
                    pendingAlarm.setStarted(false);
                    AlarmRepository.getInstance().updateAlarmAsync(pendingAlarm);
                } else {
                    // A recurring alarm produces work only on its enabled weekdays, but it is
                    // scheduled again whether or not today is enabled.
                    if (isAlarmDueToday(pendingAlarm)) {
                        enqueueAlarmsWorker(context, pendingAlarm, -1L);
                    }
                    scheduleAlarm(context, pendingAlarm);
                }
                pendingAlarm = null;
            } else if (intent.hasExtra("AlarmObject")) {
                try {
                    long id = intent.getLongExtra("AlarmObject", -1);

                    if (id != -1) {
                        enqueueAlarmsWorker(context, null, id);
                    }
                } catch (Exception e) {
                    rescheduleAlarms(context, true);
                }
            }
        }
    }
}
