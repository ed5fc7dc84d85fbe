/*
 * Holds one reminder's time, title, description, weekday flags and started state, passes between
 * components as a Parcelable, and arms or disarms itself with AlarmManager. schedule and
 * cancelAlarm build the same broadcast PendingIntent, with the alarm id as request code, so a
 * cancel matches what scheduling set. The receiver gets the alarm back from a bundle extra. The
 * trigger time is always the next occurrence of hour:minute, whatever weekday flags are set.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import diary.journal.daily.mood.diarywithlock.alarm.reminder.ReminderMDActivity;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.broadcastreciever.AlarmBroadcastReceiver;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One reminder alarm of the alarm list, stored in the ALARM table of "reminder-db" by AlarmDao.
 * Weekday flags run Monday (day index 0) to Sunday (6). schedule arms AlarmManager to fire
 * AlarmBroadcastReceiver at the next hour:minute with this alarm in "BundleAlarmObject".
 */
public class Alarm implements Parcelable {
    /**
     * Rebuilds through the Parcel constructor, which reads fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * The id is null until the row is stored, and it also serves as the PendingIntent request
     * code.
     */
    private Long id;
    private int hour;
    private int minute;
    private String title;
    private boolean started;
    private boolean recurring;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;
    private String description;
    private boolean vibrate;

    /** Full-row constructor used by AlarmDao.readEntity. */
    public Alarm(Long id, int hour, int minute, String title, boolean started, boolean recurring,
                 boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday,
                 boolean saturday, boolean sunday, String description, boolean vibrate) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.title = title;
        this.started = started;
        this.recurring = recurring;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.description = description;
        this.vibrate = vibrate;
    }

    /** Builds an alarm from the picker: each selected DayChoice sets its weekday flag. */
    public Alarm(Long id, int hour, int minute, String title, boolean started, boolean recurring,
                 ReminderMDActivity.DayChoice[] days, String description, boolean vibrate) {
        // Every weekday flag starts false, and only the chosen days are set afterwards.
        this(id, hour, minute, title, started, recurring, false, false, false, false, false, false,
                false, description, vibrate);
        if (days != null) {
            for (ReminderMDActivity.DayChoice day : days) {
                // Null entries and unselected choices are skipped. A dayIndex outside 0..6 has no
                // effect in setDaySelected.
                if (day != null && day.selected) {
                    setDaySelected(day.dayIndex, true);
                }
            }
        }
    }

    protected Alarm(Parcel in) {
        // A leading byte tells whether an id follows, so a null id round-trips as null.
        id = in.readByte() == 0 ? null : in.readLong();
        hour = in.readInt();
        minute = in.readInt();
        title = in.readString();
        started = in.readByte() != 0;
        recurring = in.readByte() != 0;
        monday = in.readByte() != 0;
        tuesday = in.readByte() != 0;
        wednesday = in.readByte() != 0;
        thursday = in.readByte() != 0;
        friday = in.readByte() != 0;
        saturday = in.readByte() != 0;
        sunday = in.readByte() != 0;
        description = in.readString();
        vibrate = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. A new field has to go
        // in the same place in both.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(title);
        dest.writeByte((byte) (started ? 1 : 0));
        dest.writeByte((byte) (recurring ? 1 : 0));
        dest.writeByte((byte) (monday ? 1 : 0));
        dest.writeByte((byte) (tuesday ? 1 : 0));
        dest.writeByte((byte) (wednesday ? 1 : 0));
        dest.writeByte((byte) (thursday ? 1 : 0));
        dest.writeByte((byte) (friday ? 1 : 0));
        dest.writeByte((byte) (saturday ? 1 : 0));
        dest.writeByte((byte) (sunday ? 1 : 0));
        dest.writeString(description);
        dest.writeByte((byte) (vibrate ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** dayIndex 0 = Monday ... 6 = Sunday, as in ReminderMDActivity.DayChoice. */
    public boolean isDaySelected(int dayIndex) {
        switch (dayIndex) {
            case 0: return monday;
            case 1: return tuesday;
            case 2: return wednesday;
            case 3: return thursday;
            case 4: return friday;
            case 5: return saturday;
            case 6: return sunday;
            // Any index outside 0..6 reads as not selected.
            default: return false;
        }
    }

    public void setDaySelected(int dayIndex, boolean selected) {
        switch (dayIndex) {
            case 0: monday = selected; break;
            case 1: tuesday = selected; break;
            case 2: wednesday = selected; break;
            case 3: thursday = selected; break;
            case 4: friday = selected; break;
            case 5: saturday = selected; break;
            case 6: sunday = selected; break;
            default: break;
        }
    }

    /** Short weekday names of the selected days, Monday first, e.g. "Mon, Wed, Fri". */
    public String getRecurringDaysText() {
        // getShortWeekdays is indexed by Calendar constants (SUNDAY = 1 to SATURDAY = 7), so
        // calendarDays maps the Monday-first indexes onto them. Names follow the default locale.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int[] calendarDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < calendarDays.length; i++) {
            if (isDaySelected(i)) {
                // A separator goes only between names; with no day selected the result is an empty
                // string.
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(names[calendarDays[i]]);
            }
        }
        return text.toString();
    }

    private PendingIntent buildPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        // The receiver gets a parcelled copy of this alarm as it was when scheduled, so later
        // field changes reach it only through another schedule call.
        bundle.putParcelable("AlarmObject", this);
        intent.putExtra("BundleAlarmObject", bundle);
        // Alarms with the same request code share one PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces its extras, so scheduling again overwrites the earlier one. An alarm without an
        // id uses 0. intValue keeps only the low 32 bits of the id.
        int requestCode = id != null ? id.intValue() : 0;
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Next time of day hour:minute from now (today if still ahead, else tomorrow). */
    public long nextTriggerTime() {
        // If it is now 21:30, an alarm at 07:15 has passed today and gives tomorrow at 07:15,
        // while 22:00 gives today. A time equal to now counts as passed and moves to tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Arms the alarm for its next hour:minute. With updateState the alarm is marked started (the
     * caller persists it).
     */
    public void schedule(Context context, boolean updateState) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent pendingIntent = buildPendingIntent(context);
            long triggerAt = nextTriggerTime();
            // From Android 12, exact alarms need the app to be allowed to set them. Without that,
            // an inexact alarm that may still fire in idle is set instead, so it can go off later
            // than hour:minute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            }
        }
        if (updateState) {
            started = true;
        }
    }

    /** Disarms the alarm. With updateState the alarm is marked not started. */
    public void cancelAlarm(Context context, boolean updateState) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // AlarmManager matches by receiver and request code and ignores extras, so the rebuilt
            // bundle does not need to match the scheduled one.
            alarmManager.cancel(buildPendingIntent(context));
        }
        if (updateState) {
            started = false;
        }
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isStarted() { return started; }
    public void setStarted(boolean started) { this.started = started; }
    public boolean isRecurring() { return recurring; }
    public void setRecurring(boolean recurring) { this.recurring = recurring; }
    public boolean isMonday() { return monday; }
    public boolean isTuesday() { return tuesday; }
    public boolean isWednesday() { return wednesday; }
    public boolean isThursday() { return thursday; }
    public boolean isFriday() { return friday; }
    public boolean isSaturday() { return saturday; }
    public boolean isSunday() { return sunday; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isVibrate() { return vibrate; }
    public void setVibrate(boolean vibrate) { this.vibrate = vibrate; }
}
