/*
 * Converts UTC timestamps in ISO form to epoch milliseconds, and compares or extracts calendar
 * fields of times in the device's default time zone and calendar. Every field read goes through
 * getCalendarField, which builds a fresh Calendar on each call.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String utcPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static String offsetPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    /**
     * Shared by every call to parseUtcToMillis, which sets its zone to UTC before each parse.
     */
    public static SimpleDateFormat utcFormat = new SimpleDateFormat(utcPattern, Locale.getDefault());


    /**
     * Parses millisecond-precision text that ends in a literal Z and returns its epoch
     * milliseconds. Because Z is quoted, the UTC zone set here decides the meaning, and a numeric
     * offset in place of Z fails to parse. Returns null when parsing fails.
     */
    public static Long parseUtcToMillis(String utcTime) {
        try {
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date utcData = utcFormat.parse(utcTime);
            SimpleDateFormat offsetFormat = new SimpleDateFormat(offsetPattern, Locale.getDefault());
            offsetFormat.setTimeZone(TimeZone.getDefault());
            return utcData.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the year first, so the same month in different years is not a match; both times are
     * read in the default time zone.
     */
    public static boolean isSameMonth(long ts1, long ts2) {
        Date d1 = new Date(ts1);
        Date d2 = new Date(ts2);
        return isSameYear(ts1, ts2)
                &&  getMonth(d1) == getMonth(d2);
    }

    /**
     * Zero-based, as Calendar.MONTH is: January is 0.
     */
    public static int getMonth(Date date) {
        return getCalendarField(date, Calendar.MONTH);
    }

    public static boolean isSameYear(long ts1, long ts2) {
        return getYear(new Date(ts1)) == getYear(new Date(ts2));
    }

    public static int getYear(Date date) {
        return getCalendarField(date, Calendar.YEAR);
    }

    public static int getDayOfMonth(Date date) {
        return getCalendarField(date, Calendar.DAY_OF_MONTH);
    }


    /**
     * Checks the current hour against an inclusive range, so 9 to 17 matches any time from 9:00 up
     * to 17:59. A range whose start is after its end, such as 22 to 6, matches no hour.
     */
    public static boolean isHourInRange(int startHour, int endHour) {
        Date currentTime = new Date(System.currentTimeMillis());
        int hour = getHourOfDay(currentTime);
        return hour >= startHour && hour <= endHour;
    }

    public static int getHourOfDay(Date date) {
        return getCalendarField(date, Calendar.HOUR_OF_DAY);
    }

    public static int getCalendarField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }


}
