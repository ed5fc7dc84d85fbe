/*
 * Custom single-row week strip for the calendar library. It sets one font on four text paints and
 * derives a circle radius from the cell size before drawing. The library's callbacks then draw a
 * stroked circle for scheme days, a circle in the selected paint for the selected day, and the day
 * number. All drawing is at y measured from the top of the strip.
 */
package diary.journal.daily.mood.diarywithlock.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

import diary.journal.daily.mood.diarywithlock.R;

public class SimpleWeekMDView extends WeekView {

  public int radius;

  public SimpleWeekMDView(Context context) {
    super(context);

    Typeface customFont = ResourcesCompat.getFont(context, R.font.font_poppins_medium);
    mSelectTextPaint.setTypeface(customFont);
    mCurDayTextPaint.setTypeface(customFont);
    mSchemeTextPaint.setTypeface(customFont);
    mCurMonthTextPaint.setTypeface(customFont);
  }

  @Override
  public void onPreviewHook() {
    // The radius is two fifths of the smaller cell side in integer maths, e.g. a 90 by 120 cell
    // gives 90 / 5 * 2 = 36.
    radius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    mSchemePaint.setStyle(Paint.Style.STROKE);
  }

  @Override
  public void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
    // The week strip is one row, so the circle is centred at half the item height with no y
    // offset.
    canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, radius, mSchemePaint);
  }

  @Override
  public boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
    canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, radius, mSelectedPaint);
    // Returning false tells the library to skip onDrawScheme for the selected day.
    return false;
  }

  @Override
  public void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
    float baselineY = mTextBaseLine;
    int cx = x + mItemWidth / 2;
    if (isSelected) {
      canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
    } else {
      // Today always uses mCurDayTextPaint; otherwise scheme days use mSchemeTextPaint and other
      // days mCurMonthTextPaint, because both month-test arms pick the same paint.
      canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
          hasScheme ? calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mSchemeTextPaint
              : calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
    }
  }
}
