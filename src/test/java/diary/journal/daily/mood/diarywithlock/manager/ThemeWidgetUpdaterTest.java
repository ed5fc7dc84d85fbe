/*
 * Checks that deleting a diary from the home list redraws a placed calendar widget, so that the
 * deleted day loses its marker. The test saves a diary on the 10th of the current month and places
 * a calendar widget through Robolectric's shadow widget manager. It then confirms that the day's
 * bottom line is shown. Next it starts the home activity on a fresh manager, deletes the matching
 * row through the long-press, menu and dialog path, waits for the widget to be drawn again and
 * checks that the line is gone. The store, grid and polling helpers come from the calendar widget
 * test.
 */
package diary.journal.daily.mood.diarywithlock.manager;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.CalendarServiceMD1;

import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.cellOfDay;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.freshStores;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.gridCells;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.saveDiary;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.text;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeWidgetUpdaterTest {

    @Test
    public void deletingADiaryOnHomeRefreshesTheCalendarWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // freshStores also resets the static month state, so the widget opens on the current
        // month, which holds the diary's day.
        freshStores();
        Calendar day = Calendar.getInstance();
        // Day 10 exists in every month, so setting it never rolls the date into the next month.
        day.set(Calendar.DAY_OF_MONTH, 10);
        saveDiary("upd_10", day.getTimeInMillis());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CalendarWidgetMDProvider.class, R.layout.calendar_widget_provider);
        // The month title is empty until the provider has drawn the widget, so a non-empty title
        // means the first update has run.
        waitFor(() -> !text(widgets.getViewFor(id), R.id.tvMonthTitle).isEmpty());
        CalendarWidgetMDProvider provider = (CalendarWidgetMDProvider) widgets.getAppWidgetProviderFor(id);
        assertEquals(View.VISIBLE, cellOfDay(gridCells(app, provider), 10).findViewById(R.id.line_bottom).getVisibility());

        // On the home list the user long-presses the diary of the 10th and deletes it.
        DiaryManager.instance = null; // the app opens: home loads the diaries from the database
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        // The home adapter fills asynchronously; waitFor idles the main looper until the one saved
        // diary has arrived.
        waitFor(() -> main.diaryAdapter.getData().size() == 1);
        List<DiaryEntry> rows = main.diaryAdapter.getData();
        int index = 0;
        // The scan skips null rows and stops at the row whose folder matches. It relies on that
        // row being present; otherwise get throws once index passes the end.
        while (rows.get(index) == null || !"upd_10".equals(rows.get(index).getFolder())) {
            index++;
        }
        // Mark the placed widget as drawn before the change, to see it redrawn.
        ((TextView) widgets.getViewFor(id).findViewById(R.id.tvMonthTitle)).setText("");
        // The row is long-pressed first, and only then are the menu item and the latest dialog's
        // button used, in this order.
        main.itemLongClickListener.onItemLongClick(main.diaryAdapter, null, index);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.hg));
        ShadowDialog.getLatestDialog().findViewById(R.id.ie).performClick();

        waitFor(() -> !text(widgets.getViewFor(id), R.id.tvMonthTitle).isEmpty());
        List<View> cells = gridCells(app, provider);
        // The redraw rebuilds the grid from the diaries still stored, and the 10th no longer has
        // one.
        assertEquals(View.GONE, cellOfDay(cells, 10).findViewById(R.id.line_bottom).getVisibility());
    }
}
