package diary.journal.daily.mood.diarywithlock.alarm.reminder.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import diary.journal.daily.mood.diarywithlock.alarm.reminder.broadcastreciever.AlarmBroadcastReceiver;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.data.AlarmRepository;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;

/**
 * Runs one fired alarm of the alarm list (enqueued by AlarmBroadcastReceiver.enqueueAlarmsWorker):
 * posts the reminder notification. With KEY_ALARM_ID the alarm is looked up first, and an alarm
 * deleted or switched off in the meantime posts nothing.
 */
public class AlarmsWorker extends Worker {
    public static final String KEY_ALARM_ID = "KEY_ALARM_ID";

    public AlarmsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        long alarmId = getInputData().getLong(KEY_ALARM_ID, -1L);
        if (alarmId != -1L) {
            Alarm alarm = AlarmRepository.getInstance().getAlarmById(alarmId);
            if (alarm == null || !alarm.isStarted()) {
                return Result.success();
            }
        }
        AlarmBroadcastReceiver.showReminderNotification(getApplicationContext());
        return Result.success();
    }
}
