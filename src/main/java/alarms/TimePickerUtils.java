package alarms;

import android.os.Build;
import android.widget.TimePicker;

/** Reads the picked time from a TimePicker on every API level (getHour/getMinute came in API 23). */
public class TimePickerUtils {
    public static int getHour(TimePicker tp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return tp.getHour();
        }
        return tp.getCurrentHour();
    }

    public static int getMinute(TimePicker tp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return tp.getMinute();
        }
        return tp.getCurrentMinute();
    }
}
