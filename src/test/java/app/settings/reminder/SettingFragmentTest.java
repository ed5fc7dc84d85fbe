/*
 * Robolectric tests that drive the settings screens by clicking preferences, dialog buttons,
 * notification views and list rows, then check AppPrefs, preference summaries, started intents,
 * scheduled alarms and posted notifications. The shared helpers each do one step. idle advances
 * the main looper, openSettings builds the settings activity and fragment finds the preference
 * fragment in setting_container. choose clicks a preference, picks a radio button in the newest
 * dialog and presses a dialog button. When an activity starts another, the intent is taken from
 * its shadow and used to build the next activity by hand. The @Before method clears
 * AlarmMDManager.INSTANCE because each test gets a new application.
 */
package app.settings.reminder;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import java.io.File;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.NotiReceiverMDActivity;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmDiaryMDReceiver;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmMDManager;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.ReminderMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.main.SettingMainMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.notice.SettingNoticeMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.notice.SettingPinReminderMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.setting.MoodStyleMDActivity;
import diary.journal.daily.mood.diarywithlock.view.VipMDContainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    static void idle() {
        // Moves the main looper's clock forward 200 ms, running tasks that were posted, including
        // those delayed within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @org.junit.Before
    public void oneAppPerProcess() {
        // Singletons keep the application they were first made with; each test has a new one.
        AlarmMDManager.INSTANCE = null;
    }

    static SettingMainMDActivity openSettings() {
        SettingMainMDActivity activity = Robolectric.buildActivity(SettingMainMDActivity.class).setup().get();
        idle();
        return activity;
    }

    static <T extends PreferenceFragmentCompat> T fragment(androidx.fragment.app.FragmentActivity activity) {
        @SuppressWarnings("unchecked")
        T f = (T) activity.getSupportFragmentManager().findFragmentById(R.id.setting_container);
        return f;
    }

    static Dialog choose(PreferenceFragmentCompat f, String key, int radio, int button) {
        // Relies on the click opening a dialog that becomes the latest one; radio and button are
        // looked up in that dialog.
        f.findPreference(key).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void weekStartDateAndTimeFormatAreSavedAndUsed() {
        SettingMainMDActivity activity = openSettings();
        SettingFragment f = fragment(activity);
        // The right button confirms; the left one cancels and keeps the stored value.
        choose(f, "weekstart", R.id.a9x, R.id.a_0);
        assertEquals(Calendar.MONDAY, AppPrefs.getWeekStart());
        assertEquals(activity.getString(R.string.sy), f.findPreference("weekstart").getSummary().toString());
        // Picks another value but presses the other button, so the stored week start must still be
        // Monday.
        choose(f, "weekstart", R.id.a9z, R.id.a9u);
        assertEquals(Calendar.MONDAY, AppPrefs.getWeekStart());
        choose(f, "dateformat", R.id.gy, R.id.h0);
        assertTrue(AppPrefs.isDiaryDateFormatOne());
        choose(f, "timeformat", R.id.a4u, R.id.a4x);
        assertTrue(AppPrefs.is24HourFormat());
        assertTrue(f.findPreference("timeformat").getSummary().toString().startsWith("24 "));

        // The alarm list's weekday chooser now starts on Monday.
        f.findPreference("reminder").performClick();
        // The reminder preference starts an activity; its intent is replayed to build
        // ReminderMDActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ReminderMDActivity reminders = Robolectric.buildActivity(ReminderMDActivity.class, intent).setup().get();
        reminders.findViewById(R.id.btnAddAlarm).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        RecyclerView days = ShadowDialog.getLatestDialog().findViewById(R.id.rv_days_choice);
        // Idles so the RecyclerView lays out its rows before findViewHolderForAdapterPosition is
        // called.
        idle();
        android.widget.TextView first = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbDay);
        // The expected label is the default locale's name for Monday.
        assertEquals(java.text.DateFormatSymbols.getInstance().getWeekdays()[Calendar.MONDAY], first.getText().toString());
    }

    @Test
    public void switchingLanguageRelocalisesAndRestartsHome() {
        SettingMainMDActivity activity = openSettings();
        SettingFragment f = fragment(activity);
        f.findPreference("language").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.is);
        idle();
        // The test expects row 1 of the language list to be German.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        (row instanceof android.widget.CompoundButton ? row : row.findViewById(R.id.qi)).performClick();
        dialog.findViewById(R.id.i_).performClick();
        assertEquals("de", AppPrefs.getLanguage());
        assertEquals("de", MvpMDApp.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The restart is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        Intent restart = shadowOf(MvpMDApp.getInstance()).getNextStartedActivity();
        assertEquals(MainMDActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Mood style opens with a row per pack (its rows are the pack adapter's VipMDContainer). */
    @Test
    public void moodStyleOpensWithItsPacks() {
        SettingMainMDActivity settings = openSettings();
        fragment(settings).findPreference("moodstyle").performClick();
        MoodStyleMDActivity moods = Robolectric.buildActivity(MoodStyleMDActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView list = moods.findViewById(R.id.rv_mood_style);
        // Only the first row is checked, for its view type.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView instanceof VipMDContainer);
    }

    @Test
    public void dailyReminderAtTheChosenTimePostsANotificationThatOpensTheEditor() {
        SettingMainMDActivity settings = openSettings();
        fragment(settings).findPreference("notification").performClick();
        SettingNoticeMDActivity notice = Robolectric.buildActivity(SettingNoticeMDActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        NoticeSettingsFragment f = fragment(notice);
        f.findPreference("remindertime").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the reminder to 08:05 before confirming.
        picker.updateTime(8, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("08:05", f.findPreference("remindertime").getSummary().toString());
        // The daily reminder is on from the start.
        assertTrue(((androidx.preference.SwitchPreference) f.findPreference("diaryreminder")).isChecked());

        Context app = MvpMDApp.getInstance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = null;
        // Other alarms may also be scheduled, so the daily one is found by its trigger hour and
        // minute in the default time zone.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            if (at.get(Calendar.HOUR_OF_DAY) == 8 && at.get(Calendar.MINUTE) == 5) daily = a;
        }
        assertNotNull("reminder scheduled at 08:05", daily);
        // Delivers the alarm's PendingIntent as if the time had come.
        alarms.fireAlarm(daily);
        idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The daily reminder is posted with notification id 41.
        Notification n = shadowOf(nm).getNotification(41);
        assertNotNull(n);

        // The "write" button of the notification.
        View shown = n.headsUpContentView.apply(app, new FrameLayout(app));
        // The heads-up RemoteViews are inflated into a temporary FrameLayout so that their button
        // can be clicked.
        shown.findViewById(R.id.oj).performClick();
        idle();
        Intent tap = shadowOf(MvpMDApp.getInstance()).getNextStartedActivity();
        assertEquals(NotiReceiverMDActivity.class.getName(), tap.getComponent().getClassName());
        NotiReceiverMDActivity receiver = Robolectric.buildActivity(NotiReceiverMDActivity.class, tap).setup().get();
        // Opening NotiReceiverMDActivity cancels the reminder notification.
        assertNull(shadowOf(nm).getNotification(41));
        Intent home = shadowOf(receiver).getNextStartedActivity();
        assertEquals(MainMDActivity.class.getName(), home.getComponent().getClassName());
        // The receiver forwards to the home screen with toPage "edit", which opens the editor.
        assertEquals("edit", home.getStringExtra("toPage"));
    }

    @Test
    public void pinnedReminderIsPostedAndItsSettingButtonLeadsToItsSwitch() {
        SettingMainMDActivity settings = openSettings();
        fragment(settings).findPreference("notification").performClick();
        SettingNoticeMDActivity notice = Robolectric.buildActivity(SettingNoticeMDActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        NoticeSettingsFragment f = fragment(notice);
        f.findPreference("pinreminder").performClick();
        // A single click on the switch turns the pinned bar on and posts it at once.
        assertTrue(AppPrefs.isResidentBarEnabled());
        Context app = MvpMDApp.getInstance();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification pinned = shadowOf(nm).getNotification(102);
        assertNotNull(pinned);
        // The pinned bar is an ongoing notification.
        assertTrue((pinned.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        View bar = pinned.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.btn_setting).performClick();
        idle();
        Intent tap = shadowOf(MvpMDApp.getInstance()).getNextStartedActivity();
        NotiReceiverMDActivity receiver = Robolectric.buildActivity(NotiReceiverMDActivity.class, tap).setup().get();
        // The setting button reaches the home screen with toPage "pin_reminder".
        assertEquals("pin_reminder", shadowOf(receiver).getNextStartedActivity().getStringExtra("toPage"));

        // Built directly rather than from an intent, to check that its switch turns the bar off
        // again.
        SettingPinReminderMDActivity pin = Robolectric.buildActivity(SettingPinReminderMDActivity.class).setup().get();
        idle();
        PinReminderSettingsFragment pf = fragment(pin);
        pf.findPreference("pinreminder").performClick();
        // The second click on the same key cancels notification 102.
        assertNull(shadowOf(nm).getNotification(102));
    }

    @Test
    public void noReminderOnADayWithADiary() {
        AppPrefs.setReminderEnabled(true);
        // A save time of now means today already has a diary.
        AppPrefs.setLastSaveTime(System.currentTimeMillis());
        Context app = MvpMDApp.getInstance();
        // Sends the alarm broadcast straight to the receiver, with id 1001, without going through
        // AlarmManager.
        app.sendBroadcast(new Intent(app, AlarmDiaryMDReceiver.class).putExtra("id", 1001));
        idle();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(41));
        // Tomorrow's reminder is still armed.
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() > 0);
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        // Up to 100 rounds, each advancing looper time by 100 ms and sleeping 50 ms of real time,
        // about 5 s of real time in all. The assert then fails if the condition never became true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for the io threads that load the diaries.
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Stops System.exit, by which the app restarts its process, and reports it. */
    static final class ExitBlocked extends SecurityException {
    }

    @SuppressWarnings("removal")
    @Test
    public void deleteAllDataEmptiesTheDatabaseAndRestarts() {
        // Both singletons are cleared so that DiaryManager is created again against this test's
        // application.
        ResourceMDManager.instance = null;
        org.robolectric.util.ReflectionHelpers.setStaticField(DiaryManager.class, "instance", null);
        DiaryManager manager = DiaryManager.getInstance();
        // Saving before the initial load finishes could race with the io threads.
        waitFor(() -> !manager.loading);
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder("entry_1");
        entry.setBookName("default");
        entry.setDiaryTime(System.currentTimeMillis());
        entry.setDiaryBodyList(new ArrayList<DiaryBody>());
        manager.saveToDatabase(entry, false);
        // The diary database file is named "collage-db".
        File db = MvpMDApp.getInstance().getDatabasePath("collage-db");
        assertTrue(db.exists());

        SettingMainMDActivity activity = openSettings();
        fragment(activity).findPreference("deletealldata").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        boolean exited = false;
        // The replacement manager allows every permission but throws on exit. System.exit
        // therefore unwinds out of the click as ExitBlocked, and the original manager is restored
        // in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitBlocked();
            }
        });
        try {
            confirm.findViewById(R.id.ie).performClick();
        } catch (ExitBlocked e) {
            exited = true;
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(exited);
        // The database file itself must be gone, not just emptied.
        assertFalse(db.exists());
        // The restart intent is recorded before the exit call is reached.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMDActivity.class.getName(), restart.getComponent().getClassName());
    }
}
