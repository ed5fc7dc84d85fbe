/*
 * Finishes adding a new alarm once the repository insert completes. It copies the inserted id onto
 * the alarm, then posts ScheduleAlarmTask to the UI thread to schedule it.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder;

import diary.journal.daily.mood.diarywithlock.alarm.reminder.data.AlarmRepository;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;

class SaveAlarmCallback extends AlarmRepository.InsertCallback {
    final ReminderMDActivity activity;
    final Alarm alarm;

    SaveAlarmCallback(ReminderMDActivity activity, Alarm alarm) {
        this.activity = activity;
        this.alarm = alarm;
    }

    @Override
    public void run() {
        alarm.setId(getInsertedId());
        activity.runOnUiThread(new ScheduleAlarmTask(this));
    }
}
