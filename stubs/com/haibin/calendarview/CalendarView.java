// Stand-in for com.haibin.calendarview.CalendarView (haibin CalendarView is not served by any
// reachable registry). A week bar above swipeable month pages (6 x 7 day cells) or week pages
// (one row), built from the app's MonthView / WeekView / WeekBar subclasses; holds the schemes
// (marked days) and the selected day and reports selection and month changes.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends FrameLayout {
    static final int MIN_YEAR = 1971;
    static final int MAX_YEAR = 2100;

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    int mWeekStart = 1;
    int mItemHeight;
    int mCurMonthTextColor = Color.BLACK;
    int mOtherMonthTextColor = Color.LTGRAY;
    int mCurDayTextColor = Color.RED;
    int mSchemeTextColor = Color.BLACK;
    int mSchemeColor = Color.RED;
    int mSelectedColor = Color.LTGRAY;
    int mSelectedTextColor = Color.BLACK;
    Map<String, Calendar> mSchemes = new HashMap<>();
    Calendar mSelected;
    private final Calendar mToday;

    private Class<?> mMonthViewClass;
    private Class<?> mWeekViewClass;
    private final LinearLayout mContent;
    private WeekBar mWeekBar;
    private final ViewPager mMonthPager;
    private final ViewPager mWeekPager;
    private boolean mExpand = true;
    private boolean mSelecting;
    private int mShownYear, mShownMonth;
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads nothing from attrs and always starts at 48 dp per row, whereas the
        // library takes the row height, colours, week start and view classes from the CalendarView
        // XML attributes.
        mItemHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        mToday = Calendar.of(java.util.Calendar.getInstance());
        mSelected = mToday;
        mShownYear = mToday.getYear();
        mShownMonth = mToday.getMonth();
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMonthPager = new ViewPager(context);
        mMonthPager.setId(View.generateViewId());
        mWeekPager = new ViewPager(context);
        mWeekPager.setId(View.generateViewId());
        mContent.addView(mMonthPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight * 6));
        mContent.addView(mWeekPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        mWeekPager.setVisibility(GONE);
        mMonthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int year = MIN_YEAR + position / 12;
                int month = position % 12 + 1;
                if (!mSelecting && mExpand) {
                    // A swipe selects today in the current month, else the month's first day.
                    Calendar c = mToday.getYear() == year && mToday.getMonth() == month
                            ? mToday : make(year, month, 1);
                    select(c, false);
                }
            }
        });
        mWeekPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!mSelecting && !mExpand) {
                    java.util.Calendar start = weekStartAt(position);
                    Calendar c = Calendar.of(start);
                    long days = Math.round((mToday.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
                    select(days >= 0 && days < 7 ? mToday : c, false);
                }
            }
        });
    }

    // ---- views ----

    public void setMonthView(Class<?> cls) {
        mMonthViewClass = cls;
        mMonthPager.setAdapter(new MonthAdapter());
        mMonthPager.setCurrentItem(monthPosition(mSelected), false);
    }

    public void setWeekView(Class<?> cls) {
        mWeekViewClass = cls;
        mWeekPager.setAdapter(new WeekAdapter());
        mWeekPager.setCurrentItem(weekPosition(mSelected), false);
    }

    public void setWeekBar(Class<?> cls) {
        if (mWeekBar != null) mContent.removeView(mWeekBar);
        try {
            mWeekBar = (WeekBar) cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("WeekBar " + cls, e);
        }
        mContent.addView(mWeekBar, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWeekBar.onWeekStartChange(mWeekStart);
        mWeekBar.onDateSelected(mSelected, mWeekStart, false);
    }

    public void setCalendarItemHeight(int height) {
        mItemHeight = height;
        mMonthPager.getLayoutParams().height = height * 6;
        mWeekPager.getLayoutParams().height = height;
        mContent.requestLayout();
        refresh();
    }

    // ---- colours ----

    public void setSchemeColor(int schemeColor, int schemeTextColor, int schemeLunarTextColor) {
        // schemeLunarTextColor is ignored in this stub, whereas the library stores it to colour
        // the lunar text of marked days.
        mSchemeColor = schemeColor;
        mSchemeTextColor = schemeTextColor;
        refresh();
    }

    public void setSelectedColor(int selectedThemeColor, int selectedTextColor, int selectedLunarTextColor) {
        // selectedLunarTextColor is ignored in this stub, whereas the library stores it to colour
        // the lunar text of the selected day.
        mSelectedColor = selectedThemeColor;
        mSelectedTextColor = selectedTextColor;
        refresh();
    }

    public void setTextColor(int curDayTextColor, int curMonthTextColor, int otherMonthTextColor,
                             int curMonthLunarTextColor, int otherMonthLunarTextColor) {
        // curMonthLunarTextColor and otherMonthLunarTextColor are ignored in this stub, whereas
        // the library stores them for the lunar text of the cells.
        mCurDayTextColor = curDayTextColor;
        mCurMonthTextColor = curMonthTextColor;
        mOtherMonthTextColor = otherMonthTextColor;
        refresh();
    }

    // ---- week start ----

    public void setWeekStarWithSun() { setWeekStart(1); }

    public void setWeekStarWithMon() { setWeekStart(2); }

    public void setWeekStarWithSat() { setWeekStart(7); }

    private void setWeekStart(int weekStart) {
        if (mWeekStart == weekStart) return;
        mWeekStart = weekStart;
        if (mWeekBar != null) {
            mWeekBar.onWeekStartChange(weekStart);
            mWeekBar.onDateSelected(mSelected, weekStart, false);
        }
        mSelecting = true;
        if (mWeekPager.getAdapter() != null) {
            mWeekPager.getAdapter().notifyDataSetChanged();
            mWeekPager.setCurrentItem(weekPosition(mSelected), false);
        }
        mSelecting = false;
        refresh();
    }

    // ---- schemes ----

    /** Keys are Calendar.toString() (yyyyMMdd). */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes != null ? schemes : new HashMap<>();
        refresh();
    }

    public void addSchemeDate(Calendar calendar) {
        if (calendar == null || !calendar.hasScheme()) return;
        mSchemes.put(calendar.toString(), calendar);
        refresh();
    }

    public void removeSchemeDate(Calendar calendar) {
        if (calendar == null) return;
        mSchemes.remove(calendar.toString());
        refresh();
    }

    public void clearSchemeDate() {
        mSchemes.clear();
        refresh();
    }

    // ---- listeners ----

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthListener = listener;
    }

    // ---- selection and scrolling ----

    public Calendar getSelectedCalendar() { return mSelected; }

    public int getCurYear() { return mToday.getYear(); }

    public int getCurMonth() { return mToday.getMonth(); }

    public int getCurDay() { return mToday.getDay(); }

    /** month is 1 to 12. Selects the day and reports it as not clicked. */
    public void scrollToCalendar(int year, int month, int day) {
        Calendar c = make(year, month, day);
        if (year < MIN_YEAR || year > MAX_YEAR) {
            if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(c);
            return;
        }
        select(c, false);
    }

    public void scrollToCurrent() {
        select(mToday, false);
    }

    public void scrollToNext() {
        if (mExpand) mMonthPager.setCurrentItem(mMonthPager.getCurrentItem() + 1, true);
        else mWeekPager.setCurrentItem(mWeekPager.getCurrentItem() + 1, true);
    }

    public void scrollToPre() {
        if (mExpand) mMonthPager.setCurrentItem(mMonthPager.getCurrentItem() - 1, true);
        else mWeekPager.setCurrentItem(mWeekPager.getCurrentItem() - 1, true);
    }

    // ---- month / week mode (CalendarLayout's expand/shrink in the library) ----

    public boolean isExpand() { return mExpand; }

    public void expand() { setExpand(true); }

    public void shrink() { setExpand(false); }

    private void setExpand(boolean expand) {
        if (mExpand == expand) return;
        mExpand = expand;
        mSelecting = true;
        mMonthPager.setVisibility(expand ? VISIBLE : GONE);
        mWeekPager.setVisibility(expand ? GONE : VISIBLE);
        mMonthPager.setCurrentItem(monthPosition(mSelected), false);
        mWeekPager.setCurrentItem(weekPosition(mSelected), false);
        mSelecting = false;
        refresh();
    }

    void onCellClicked(Calendar calendar) {
        select(calendar, true);
    }

    void select(Calendar calendar, boolean isClick) {
        Calendar c = make(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        mSelected = c;
        mSelecting = true;
        if (mMonthPager.getAdapter() != null) mMonthPager.setCurrentItem(monthPosition(c), isClick);
        if (mWeekPager.getAdapter() != null) mWeekPager.setCurrentItem(weekPosition(c), isClick);
        mSelecting = false;
        refresh();
        if (mWeekBar != null) mWeekBar.onDateSelected(c, mWeekStart, isClick);
        if (mSelectListener != null) mSelectListener.onCalendarSelect(c, isClick);
        if (c.getYear() != mShownYear || c.getMonth() != mShownMonth) {
            mShownYear = c.getYear();
            mShownMonth = c.getMonth();
            if (mMonthListener != null) mMonthListener.onMonthChange(mShownYear, mShownMonth);
        }
    }

    /** Redraws every built page with the current schemes, selection and colours. */
    void refresh() {
        for (ViewPager pager : new ViewPager[]{mMonthPager, mWeekPager}) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child instanceof WeekView) {
                    WeekView week = (WeekView) child;
                    week.setup(this);
                    week.setWeek(weekStartAt((Integer) week.getTag()), mSelected.getMonth());
                } else if (child instanceof MonthView) {
                    MonthView month = (MonthView) child;
                    month.setup(this);
                    month.setMonth(month.mYear, month.mMonth);
                }
            }
        }
    }

    // ---- positions ----

    Calendar make(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return Calendar.of(c);
    }

    static int monthPosition(Calendar c) {
        return (c.getYear() - MIN_YEAR) * 12 + c.getMonth() - 1;
    }

    /** First day of week 0: the week start on or before 1 January of MIN_YEAR. */
    private java.util.Calendar weekBase() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(MIN_YEAR, 0, 1);
        int offset = (c.get(java.util.Calendar.DAY_OF_WEEK) - mWeekStart + 7) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -offset);
        return c;
    }

    java.util.Calendar weekStartAt(int position) {
        java.util.Calendar c = weekBase();
        c.add(java.util.Calendar.DAY_OF_MONTH, position * 7);
        return c;
    }

    int weekPosition(Calendar day) {
        long days = Math.round((day.getTimeInMillis() - weekBase().getTimeInMillis()) / 86400000.0);
        return (int) (days / 7);
    }

    private int weekCount() {
        return weekPosition(make(MAX_YEAR, 12, 31)) + 1;
    }

    private View newPage(Class<?> cls) {
        try {
            BaseView view = (BaseView) cls.getConstructor(Context.class).newInstance(getContext());
            view.setup(this);
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Calendar page " + cls, e);
        }
    }

    private final class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthView view = (MonthView) newPage(mMonthViewClass);
            view.setMonth(MIN_YEAR + position / 12, position % 12 + 1);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private final class WeekAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return weekCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WeekView view = (WeekView) newPage(mWeekViewClass);
            view.setTag(position);
            view.setWeek(weekStartAt(position), mSelected.getMonth());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
