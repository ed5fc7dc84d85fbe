package diary.journal.daily.mood.diarywithlock.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarWidgetMDProviderTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        CalendarWidgetMDProvider.currentTimeMillis = 0;
        CalendarServiceMD1.sharedTimeMillis = 0;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void saveDiary(String folder, long time) throws Exception {
        DiaryManager manager = DiaryManager.getInstance();
        waitFor(() -> !manager.loading);
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder(folder);
        entry.setBookName("default");
        entry.setDiaryTime(time);
        DiaryTitle title = new DiaryTitle();
        DiaryBodyText titleText = new DiaryBodyText();
        titleText.setContent("Day " + folder);
        title.setTitleText(titleText);
        entry.setDiaryTitle(title);
        entry.setDiaryBodyList(new ArrayList<DiaryBody>());
        manager.saveToDatabase(entry, false);
        waitFor(() -> manager.findByFolder(folder) != null);
    }

    private String text(View root, int id) {
        CharSequence t = ((TextView) root.findViewById(id)).getText();
        return t == null ? "" : t.toString();
    }

    @Test
    public void explore() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 15);
        saveDiary("cal_1", day.getTimeInMillis());
        int id = widgets.createWidget(CalendarWidgetMDProvider.class, R.layout.calendar_widget_provider);
        waitFor(() -> !text(widgets.getViewFor(id), R.id.tvMonthTitle).isEmpty());
        View v = widgets.getViewFor(id);
        System.out.println("TITLE " + text(v, R.id.tvMonthTitle) + " / " + text(v, R.id.tvWeekDay1) + " label " + text(v, R.id.tvWidgetLabel));
        System.out.println("GRID adapter " + ((android.widget.GridView) v.findViewById(R.id.gridCalendar)).getAdapter());
        v.findViewById(R.id.btnNextMonth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("BROADCASTS " + shadowOf(app).getBroadcastIntents());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TITLE2 " + text(widgets.getViewFor(id), R.id.tvMonthTitle) + " cur " + CalendarWidgetMDProvider.currentTimeMillis);
    }
}
