/*
 * Tests the calendar home-screen widget: its header, month navigation, the week-start setting and
 * the day grid served by CalendarServiceMD1. Static helpers reset singletons and static month
 * state, insert diary rows into the database, and poll while advancing the main looper. gridCells
 * builds the grid as a launcher would, by binding the provider's service intent and applying each
 * RemoteViews. Cells are found by day number and told apart by text color, because the grid starts
 * with days of the previous month. The manager, lite and mood widget tests reuse these helpers.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import editor.style.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetMDProviderTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    /** Each Robolectric test has a new files dir: forget the stores opened on an earlier one. */
    public static void freshStores() {
        // Nulling the singletons makes the next getInstance open stores in this test's files dir.
        DiaryManager.instance = null;
        diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager.instance = null;
        // The chosen month is static provider state; each test starts on the current month.
        CalendarWidgetMDProvider.currentTimeMillis = 0;
        // The service keeps its own copy of the month, and gridCells reads that copy; the last
        // test sets only this field to choose the grid's month.
        CalendarServiceMD1.sharedTimeMillis = 0;
    }

    @Before
    public void setUp() {
        freshStores();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Each round sleeps, then moves the looper clock ahead 50 ms, so delayed posts run as well.
     * The deadline is 20 seconds, after which the assert reports "timed out".
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A diary row in the app's database, then loaded by DiaryManager as at app start. */
    public static void saveDiary(String folder, long time) throws Exception {
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder(folder);
        entry.setBookName("default");
        entry.setDiaryTime(time);
        entry.setCreateTime(time);
        DiaryTitle title = new DiaryTitle();
        DiaryBodyText titleText = new DiaryBodyText();
        titleText.setContent("Day " + folder);
        title.setTitleText(titleText);
        entry.setDiaryTitle(title);
        List<DiaryBody> bodies = new ArrayList<>();
        DiaryBodyText body = new DiaryBodyText();
        body.setContent("a day");
        // The editor saves each text body with its html too; the home list shows that html.
        body.setContentHtml("a day");
        bodies.add(body);
        entry.setDiaryBodyList(bodies);
        // The row goes straight into the DAO without passing through DiaryManager. The manager is
        // therefore dropped and rebuilt so that it loads the row, and the wait ends when the new
        // instance finds the folder.
        diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager.getInstance().getDaoSession().getDiaryEntryDao().insert(entry);
        DiaryManager.instance = null;
        waitFor(() -> DiaryManager.getInstance().findByFolder(folder) != null);
    }

    public static String text(View root, int id) {
        CharSequence t = ((TextView) root.findViewById(id)).getText();
        // A null text becomes "", so callers can test isEmpty without a null check.
        return t == null ? "" : t.toString();
    }

    public static String monthTitle(long time) {
        // The pattern matches the widget's month title in the default locale; for example, a time
        // in March 2024 gives "Mar/2024" in an English locale.
        return new SimpleDateFormat("MMM/yyyy", Locale.getDefault()).format(new Date(time));
    }

    /** The grid as the launcher gets it: the provider's service intent bound to CalendarServiceMD1. */
    public static List<View> gridCells(Application app, CalendarWidgetMDProvider provider) {
        Intent bind = provider.createServiceIntent(app, CalendarServiceMD1.class, R.color.widget_primary, 0);
        // A new service and factory on each call make the grid re-read the stored diaries and the
        // shared month. onCreate runs, then onDataSetChanged, before getCount, in the order a
        // launcher uses.
        CalendarServiceMD1 service = Robolectric.buildService(CalendarServiceMD1.class, bind).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bind);
        factory.onCreate();
        factory.onDataSetChanged();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is inflated under a throwaway FrameLayout to give a real view tree
            // that can be searched by id.
            cells.add(factory.getViewAt(i).apply(app, new FrameLayout(app)));
        }
        return cells;
    }

    public static boolean inMonth(View cell) {
        // Only this exact color counts as in-month. A day with a diary is drawn in the primary
        // color instead, so inMonth is false for it.
        return ((TextView) cell.findViewById(R.id.tvDayNumber)).getCurrentTextColor() == Color.parseColor("#EB000000");
    }

    public static View cellOfDay(List<View> cells, int day) {
        for (View cell : cells) {
            // A marked day fails inMonth, so the visible bottom line accepts it instead. Requiring
            // one of the two skips leading cells of the previous month that share the number.
            if (text(cell, R.id.tvDayNumber).equals(String.valueOf(day)) && (inMonth(cell) || cell.findViewById(R.id.line_bottom).getVisibility() == View.VISIBLE)) {
                return cell;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private int addWidget() throws InterruptedException {
        int id = widgets.createWidget(CalendarWidgetMDProvider.class, R.layout.calendar_widget_provider);
        // An empty title means the provider's first update has not run yet.
        waitFor(() -> !text(widgets.getViewFor(id), R.id.tvMonthTitle).isEmpty());
        return id;
    }

    @Test
    public void addedCalendarMarksTheDiaryDayAndNextMovesToTheNextMonth() throws Exception {
        Calendar day = Calendar.getInstance();
        // The 15th exists in every month, so adding a month below keeps the same day.
        day.set(Calendar.DAY_OF_MONTH, 15);
        saveDiary("cal_15", day.getTimeInMillis());

        int id = addWidget();
        View widget = widgets.getViewFor(id);
        assertEquals(monthTitle(System.currentTimeMillis()), text(widget, R.id.tvMonthTitle));
        assertEquals(app.getString(R.string.widget_label), text(widget, R.id.tvWidgetLabel));
        CalendarWidgetMDProvider provider = (CalendarWidgetMDProvider) widgets.getAppWidgetProviderFor(id);

        List<View> cells = gridCells(app, provider);
        View marked = cellOfDay(cells, 15);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.line_bottom).getVisibility());
        // The expected color is the theme's primary color when set, otherwise the widget_primary
        // resource passed in the service intent.
        assertEquals(BaseActivity.getPrimaryColor(app) != 0 ? BaseActivity.getPrimaryColor(app) : app.getColor(R.color.widget_primary),
                ((TextView) marked.findViewById(R.id.tvDayNumber)).getCurrentTextColor());
        assertEquals(View.GONE, cellOfDay(cells, 16).findViewById(R.id.line_bottom).getVisibility());

        // The user taps the next-month arrow on the home screen.
        assertTrue(widget.findViewById(R.id.btnNextMonth).performClick());
        day.add(Calendar.MONTH, 1);
        String next = monthTitle(day.getTimeInMillis());
        waitFor(() -> next.equals(text(widgets.getViewFor(id), R.id.tvMonthTitle)));
        List<View> nextCells = gridCells(app, provider);
        // The diary is dated this month, so the 15th of the next month has no marker.
        assertFalse(cellOfDay(nextCells, 15).findViewById(R.id.line_bottom).getVisibility() == View.VISIBLE);
        int inMonth = 0;
        for (View cell : nextCells) {
            inMonth += inMonth(cell) ? 1 : 0;
        }
        // No day of the next month has a diary, so every day keeps the in-month color; the count
        // then equals the month's length, for example 30 for April.
        assertEquals(day.getActualMaximum(Calendar.DAY_OF_MONTH), inMonth);
    }

    /** Leading cells (days of the previous month) before the 1st, for the month of the given time. */
    private List<String> leadingDays(CalendarWidgetMDProvider provider, long time) {
        // Both copies are set, so the grid is built for the given month without a broadcast or a
        // redraw.
        CalendarWidgetMDProvider.currentTimeMillis = time;
        CalendarServiceMD1.sharedTimeMillis = time;
        List<String> days = new ArrayList<>();
        for (View cell : gridCells(app, provider)) {
            if (inMonth(cell)) {
                break;
            }
            days.add(text(cell, R.id.tvDayNumber));
        }
        return days;
    }

    private static long date(int year, int month0, int day) {
        Calendar c = Calendar.getInstance();
        // Hour 12 leaves half a day of margin on each side, so a shift of an hour cannot move the
        // time to a neighbouring date.
        c.set(year, month0, day, 12, 0, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void weekStartOrdersTheHeaderAndTheLeadingDays() throws Exception {
        // The array is indexed by Calendar day constants, SUNDAY=1 through SATURDAY=7, so slot 0
        // stays unused.
        String[] names = new String[8];
        Calendar c = Calendar.getInstance();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
            c.set(Calendar.DAY_OF_WEEK, d);
            names[d] = new SimpleDateFormat("EEE", Locale.getDefault()).format(c.getTime());
        }
        // 1 February 2026 is a Sunday.
        long feb2026 = date(2026, Calendar.FEBRUARY, 10);

        AppPrefs.setWeekStart(2); // Monday
        int id = addWidget();
        View widget = widgets.getViewFor(id);
        assertEquals(names[Calendar.MONDAY], text(widget, R.id.tvWeekDay1));
        assertEquals(names[Calendar.SUNDAY], text(widget, R.id.tvWeekDay7));
        CalendarWidgetMDProvider provider = (CalendarWidgetMDProvider) widgets.getAppWidgetProviderFor(id);
        // With Monday first, Sunday the 1st sits in column seven, so the six January days from
        // Monday the 26th to Saturday the 31st lead.
        assertEquals(List.of("26", "27", "28", "29", "30", "31"), leadingDays(provider, feb2026));

        AppPrefs.setWeekStart(Calendar.SATURDAY);
        // onRefresh redraws the header; leadingDays rebuilds the grid by itself, so the grid needs
        // no refresh.
        provider.onRefresh(app);
        waitFor(() -> names[Calendar.SATURDAY].equals(text(widgets.getViewFor(id), R.id.tvWeekDay1)));
        assertEquals(names[Calendar.FRIDAY], text(widgets.getViewFor(id), R.id.tvWeekDay7));
        // With Saturday first, only Saturday 31 January comes before Sunday the 1st.
        assertEquals(List.of("31"), leadingDays(provider, feb2026));
        // 1 May 2026 is a Friday: Saturday first puts six days of April before it.
        assertEquals(List.of("25", "26", "27", "28", "29", "30"), leadingDays(provider, date(2026, Calendar.MAY, 3)));

        AppPrefs.setWeekStart(Calendar.SUNDAY);
        // With Sunday first, the 1st falls in the first column, so no leading cells remain.
        assertEquals(List.of(), leadingDays(provider, feb2026));
        // The system default (-1) follows the locale's first day.
        AppPrefs.setWeekStart(-1);
        provider.onRefresh(app);
        // Calendar.getInstance uses the default locale, which supplies its first day of the week.
        String first = names[Calendar.getInstance().getFirstDayOfWeek()];
        waitFor(() -> first.equals(text(widgets.getViewFor(id), R.id.tvWeekDay1)));
    }

    @Test
    public void arrowsCrossYearsAndTheGridKeepsMonthBoundaries() throws Exception {
        AppPrefs.setWeekStart(Calendar.SUNDAY);
        int id = addWidget();
        CalendarWidgetMDProvider provider = (CalendarWidgetMDProvider) widgets.getAppWidgetProviderFor(id);
        // The action strings name CalendarWidgetProvider; setClass still delivers them to
        // CalendarWidgetMDProvider.
        String pre = "diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetProvider.PRE";
        String next = "diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetProvider.NEXT";

        // PRE from January goes to December of the year before.
        app.sendBroadcast(new Intent(pre).setClass(app, CalendarWidgetMDProvider.class)
                .putExtra("widget_time_mills", date(2026, Calendar.JANUARY, 31)));
        // Each broadcast carries its starting time in widget_time_mills. The third step starts
        // from 2024 although the widget shows 2026, which proves each move starts from the extra.
        waitFor(() -> monthTitle(date(2025, Calendar.DECEMBER, 1)).equals(text(widgets.getViewFor(id), R.id.tvMonthTitle)));
        // NEXT from December 31 goes to January of the next year.
        app.sendBroadcast(new Intent(next).setClass(app, CalendarWidgetMDProvider.class)
                .putExtra("widget_time_mills", date(2025, Calendar.DECEMBER, 31)));
        waitFor(() -> monthTitle(date(2026, Calendar.JANUARY, 1)).equals(text(widgets.getViewFor(id), R.id.tvMonthTitle)));
        // NEXT from January 31 lands in February, not in March.
        app.sendBroadcast(new Intent(next).setClass(app, CalendarWidgetMDProvider.class)
                .putExtra("widget_time_mills", date(2024, Calendar.JANUARY, 31)));
        // Setting the month alone on 31 January would overflow past the 29 days of February 2024
        // into 2 March, so the move has to keep the result in February.
        waitFor(() -> monthTitle(date(2024, Calendar.FEBRUARY, 1)).equals(text(widgets.getViewFor(id), R.id.tvMonthTitle)));

        // March 2024 starts on a Friday: the leap February's last five days lead, March ends the grid.
        List<View> cells;
        CalendarServiceMD1.sharedTimeMillis = date(2024, Calendar.MARCH, 1);
        cells = gridCells(app, provider);
        // The grid ends on the month's last day with no trailing cells: five leading days plus 31
        // gives 36.
        assertEquals(5 + 31, cells.size());
        assertEquals("25", text(cells.get(0), R.id.tvDayNumber));
        assertEquals("29", text(cells.get(4), R.id.tvDayNumber));
        // The 29th belongs to the leap February and so is not drawn in the in-month color.
        assertFalse(inMonth(cells.get(4)));
        assertEquals("1", text(cells.get(5), R.id.tvDayNumber));
        assertEquals("31", text(cells.get(cells.size() - 1), R.id.tvDayNumber));
        // January 2024 leads with the last day of December 2023 (Monday the 1st).
        CalendarServiceMD1.sharedTimeMillis = date(2024, Calendar.JANUARY, 20);
        cells = gridCells(app, provider);
        assertEquals("31", text(cells.get(0), R.id.tvDayNumber));
        // Any time within January gives this grid: one leading day plus 31 days gives 32 cells.
        assertEquals(1 + 31, cells.size());
    }
}
