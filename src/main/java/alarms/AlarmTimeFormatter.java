package alarms;

import android.content.Context;

import diary.journal.daily.mood.diarywithlock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Text of an alarm row: its time of day and, for a one-off alarm, the day it fires next. */
public class AlarmTimeFormatter {
    /** hour:minute of today in the given format, e.g. "07:30" or "07:30 AM". */
    public static String formatTime(SimpleDateFormat format, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return format.format(calendar.getTime());
    }

    /** "Today" while hour:minute is still ahead today, otherwise "Tomorrow". */
    public static String getAlarmDayText(Context context, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar alarm = Calendar.getInstance();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        return context.getString(alarm.after(now) ? R.string.alarm_day_today : R.string.alarm_day_tomorrow);
    }
}
