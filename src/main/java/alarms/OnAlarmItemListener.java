package alarms;

import android.view.View;

import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;

/**
 * Row callbacks of the alarm list (ReminderMDActivity.AlarmRecyclerViewAdapter): a tap on the row,
 * the on/off switch and the delete button.
 */
public interface OnAlarmItemListener {
    void onAlarmClick(Alarm alarm, View v);

    void onDeleteAlarm(Alarm alarm);

    void onToggleAlarm(Alarm alarm);
}
