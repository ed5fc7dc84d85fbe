package widgetdata;

/**
 * One cell of the calendar widget's month grid: a day (month zero-based) and whether a diary was
 * written on it. A cell with a title is a header cell instead of a day.
 */
public class CalendarDayItem {
    private final int year;
    private final int month;
    private final int day;
    private final boolean hasDiary;
    private final boolean currentMonth;
    private String title;

    public CalendarDayItem(int year, int month, int day, boolean hasDiary, boolean currentMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hasDiary = hasDiary;
        this.currentMonth = currentMonth;
    }

    public boolean isTitle() {
        return title != null;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public int getDay() {
        return day;
    }

    public boolean hasDiary() {
        return hasDiary;
    }

    /** "year-month-day" with the month zero-based, as the editor and calendar read widget_calendar_day. */
    public String getDate() {
        return year + "-" + month + "-" + day;
    }
}
