package diary.journal.daily.mood.diarywithlock.alarm.reminder.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import diary.journal.daily.mood.diarywithlock.alarm.reminder.data.AlarmRepository;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;

/**
 * Arms again every switched-on alarm of the alarm list (after boot, or when a fired alarm could not
 * be read). With KEY_CANCEL_ALARMS each alarm's pending schedule is cancelled before it is armed.
 */
public class RescheduleAlarmsWorker extends Worker {
    public static final String KEY_CANCEL_ALARMS = "KEY_CANCEL_ALARMS";

    public RescheduleAlarmsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean cancelFirst = getInputData().getBoolean(KEY_CANCEL_ALARMS, false);
        Context context = getApplicationContext();
        for (Alarm alarm : AlarmRepository.getInstance().getAllAlarms()) {
            if (!alarm.isStarted()) {
                continue;
            }
            if (cancelFirst) {
                alarm.cancelAlarm(context, false);
            }
            alarm.schedule(context, false);
        }
        return Result.success();
    }
}
