// Stand-in for com.haibin.calendarview.BaseView (haibin CalendarView is not served by any
// reachable registry). Shared paints and cell metrics of the month and week pages.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds anti-aliased, centred text paints at 14 scaled pixels and fill paints, which setup
 * recolours from the host. measureCells splits the width into seven equal cells and copies each
 * day's scheme from the host's map, keyed by the day's string. A touch counts as a click only when
 * it moves less than half a cell each way between down and up, and then the host gets
 * onCellClicked.
 */
public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected List<Calendar> mItems = new ArrayList<>();

    CalendarView mHost;
    private float downX, downY;

    public BaseView(Context context) {
        super(context);
        Paint[] texts = {mCurMonthTextPaint, mOtherMonthTextPaint, mCurMonthLunarTextPaint,
                mSchemeTextPaint, mSelectTextPaint, mCurDayTextPaint};
        float size = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        for (Paint p : texts) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(size);
        }
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mCurMonthTextPaint.setColor(Color.BLACK);
        mOtherMonthTextPaint.setColor(Color.GRAY);
        mCurMonthLunarTextPaint.setColor(Color.GRAY);
    }

    /** Called by the host when the page is created, before the first draw. */
    void setup(CalendarView host) {
        mHost = host;
        mCurMonthTextPaint.setColor(host.mCurMonthTextColor);
        mOtherMonthTextPaint.setColor(host.mOtherMonthTextColor);
        mCurDayTextPaint.setColor(host.mCurDayTextColor);
        mSchemeTextPaint.setColor(host.mSchemeTextColor);
        mSchemePaint.setColor(host.mSchemeColor);
        mSelectedPaint.setColor(host.mSelectedColor);
        mSelectTextPaint.setColor(host.mSelectedTextColor);
        mItemHeight = host.mItemHeight;
    }

    /** Sets the cell size from the view width and the baseline from the day text metrics. */
    final void measureCells() {
        mItemWidth = getWidth() / 7;
        if (mHost != null) mItemHeight = mHost.mItemHeight;
        Paint.FontMetrics m = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - m.descent + (m.bottom - m.top) / 2;
        // Items carry the host's current schemes.
        if (mHost != null) {
            for (Calendar c : mItems) {
                Calendar s = mHost.mSchemes == null ? null : mHost.mSchemes.get(c.toString());
                c.setScheme(s != null ? s.getScheme() : null);
                c.setSchemeColor(s != null ? s.getSchemeColor() : 0);
            }
        }
    }

    final boolean isSelected(Calendar c) {
        return mHost != null && c.equals(mHost.mSelected);
    }

    /** Paint colour of a scheme mark: the day's own colour, else the host's. */
    final void prepareSchemePaint(Calendar c) {
        mSchemePaint.setColor(c.getSchemeColor() != 0 ? c.getSchemeColor() : mHost.mSchemeColor);
    }

    protected void onPreviewHook() {
    }

    /** Index of the cell under a touch point, or -1. */
    abstract int indexAt(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < mItemWidth / 2f
                        && Math.abs(event.getY() - downY) < mItemHeight / 2f) {
                    int index = indexAt(event.getX(), event.getY());
                    if (index >= 0 && index < mItems.size() && mHost != null) {
                        performClick();
                        mHost.onCellClicked(mItems.get(index));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
