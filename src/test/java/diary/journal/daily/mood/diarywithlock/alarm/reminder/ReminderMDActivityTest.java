/*
 * Drives reminder alarms through the UI, the alarm shadows and WorkManager. A new alarm is checked
 * as listed and scheduled, and firing it posts notification 41 and re-arms it. The remaining tests
 * cover switching an alarm off and deleting it, rescheduling after a boot, and a weekday alarm
 * that stays silent on other days. Each activity has its own alarm shadow, so addAlarm stores it
 * in managers, and alarmListAlarms and fire look across all of them plus the application's.
 * runEnqueuedWork starts queued workers by hand and waits until they succeed.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.alarm.AlarmMDManager;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.broadcastreciever.AlarmBroadcastReceiver;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.data.AlarmRepository;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.service.AlarmsWorker;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.service.RescheduleAlarmsWorker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderMDActivityTest {

    Context app;
    /**
     * Alarm shadow of the application context; it is replaced after the simulated reboot.
     */
    ShadowAlarmManager alarms;

    @Before
    public void newProcess() {
        // Singletons keep the application they were first made with; each test has a new one.
        AlarmMDManager.INSTANCE = null;
        // These singletons hold the application they were first built with, so they are cleared
        // before the fresh WorkManager provider starts.
        ReflectionHelpers.setStaticField(AlarmRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // Robolectric does not start the manifest's providers: start WorkManager's as the system does.
        Robolectric.setupContentProvider(InitializationProvider.class);
        app = MvpMDApp.getInstance();
        // Granting notification permission and exact-alarm scheduling keeps both the notification
        // post and exact scheduling from being refused.
        shadowOf(MvpMDApp.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * At most 100 rounds. Each round advances the main looper's clock by 100 ms and sleeps 50 ms
     * of real time, so the wait is bounded near 5 real seconds and 10 looper seconds. An interrupt
     * becomes a RuntimeException because BooleanSupplier callers cannot throw checked exceptions.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Robolectric keeps one alarm list per context; the system has one for the app. */
    List<ShadowAlarmManager> managers = new ArrayList<>();

    /**
     * Merges the application's alarms with every activity's, then keeps only alarms whose saved
     * intent explicitly targets AlarmBroadcastReceiver, so other alarms the app schedules are not
     * counted.
     */
    List<ShadowAlarmManager.ScheduledAlarm> alarmListAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> all = new ArrayList<>(alarms.getScheduledAlarms());
        for (ShadowAlarmManager m : managers) all.addAll(m.getScheduledAlarms());
        List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : all) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            if (intent.getComponent() != null && AlarmBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Fires through whichever shadow holds the alarm, since an alarm belongs to the context that
     * scheduled it.
     */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        for (ShadowAlarmManager m : managers) {
            if (m.getScheduledAlarms().contains(alarm)) m.fireAlarm(alarm);
        }
        if (alarms.getScheduledAlarms().contains(alarm)) alarms.fireAlarm(alarm);
    }

    /**
     * The receiver hands the alarm to WorkManager. Off the default process (as Robolectric looks)
     * WorkManager leaves the work to JobScheduler, whose job starts it as done here.
     */
    void runEnqueuedWork(Class<?> worker) {
        WorkManagerImpl workManager = (WorkManagerImpl) WorkManager.getInstance(app);
        // A one-element array lets the lambda hand the fetched list out to the loop below.
        List<WorkInfo>[] infos = new List[1];
        waitFor(() -> {
            try {
                infos[0] = workManager.getWorkInfosByTag(worker.getName()).get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Waits until at least one work item carries the worker's class name as its tag.
            return !infos[0].isEmpty();
        });
        for (WorkInfo info : infos[0]) {
            // Each item must still be waiting, which shows it was queued and not already run.
            assertEquals(WorkInfo.State.ENQUEUED, info.getState());
            workManager.startWork(info.getId().toString());
        }
        // Done only when every tagged item has succeeded; an empty list also counts as done.
        waitFor(() -> {
            try {
                for (WorkInfo info : workManager.getWorkInfosByTag(worker.getName()).get()) {
                    if (info.getState() != WorkInfo.State.SUCCEEDED) return false;
                }
                return true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** The add button, a time, the weekdays ticked in the day dialog, then done. */
    ReminderMDActivity addAlarm(int hour, int minute, int... calendarDays) {
        ReminderMDActivity activity = Robolectric.buildActivity(ReminderMDActivity.class).setup().get();
        // The new activity's alarm shadow is recorded first, so alarms it schedules show up in
        // alarmListAlarms.
        managers.add(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)));
        activity.findViewById(R.id.btnAddAlarm).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time and confirms, which opens the day-choice dialog next.
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        RecyclerView list = days.findViewById(R.id.rv_days_choice);
        // Idling makes the day list bind its rows before the check boxes are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Weekday names are indexed by Calendar day constants, so calendarDays are Calendar.SUNDAY
        // through Calendar.SATURDAY and rows are matched by their label text.
        String[] names = DateFormatSymbols.getInstance().getWeekdays();
        for (int day : calendarDays) {
            boolean found = false;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                CheckBox box = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cbDay);
                if (names[day].contentEquals(box.getText())) {
                    box.performClick();
                    found = true;
                }
            }
            // The missing day's name becomes the failure message.
            assertTrue(names[day], found);
        }
        days.findViewById(R.id.done).performClick();
        // The repository saves in the background, so the helper returns only once exactly one
        // alarm is stored.
        waitFor(() -> AlarmRepository.getInstance().getAllAlarms().size() == 1);
        return activity;
    }

    static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    @Test
    public void weeklyAlarmIsListedFiresAndPostsItsNotification() {
        // Today's weekday, so the fired alarm passes the day check and posts its notification.
        ReminderMDActivity activity = addAlarm(9, 45, today());
        Alarm saved = AlarmRepository.getInstance().getAllAlarms().get(0);
        assertEquals(9, saved.getHour());
        assertEquals(45, saved.getMinute());
        assertTrue(saved.isStarted());
        assertTrue(saved.isRecurring());
        // Scheduling and the list refresh complete separately, so each is awaited on its own.
        waitFor(() -> alarmListAlarms().size() == 1);
        RecyclerView rows = activity.findViewById(R.id.z8);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_alarm_time);
        assertTrue(time.getText().toString(), time.getText().toString().contains("45"));

        fire(alarmListAlarms().get(0));
        runEnqueuedWork(AlarmsWorker.class);
        // The worker posts the reminder under notification id 41.
        waitFor(() -> shadowOf(notifications()).getNotification(41) != null);
        // A weekly alarm is armed again for its next day.
        assertEquals(1, alarmListAlarms().size());
    }

    @Test
    public void switchingOffCancelsAndDeleteRemovesTheAlarm() throws Exception {
        ReminderMDActivity activity = addAlarm(6, 0, today());
        waitFor(() -> alarmListAlarms().size() == 1);
        RecyclerView rows = activity.findViewById(R.id.z8);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.item_alarm_started).performClick();
        // Cancelling takes effect at once, while the stored started flag updates asynchronously
        // and is awaited.
        assertEquals(0, alarmListAlarms().size());
        waitFor(() -> !AlarmRepository.getInstance().getAllAlarms().get(0).isStarted());

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_alarm_recurring_delete).performClick();
        // Confirms the delete in the dialog; both the repository and the list must then become
        // empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.ie).performClick();
        waitFor(() -> AlarmRepository.getInstance().getAllAlarms().isEmpty());
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void bootReschedulesTheStartedAlarms() throws Exception {
        addAlarm(22, 10, today());
        waitFor(() -> alarmListAlarms().size() == 1);
        // A reboot forgets every alarm.
        ShadowAlarmManager.reset();
        // The old per-activity shadows are stale after the reset, so they are dropped and the
        // application's shadow is fetched again.
        managers.clear();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(0, alarmListAlarms().size());
        // The explicit boot broadcast makes the receiver queue RescheduleAlarmsWorker, which
        // re-arms each started alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AlarmBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        runEnqueuedWork(RescheduleAlarmsWorker.class);
        waitFor(() -> alarmListAlarms().size() == 1);
        Calendar at = Calendar.getInstance();
        // The re-armed alarm must trigger at the saved 22:10.
        at.setTimeInMillis(alarmListAlarms().get(0).triggerAtTime);
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(10, at.get(Calendar.MINUTE));
    }

    @Test
    public void weekdayAlarmStaysSilentOnOtherDays() throws Exception {
        // Wraps to the next weekday: Saturday (7) gives 7 % 7 + 1 = 1, Sunday, and Wednesday (4)
        // gives 5.
        int tomorrow = today() % 7 + 1;
        addAlarm(7, 0, tomorrow);
        waitFor(() -> alarmListAlarms().size() == 1);
        fire(alarmListAlarms().get(0));
        // A weekly alarm is still re-armed after firing on a day outside its set.
        waitFor(() -> alarmListAlarms().size() == 1);
        // Give WorkManager time to store any request the receiver made.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(AlarmsWorker.class.getName()).get();
        assertTrue(work.isEmpty());
        assertNull(shadowOf(notifications()).getNotification(41));
    }
}
