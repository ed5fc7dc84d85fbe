/*
 * Tests the three tap targets of the lite widget. Each tap first starts WidgetMessageMDActivity, a
 * trampoline that receives an integer action type. tap checks that type, runs the trampoline
 * through open and returns the activity the trampoline starts next. The test checks that the
 * record and write taps reach the home activity asking for the editor page, and that the widget
 * body opens the app's home link.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;

import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.text;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiteWidgetMDProviderTest {

    @org.junit.Before
    public void setUp() {
        // This resets the singletons and the static calendar month that earlier tests may have
        // left behind.
        CalendarWidgetMDProviderTest.freshStores();
    }

    /** Taps a view of the placed widget and runs the trampoline the tap opens; returns what it starts. */
    static Intent tap(Application app, View button, int expectedType) {
        assertTrue(button.performClick());
        // The click's started activity is taken from the application shadow's queue; the next call
        // returns the activity started by the trampoline.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetMessageMDActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(expectedType, tap.getIntExtra("widget_action_type", -1));
        open(tap);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the trampoline as Android does: an activity that finishes in onCreate is never resumed. */
    static WidgetMessageMDActivity open(Intent tap) {
        org.robolectric.android.controller.ActivityController<WidgetMessageMDActivity> controller =
                Robolectric.buildActivity(WidgetMessageMDActivity.class, tap).create();
        // Android never starts or resumes an activity that finished in onCreate, so the remaining
        // lifecycle steps run only when it is still alive.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    @Test
    public void recordAndHomeTapsOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(LiteWidgetMDProvider.class, R.layout.lite_widget_provider);
        // The label is set on the first update, so a non-empty label means the widget has been
        // drawn.
        waitFor(() -> !text(widgets.getViewFor(id), R.id.tvWidgetLabel).isEmpty());
        View widget = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.widget_label), text(widget, R.id.tvWidgetLabel));

        Intent record = tap(app, widget.findViewById(R.id.btnLiteShortcut), 110021);
        assertEquals(MainMDActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("edit", record.getStringExtra("toPage"));
        // The default is false, so a missing extra fails this check.
        assertTrue(record.getBooleanExtra("is_action_record", false));

        Intent write = tap(app, widget.findViewById(R.id.btnLiteAction), 110011);
        assertEquals("edit", write.getStringExtra("toPage"));

        // The widget's body opens the app's home link, which the launcher activity serves.
        Intent home = tap(app, widget.findViewById(R.id.layoutLiteWidget), 110001);
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals(Uri.parse("mydiaryoffpage://home"), home.getData());
        // Exactly one activity in the manifest resolves the link, so the VIEW intent reaches a
        // single target.
        assertEquals(1, app.getPackageManager().queryIntentActivities(home, 0).size());
    }
}
