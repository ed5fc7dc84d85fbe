/*
 * Schedules, cancels and restores the two daily alarms that fire AlarmDiaryMDReceiver: the writing
 * reminder at the user's chosen time (request code 1001) and the sticker-achievement nudge at
 * 19:30 (request code 10205). Each alarm is a one-shot setAlarmClock whose broadcast carries its
 * request code as the "id" extra. The receiver shows the notification and calls restoreAlarms,
 * which cancels both alarms and schedules them again, or only cancels them when reminders are
 * disabled in AppPrefs.
 */
package diary.journal.daily.mood.diarywithlock.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.backup.HourJobMDService;

import java.util.Calendar;

import app.achievement.AchievementEntry;
import app.achievement.AchievementManager;

import app.util.UiUtils;
import app.util.AppPrefs;

public class AlarmMDManager {

    public static AlarmMDManager INSTANCE;
    // PendingIntent.FLAG_IMMUTABLE
    public static final int CANCEL_FLAGS = 67108864;
    public Context context;

    public AlarmMDManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Lazily creates the shared instance with double-checked locking and binds it to the
     * application object rather than to a caller's context.
     */
    public static AlarmMDManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AlarmMDManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AlarmMDManager(MvpMDApp.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    public void cancelAlarms() {
        cancelReminderAlarm();
        cancelAchievementAlarm();
    }

    public void cancelReminderAlarm() {
        int requestID = 1001; // matches the id handled in AlarmDiaryMDReceiver
        Intent alarmIntent = new Intent(context, AlarmDiaryMDReceiver.class);
        // Cancelling needs an equal PendingIntent, meaning the same component and request code.
        // The "id" extra can be left off because extras are ignored when matching.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestID, alarmIntent, CANCEL_FLAGS);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }

    public void cancelAchievementAlarm() {
        int requestID = 10205; // matches the id handled in AlarmDiaryMDReceiver
        Intent alarmIntent = new Intent(context, AlarmDiaryMDReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestID, alarmIntent, CANCEL_FLAGS);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }

    public void scheduleAchievementAlarm() {
        AchievementManager acm = AchievementManager.getInstance();
        AchievementEntry entry = acm.findAchievement("active_unlock_sticker", true);
        // No alarm is set once the achievement is complete or missing. Because rescheduleAll
        // cancels first, completing the achievement also stops further nudges.
        if (entry == null || entry.isComplete()) {
            return;
        }

        int requestID = 10205;
        Intent alarmIntent = new Intent(context, AlarmDiaryMDReceiver.class);
        alarmIntent.putExtra("id", requestID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestID, alarmIntent, AlarmDiaryMDReceiver.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        long time = calendar.getTimeInMillis();
        // Example: at 20:00, 19:30 today has passed, so one day is added and the alarm fires at
        // 19:30 tomorrow; at 18:00 it fires today.
        if (time <= System.currentTimeMillis()) {
            time += AlarmManager.INTERVAL_DAY;
        }
        AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(time, pendingIntent);
        alarm.setAlarmClock(clockInfo, pendingIntent);
    }

    /**
     * Cancelling first ensures an alarm whose condition no longer holds, such as a completed
     * achievement, does not stay armed.
     */
    public void rescheduleAll() {
        cancelAlarms();
        scheduleAchievementAlarm();
        scheduleReminderAlarm();
    }

    /**
     * Keeps any context already held and adopts the caller's only when none is set. Exceptions
     * from the hourly job check are swallowed, so they cannot stop the alarms from being re-armed.
     */
    public void restoreAlarms(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        try {
            HourJobMDService.checkAndRun(context);
        } catch (Exception e) {
            // ignored
        }

        try {
            if (AppPrefs.isReminderEnabled()) {
                rescheduleAll();
            } else {
                cancelAlarms();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleReminderAlarm() {
        int requestID = 1001; // matches the id handled in AlarmDiaryMDReceiver
        int minute = 30, hour = 19; // default fallback to 19:30
        try {
            String minuteTemp = AppPrefs.getReminderMinute();
            String hourTemp = AppPrefs.getReminderHour();
            // Both stored values must be present for the user's time to apply; otherwise 19:30 is
            // used. If the minute parses but the hour does not, the parsed minute is kept with
            // hour 19.
            if (!UiUtils.isNullOrBlank(minuteTemp) && !UiUtils.isNullOrBlank(hourTemp)) {
                minute = Integer.parseInt(minuteTemp);
                hour = Integer.parseInt(hourTemp);
            }
        } catch (Exception e) { }

        StringBuilder sB = new StringBuilder();
        sB.append("hour = ");
        sB.append(hour);
        sB.append(" minute = ");
        sB.append(minute);
        Intent alarmIntent = new Intent(context, AlarmDiaryMDReceiver.class);
        alarmIntent.putExtra("id", requestID);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestID, alarmIntent, AlarmDiaryMDReceiver.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        long scheduleTime = calendar.getTimeInMillis();
        // Same rule as the achievement alarm: a time already passed today moves to the same time
        // tomorrow.
        if (scheduleTime <= System.currentTimeMillis()) {
            scheduleTime += AlarmManager.INTERVAL_DAY;
        }

        calendar.get(Calendar.DAY_OF_WEEK);
        calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.MINUTE);

        AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(scheduleTime, pendingIntent);
        alarm.setAlarmClock(clockInfo, pendingIntent);
    }
}
