// Stand-in for com.haibin.calendarview.MonthView (haibin CalendarView is not served by any
// reachable registry). One month page: 6 rows of 7 day cells, drawn through the subclass hooks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseView {
    int mYear;
    int mMonth;

    public MonthView(Context context) {
        super(context);
    }

    /** Fills the 42 cells of the month, starting on the host's first weekday. */
    final void setMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        mItems.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int first = c.get(java.util.Calendar.DAY_OF_WEEK); // 1 = Sunday
        int start = mHost != null ? mHost.mWeekStart : 1;
        int offset = (first - start + 7) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -offset);
        for (int i = 0; i < 42; i++) {
            Calendar cal = Calendar.of(c);
            cal.setCurrentMonth(cal.getYear() == year && cal.getMonth() == month);
            mItems.add(cal);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems.isEmpty()) return;
        measureCells();
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onLoopStart(x, y);
            Calendar cal = mItems.get(i);
            boolean hasScheme = cal.hasScheme();
            boolean selected = isSelected(cal);
            if (hasScheme) {
                boolean drawScheme = false;
                if (selected) {
                    drawScheme = onDrawSelected(canvas, cal, x, y, true);
                }
                if (drawScheme || !selected) {
                    prepareSchemePaint(cal);
                    onDrawScheme(canvas, cal, x, y);
                }
            } else if (selected) {
                onDrawSelected(canvas, cal, x, y, false);
            }
            onDrawText(canvas, cal, x, y, hasScheme, selected);
        }
    }

    @Override
    int indexAt(float x, float y) {
        if (mItemWidth <= 0 || mItemHeight <= 0) return -1;
        int col = (int) (x / mItemWidth);
        int row = (int) (y / mItemHeight);
        if (col < 0 || col > 6 || row < 0) return -1;
        return row * 7 + col;
    }

    protected void onLoopStart(int x, int y) {
    }

    /** Returns true if the scheme should be drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
