// Stand-in for com.haibin.calendarview.WeekView (haibin CalendarView is not served by any
// reachable registry). One week page: a row of 7 day cells, drawn through the subclass hooks.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    /** Fills the 7 cells of the week that starts on the given day. */
    final void setWeek(java.util.Calendar weekStart, int focusMonth) {
        mItems.clear();
        java.util.Calendar c = (java.util.Calendar) weekStart.clone();
        for (int i = 0; i < 7; i++) {
            Calendar cal = Calendar.of(c);
            cal.setCurrentMonth(cal.getMonth() == focusMonth);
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
            int x = i * mItemWidth;
            onLoopStart(x);
            Calendar cal = mItems.get(i);
            boolean hasScheme = cal.hasScheme();
            boolean selected = isSelected(cal);
            if (hasScheme) {
                boolean drawScheme = false;
                if (selected) {
                    drawScheme = onDrawSelected(canvas, cal, x, true);
                }
                if (drawScheme || !selected) {
                    prepareSchemePaint(cal);
                    onDrawScheme(canvas, cal, x);
                }
            } else if (selected) {
                onDrawSelected(canvas, cal, x, false);
            }
            onDrawText(canvas, cal, x, hasScheme, selected);
        }
    }

    @Override
    int indexAt(float x, float y) {
        if (mItemWidth <= 0) return -1;
        int col = (int) (x / mItemWidth);
        return col < 0 || col > 6 ? -1 : col;
    }

    protected void onLoopStart(int x) {
    }

    /** Returns true if the scheme should be drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
