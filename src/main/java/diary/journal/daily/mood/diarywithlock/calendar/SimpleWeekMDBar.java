/*
 * Header row of weekday names above the calendar grid. It inflates simple_weekbar and fills each
 * child with a short, locale-formatted day name that is rotated to match the library's chosen
 * first day of the week. It also moves the selected state between header cells as dates are
 * picked, remembering the last index in mSelectedIndex.
 */
package diary.journal.daily.mood.diarywithlock.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.WeekBar;

import diary.journal.daily.mood.diarywithlock.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SimpleWeekMDBar extends WeekBar {

  /**
   * Index of the header cell currently marked selected; it starts at 0 and onDateSelected clears
   * it before setting the new one.
   */
  public int mSelectedIndex;

  public SimpleWeekMDBar(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.simple_weekbar, this, true);
  }

  /**
   * The seven names are formatted Sunday-first for the current week. weekStart 1 uses index as is.
   * weekStart 2 shifts by one, so index 0 gives Monday and index 6 wraps to Sunday. Any other
   * value shifts back by one, so index 0 gives Saturday.
   */
  private String formatWeekName(int index, int weekStart) {

    // Output week names locale-specific.
    Calendar calendar = Calendar.getInstance();
    // Setting DAY_OF_WEEK moves within the week of the current date; only the formatted name is
    // used, not the date.
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    DateFormat dayFormatter = new SimpleDateFormat("EEE", Locale.getDefault());

    String daySun = dayFormatter.format(new Date(calendar.getTimeInMillis()));

    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    String dayMon = dayFormatter.format(new Date(calendar.getTimeInMillis()));
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
    String dayTue = dayFormatter.format(new Date(calendar.getTimeInMillis()));
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
    String dayWed = dayFormatter.format(new Date(calendar.getTimeInMillis()));
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
    String dayThu = dayFormatter.format(new Date(calendar.getTimeInMillis()));
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
    String dayFri = dayFormatter.format(new Date(calendar.getTimeInMillis()));
    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
    String daySat = dayFormatter.format(new Date(calendar.getTimeInMillis()));

    String[] dayNames = {daySun, dayMon, dayTue, dayWed, dayThu, dayFri, daySat}; // Sunday is first

    if (weekStart == 1) {
      return dayNames[index];
    } else {
      if (weekStart == 2) {
        index = index != 6 ? index + 1 : 0;
        return dayNames[index];
      } else {
        index = index != 0 ? index - 1 : 6;
        return dayNames[index];
      }
    }
  }

  @Override public void onWeekStartChange(int weekStart) {
    // Every child of the inflated layout is cast to TextView, so the layout must hold only
    // TextViews in display order.
    for (int i = 0; i < this.getChildCount(); i++) {
      TextView textView = (TextView) getChildAt(i);
      textView.setText(formatWeekName(i, weekStart));
    }
  }

  @Override public void onDateSelected(com.haibin.calendarview.Calendar calendar, int weekStart, boolean isClick) {
    // The old cell is cleared before the new one is set, so only one header cell is selected at a
    // time.
    getChildAt(mSelectedIndex).setSelected(false);
    int curSelected = getViewIndexByCalendar(calendar, weekStart);
    getChildAt(curSelected).setSelected(true);
    mSelectedIndex = curSelected;
  }
}
