package diary.journal.daily.mood.diarywithlock.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.haibin.calendarview.MonthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivityTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Calendar (job G20): a month with two diaries, their days marked, one day's diaries listed. */
@RunWith(RobolectricTestRunner.class)
public class SimpleCalendarMDMDActivityTest {

    static long time(int year, int month0, int day, int hour) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month0, day, hour, 0);
        return c.getTimeInMillis();
    }

    @Before
    public void diaries() throws Exception {
        TagSettingMDActivityTest.clearAll();
        TagSettingMDActivityTest.saveDiary("m5", "Fifth", time(2026, 2, 5, 10));
        TagSettingMDActivityTest.saveDiary("m17", "Seventeenth", time(2026, 2, 17, 9));
        TagSettingMDActivityTest.saveDiary("a20", "April", time(2026, 3, 20, 9));
    }

    /** The calendar as the widget's deep link opens it through home: day "2026-2-17", 0-based month. */
    private SimpleCalendarMDMDActivity openOnMarch17() {
        Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), MainMDActivity.class);
        fromWidget.putExtra("fromUrlLaunch", true);
        fromWidget.putExtra("toPage", "calendar");
        fromWidget.putExtra("widget_calendar_day", "2026-2-17");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleCalendarMDMDActivity.class);
        intent.putExtra("widget_calendar_day", fromWidget.getStringExtra("widget_calendar_day"));
        SimpleCalendarMDMDActivity activity = Robolectric.buildActivity(SimpleCalendarMDMDActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MonthView shownMonth(SimpleCalendarMDMDActivity activity) {
        return (MonthView) shownPage(activity, 0);
    }

    /** The page on screen of the month (0) or week (1) pager. */
    private static View shownPage(SimpleCalendarMDMDActivity activity, int pagerIndex) {
        ViewGroup content = (ViewGroup) activity.calendarView.getChildAt(0);
        List<ViewPager> pagers = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ViewPager) {
                pagers.add((ViewPager) content.getChildAt(i));
            }
        }
        ViewPager pager = pagers.get(pagerIndex);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The day numbers the page marks as diary days: underlined (month) or ringed (week). */
    private static List<String> markedDays(View page) {
        List<String> marked = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)) {
            String lastText;
            boolean ringed;

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                ringed = paint.getStyle() == Paint.Style.STROKE;
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lastText = text;
                if (ringed) {
                    marked.add(text);
                }
                ringed = false;
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                marked.add(lastText);
            }
        };
        page.draw(canvas);
        return marked;
    }

    /** Taps a day cell of a page, drawn first as the screen would before a user sees it. */
    private static void tapCell(View page, int index) {
        markedDays(page);
        float x = (index % 7 + 0.5f) * page.getWidth() / 7f;
        float y = (index / 7 + 0.5f) * page.getHeight() / 6f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> listedFolders(SimpleCalendarMDMDActivity activity) {
        List<String> folders = new ArrayList<>();
        for (DiaryEntry entry : activity.adapter.getData()) {
            folders.add(entry.getFolder());
        }
        return folders;
    }

    @Test
    public void monthMarksDiaryDaysAndListsTheTappedDay() {
        AppPrefs.setWeekStart(java.util.Calendar.SUNDAY);
        SimpleCalendarMDMDActivity activity = openOnMarch17();
        assertEquals(2026, activity.calendarView.getSelectedCalendar().getYear());
        assertEquals(3, activity.calendarView.getSelectedCalendar().getMonth());
        assertEquals(17, activity.calendarView.getSelectedCalendar().getDay());
        assertEquals(Arrays.asList("m17"), listedFolders(activity));

        MonthView page = shownMonth(activity);
        // The chosen day is drawn as selected; the other diary day is underlined.
        assertEquals(Arrays.asList("5"), markedDays(page));
        // 1 March 2026 is a Sunday: with weeks from Sunday the 5th is the fifth cell.
        tapCell(page, 4);
        assertEquals(5, activity.calendarView.getSelectedCalendar().getDay());
        assertEquals(Arrays.asList("m5"), listedFolders(activity));
        assertEquals(View.GONE, activity.emptyText.getVisibility());
        assertEquals(Arrays.asList("17"), markedDays(page));
        // A day without diaries shows the empty text.
        tapCell(page, 5);
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        // A tap on a listed diary opens its detail.
        tapCell(page, 16);
        activity.onItemClick(activity.adapter, null, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("DiaryDetailMDActivity", detail.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void weekStartMovesTheCellsAndTheWeekRowFollowsTheSelection() {
        AppPrefs.setWeekStart(java.util.Calendar.MONDAY);
        SimpleCalendarMDMDActivity activity = openOnMarch17();
        MonthView page = shownMonth(activity);
        // With weeks from Monday, 23 February fills the first cell and the 5th moves to cell 10.
        tapCell(page, 10);
        assertEquals(5, activity.calendarView.getSelectedCalendar().getDay());
        assertEquals(Arrays.asList("m5"), listedFolders(activity));
        tapCell(page, 0);
        assertEquals(2, activity.calendarView.getSelectedCalendar().getMonth());
        assertEquals(23, activity.calendarView.getSelectedCalendar().getDay());

        // The title switches to the single week row; the deep link moves it to another day.
        activity.monthTitle.performClick();
        assertEquals(false, activity.calendarView.isExpand());
        activity.navigateToDay(null, "2026-2-18");
        shadowOf(Looper.getMainLooper()).idle();
        View week = shownPage(activity, 1);
        // The week of Monday 16 March, the 17th ringed as a diary day.
        assertEquals(Arrays.asList("17"), markedDays(week));
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        tapCell(week, 1);
        assertEquals(Arrays.asList("m17"), listedFolders(activity));
        activity.navigateToDay(null, "2026-2-x");
        assertEquals(17, activity.calendarView.getSelectedCalendar().getDay());
    }
}
