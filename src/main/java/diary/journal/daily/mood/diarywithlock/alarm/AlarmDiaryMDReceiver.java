/*
 * Posts the app's two alarm-driven notifications and then re-arms the alarms. AlarmMDManager
 * schedules broadcasts that carry an "id" extra. onReceive sends id 10205 to the achievement
 * notification and id 1001 to the daily reminder, then hands control back to
 * AlarmMDManager.restoreAlarms so the next firing is scheduled. The reminder path reads the last
 * save time and reminder settings from AppPrefs, picks rotating title and text through
 * buildReminderTexts (which advances counters kept in AppPrefs), and builds its tap targets with
 * createDiaryIntent. Both notifications open NotiReceiverMDActivity with a "noti_url" extra naming
 * the page to show.
 */
package diary.journal.daily.mood.diarywithlock.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.NotiReceiverMDActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import app.achievement.AchievementEntry;
import app.achievement.AchievementManager;

import app.util.UiUtils;
import app.util.AppPrefs;

public class AlarmDiaryMDReceiver extends BroadcastReceiver {

    // PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
    public static final int FLAG_IMMUTABLE = 201326592;

    @Override
    public void onReceive(Context context, Intent intent) {
        // AlarmMDManager puts the "id" extra on the alarm intent when it schedules, and the value
        // equals that alarm's PendingIntent request code.
        int intExtra = intent.getIntExtra("id", -1);
        AlarmMDManager alarmManager = AlarmMDManager.getInstance();
        // Only ids 10205 and 1001 are handled; a missing extra (-1) or any other id returns
        // without re-arming. A reminder that is skipped (diary already written today) is still
        // re-armed for the next day.
        if (intExtra == 10205) {
            showAchievementNotification(context);
        } else if (intExtra != 1001) {
            return;
        } else {
            showReminderNotification(context);
        }
        // Alarms set with setAlarmClock fire once, so this call cancels and arms them again for
        // their next time, or only cancels them when reminders are off in AppPrefs.
        alarmManager.restoreAlarms(context);
    }

    /**
     * Shows the sticker-achievement nudge only while the "active_unlock_sticker" achievement
     * exists and is not yet complete; otherwise it does nothing. It runs for alarm id 10205.
     */
    public static void showAchievementNotification(Context context) {
        AchievementManager acm = AchievementManager.getInstance();
        AchievementEntry entry = acm.findAchievement("active_unlock_sticker", true);
        Objects.toString(entry != null ? Boolean.valueOf(entry.isComplete()) : "null");
        if (entry != null && !entry.isComplete()) {
            String title = UiUtils.getStringOrEmpty(context, R.string.ai);
            String text = UiUtils.getStringOrEmpty(context, R.string.al);
            // The steps left to completion choose the text. For example, target 7 and step 5 give
            // 2, which swaps in R.string.an; 1 gives R.string.am; any other count keeps
            // R.string.al.
            int remain = entry.getTarget() - entry.getStep();
            if (remain == 1) {
                text = UiUtils.getStringOrEmpty(context, R.string.am);
            } else if (remain == 2) {
                text = UiUtils.getStringOrEmpty(context, R.string.an);
            }
            if (UiUtils.isNullOrBlank(title)) {
                title = "";
            }

            String chanelName = "diary_achievement";
            int messageId = 6;
            // Channels exist only from API 26. Creating a channel id that already exists does not
            // reset its importance or other user-set behavior, so running this before every
            // notification is repeatable.
            if (Build.VERSION.SDK_INT >= 26) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel chanel = new NotificationChannel(chanelName, "Achievement", importance);
                chanel.setDescription("Achievement");
                chanel.enableVibration(true);
                chanel.enableLights(true);
                chanel.setShowBadge(true);
                if (Build.VERSION.SDK_INT >= 29) {
                    chanel.setAllowBubbles(true);
                }
                chanel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(chanel);
                }
            }

            NotificationManager myNotificationManager = (NotificationManager) context.getSystemService("notification");
            Intent notificationIntent = new Intent(MvpMDApp.getInstance(), NotiReceiverMDActivity.class);
            notificationIntent.putExtra("noti_type", "diaryhabit");
            notificationIntent.putExtra("noti_url", "mydiaryoffpage://home");
            // Request code 21005 differs from the reminder's 21001 to 21003, so this PendingIntent
            // is not merged with theirs even though all of them target the same activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 21005, notificationIntent, FLAG_IMMUTABLE);
            boolean highPriority = true;
            boolean vibrate = true;
            boolean clearable = true;
            // Priority 2 is the NotificationCompat maximum and governs heads-up display below API
            // 26. The same PendingIntent serves as both the tap action and the full-screen intent,
            // and auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chanelName).setSmallIcon(R.drawable.ic_app_notifi).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).setPriority(2).setVibrate(new long[] { 0L, 100L, 100L, 100L }).setShowWhen(vibrate).setFullScreenIntent(pendingIntent, highPriority).setAutoCancel(clearable);
            Notification notification = builder.build();
            // Id 6 differs from the reminder's 41, so one notification never replaces the other.
            myNotificationManager.notify(messageId, notification);
            MvpMDApp.getInstance().setBackgroundTime(System.currentTimeMillis());
        }
    }

    /**
     * Posts the daily writing reminder and returns true, or returns false without posting when a
     * diary was saved earlier on the same calendar day. Title and text start as R.string.ai and
     * are replaced by a user phrase from AppPrefs or by the rotating texts.
     */
    public static boolean showReminderNotification(Context context) {
        boolean notified = false;
        String title;
        String text;
        String diaryUrl = "mydiaryoffpage://home";

        // skip when the last diary was written on the same day
        long dtLastDiary = AppPrefs.getLastSaveTime();
        long dtNow = System.currentTimeMillis();
        // Both tests are needed: less than 24 hours apart and the same day of month. For example,
        // a save at 23:00 on the 5th with now at 08:00 on the 6th is 9 hours apart, but day 5 is
        // not day 6, so the reminder still goes out. The 24-hour window stops a save made exactly
        // a month earlier from counting as today.
        if (dtNow - dtLastDiary < 86400000L) {
            Calendar calReminder = Calendar.getInstance();
            calReminder.setTime(new Date(dtNow));
            int dayNow = calReminder.get(Calendar.DAY_OF_MONTH);
            calReminder.setTime(new Date(dtLastDiary));
            int dayLastDiary = calReminder.get(Calendar.DAY_OF_MONTH);
            if (dayNow == dayLastDiary) {
                return false;
            }
        }

        String phrase = AppPrefs.getReminderPhrase();

        String chanelName = "diary_reminder_off_channel";
        int smallIconRes = R.drawable.ic_app_notifi;
        int messageId = 41;

        title = UiUtils.getStringOrEmpty(context, R.string.ai);
        text = UiUtils.getStringOrEmpty(context, R.string.ai);

        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(new Date());

        // Field 7 is DAY_OF_WEEK, Sunday = 1 to Saturday = 7. Subtracting one and mapping 0 to 7
        // gives Monday = 1 through Sunday = 7, the numbering buildReminderTexts branches on.
        int remindDay = rightNow.get(7) - 1;
        if (remindDay == 0) {
            remindDay = 7;
        }
        // Field 11 is HOUR_OF_DAY (0 to 23). It chooses the morning, afternoon or weekday text
        // set.
        int hourNow = rightNow.get(11);

        StringBuilder sbRemindIndex = new StringBuilder();
        String phraseText;
        // A non-empty user phrase becomes the title and skips buildReminderTexts. No rotation
        // counter advances, sbRemindIndex stays empty, and the text keeps its default.
        if (!TextUtils.isEmpty(phrase)) {
            // keep user title
            phraseText = null;
        } else {
            String[] phrases = buildReminderTexts(context, remindDay, hourNow, sbRemindIndex);
            if (phrases.length == 2) {
                phrase = phrases[0];
                phraseText = phrases[1];
            } else {
                phrase = null;
                phraseText = null;
            }
        }

        // A null entry from buildReminderTexts leaves the default string in place.
        if (!UiUtils.isNullOrBlank(phrase)) {
            title = phrase;
        }
        if (!UiUtils.isNullOrBlank(phraseText)) {
            text = phraseText;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            String name = "reminder_channel";
            String description = "Reminder";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(chanelName, name, importance);
            mChannel.setDescription(description);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            if (Build.VERSION.SDK_INT >= 29) {
                mChannel.setAllowBubbles(true);
            }
            mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // Tapping the notification body opens the home page; the heads-up view below adds two
        // buttons with their own intents.
        Intent notificationIntent = createDiaryIntent(sbRemindIndex, diaryUrl);
        // The three intents share a component and differ only in extras, which PendingIntent
        // matching ignores. With FLAG_UPDATE_CURRENT, a shared request code would collapse them
        // into one, so the distinct codes 21001, 21002 and 21003 keep them apart.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 21001, notificationIntent, FLAG_IMMUTABLE);

        // The custom layout repeats the chosen title and text next to the go and cancel buttons.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.alarm_receiver);
        contentView.setTextViewText(R.id.om, title);
        contentView.setTextViewText(R.id.oi, text);
        // The "go" button opens the editor page and tags the intent with "diary_reminder_go" for
        // the receiving activity.
        notificationIntent = createDiaryIntent(sbRemindIndex, "mydiaryoffpage://home/editor");
        notificationIntent.putExtra("button", "diary_reminder_go");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 21002, notificationIntent, FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(R.id.oj, pendingIntent);

        // The cancel button carries no URL, only the "diary_reminder_cancel" button extra and the
        // event key.
        notificationIntent = createDiaryIntent(sbRemindIndex, null);
        notificationIntent.putExtra("button", "diary_reminder_cancel");
        pendingIntent = PendingIntent.getActivity(context, 21003, notificationIntent, FLAG_IMMUTABLE);
        contentView.setOnClickPendingIntent(R.id.og, pendingIntent);

        boolean highPriority = true;
        boolean vibrate = true;
        boolean clearable = true;
        int priority = 2;
        NotificationManager myNotificationManager = (NotificationManager) context.getSystemService("notification");
        // The custom layout is used only when the notification pops up as heads-up; the plain
        // title and text serve elsewhere.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chanelName).setSmallIcon(smallIconRes).setContentTitle(title).setContentIntent(contentIntent).setPriority(priority).setContentText(text).setVibrate(new long[] { 0L, 100L, 100L, 100L }).setShowWhen(vibrate).setFullScreenIntent(contentIntent, highPriority).setCustomHeadsUpContentView(contentView).setAutoCancel(clearable);

        Notification notification = builder.build();
        myNotificationManager.notify(messageId, notification);

        // Saves this reminder's time to AppPrefs. The background time uses dtNow, which was
        // captured before the notification was built.
        AppPrefs.setLastReminderTime(System.currentTimeMillis());
        MvpMDApp.getInstance().setBackgroundTime(dtNow);
        notified = true;
        return notified;
    }

    /**
     * Picks a title and text from the hour and weekday, advances the rotation counter stored in
     * AppPrefs for that slot, and appends an event key such as "mo_2", "af_0" or "6_1" to
     * sbRemindIndex. The returned array always has two entries, and either may be null when no
     * branch sets it.
     */
    public static String[] buildReminderTexts(Context context, int remindDay, int hourNow, StringBuilder sbRemindIndex) {
        String title = null, text = null;

        int maxIndex;
        // Hour 12 matches this first test, so the afternoon set only sees hours 13 to 19. Hours 20
        // to 23 and 0 to 6 fall through to the weekday set.
        if (hourNow >= 7 && hourNow <= 12) {
            // at 7:00 am to 13:00 pm
            maxIndex = 4;
            int remindIndex = AppPrefs.getRemindIndexMorning();
            // Each call adds one modulo 4 and saves the result, so successive morning reminders
            // cycle 1, 2, 3, 0; a stored 3 becomes 0 and selects the first pair.
            remindIndex = (remindIndex + 1) % maxIndex;
            AppPrefs.setRemindIndexMorning(remindIndex);
            sbRemindIndex.append("mo_");
            sbRemindIndex.append(remindIndex);
            if (remindIndex == 0) {
                title = UiUtils.getStringOrEmpty(context, R.string.ai);
                text = UiUtils.getStringOrEmpty(context, R.string.ai);
            } else if (remindIndex == 1) {
                title = UiUtils.getStringOrEmpty(context, R.string.or);
                text = UiUtils.getStringOrEmpty(context, R.string.ai);
            } else if (remindIndex == 2) {
                title = UiUtils.getStringOrEmpty(context, R.string.ot);
                text = UiUtils.getStringOrEmpty(context, R.string.ai);
            } else if (remindIndex == 3) {
                title = UiUtils.getStringOrEmpty(context, R.string.ov);
                text = UiUtils.getStringOrEmpty(context, R.string.ai);
            }
        } else if (hourNow >= 12 && hourNow <= 19) {
            // at 13:00 pm to 20:00 pm
            maxIndex = 4;
            int remindIndex = AppPrefs.getRemindIndexAfternoon();
            remindIndex = (remindIndex + 1) % maxIndex;
            AppPrefs.setRemindIndexAfternoon(remindIndex);
            sbRemindIndex.append("af_");
            sbRemindIndex.append(remindIndex);
            if (remindIndex == 0) {
                title = UiUtils.getStringOrEmpty(context, R.string.og);
                text = UiUtils.getStringOrEmpty(context, R.string.ai);
            } else if (remindIndex == 1) {
                title = UiUtils.getStringOrEmpty(context, R.string.ai);
                text = UiUtils.getStringOrEmpty(context, R.string.oj);
            } else if (remindIndex == 2) {
                title = UiUtils.getStringOrEmpty(context, R.string.ok);
                text = UiUtils.getStringOrEmpty(context, R.string.ai);
            } else if (remindIndex == 3) {
                title = UiUtils.getStringOrEmpty(context, R.string.ai);
                text = UiUtils.getStringOrEmpty(context, R.string.ai);
            }
        } else {
            // other hours: texts depend on the day of the week
            maxIndex = 2;
            // The weekly index is stored per weekday. Days 2 and 4 alternate modulo 2 and day 6
            // cycles modulo 3. Days 3, 5 and 7 write back the stored index unchanged, and day 7
            // matches no branch, so both of its texts stay null.
            int remindIndex = AppPrefs.getRemindIndexWeek(remindDay);
            if (remindDay == 1) {

                title = UiUtils.getStringOrEmpty(context, R.string.ai);
            } else if (remindDay == 2) {
                remindIndex = (remindIndex + 1) % maxIndex;
                if (remindIndex == 0) {
                    title = UiUtils.getStringOrEmpty(context, R.string.ai);
                } else if (remindIndex == 1) {
                    title = UiUtils.getStringOrEmpty(context, R.string.o4);
                    text = UiUtils.getStringOrEmpty(context, R.string.ai);
                }
            } else if (remindDay == 3) {
                title = UiUtils.getStringOrEmpty(context, R.string.o6);
            } else if (remindDay == 4) {
                remindIndex = (remindIndex + 1) % maxIndex;
                if (remindIndex == 0) {
                    title = UiUtils.getStringOrEmpty(context, R.string.ai);
                } else if (remindIndex == 1) {
                    title = UiUtils.getStringOrEmpty(context, R.string.o4);
                    text = UiUtils.getStringOrEmpty(context, R.string.ai);
                }
            } else if (remindDay == 5) {
                title = UiUtils.getStringOrEmpty(context, R.string.ai);
            } else if (remindDay == 6) {
                maxIndex = 3;
                // Example: a stored 2 becomes (2 + 1) % 3 = 0, which selects R.string.oa.
                remindIndex = (remindIndex + 1) % maxIndex;
                title = UiUtils.getStringOrEmpty(context, R.string.oa);
                if (remindIndex == 0) {
                    title = UiUtils.getStringOrEmpty(context, R.string.oa);
                } else if (remindIndex == 1) {
                    title = UiUtils.getStringOrEmpty(context, R.string.ob);
                    text = UiUtils.getStringOrEmpty(context, R.string.ai);
                } else if (remindIndex == 2) {
                    title = UiUtils.getStringOrEmpty(context, R.string.od);
                    text = UiUtils.getStringOrEmpty(context, R.string.ai);
                }
            } else if (remindDay == 0) {
                title = UiUtils.getStringOrEmpty(context, R.string.ai);
            }
            // The key is the day, an underscore and the index, for example "4_1" after a Thursday
            // rotation to 1.
            if (remindDay != 1) {
                sbRemindIndex.append(remindDay);
                sbRemindIndex.append("_");
                sbRemindIndex.append(remindIndex);
                AppPrefs.setRemindIndexWeek(remindDay, remindIndex);
            } else {
                // Day 1 does not rotate, so its stored weekly index stays 0.
                sbRemindIndex.append(remindDay);
                sbRemindIndex.append("_");
                sbRemindIndex.append(0);
                AppPrefs.setRemindIndexWeek(remindDay, 0);
            }
        }

        return new String[] { title, text };
    }

    /**
     * Builds the activity intent shared by every reminder tap target: type "writediaryreminder",
     * the given URL (null for the cancel button), and the rotation key as "noti_event_key" when a
     * builder is passed.
     */
    public static Intent createDiaryIntent(StringBuilder sbRemindIndex, String diaryUrl) {
        Intent notificationIntent = new Intent(MvpMDApp.getInstance(), NotiReceiverMDActivity.class);
        notificationIntent.putExtra("noti_type", "writediaryreminder");
        notificationIntent.putExtra("noti_url", diaryUrl);
        if (sbRemindIndex != null) {
            notificationIntent.putExtra("noti_event_key", sbRemindIndex.toString());
        }
        return notificationIntent;
    }
}
