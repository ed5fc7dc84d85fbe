/*
 * Tests that tapping a mood in the mood widget ends with the editor opened for that mood. The test
 * binds MoodMDService as a launcher would and checks that there is one row per mood of the current
 * style. It then fills the provider's row template with the third row's mood and runs the
 * trampoline. Finally it follows the started intent into the home activity, which starts the
 * editor with the mood extras.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.text;
import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoodWidgetMDProviderTest {

    @org.junit.Before
    public void setUp() {
        CalendarWidgetMDProviderTest.freshStores();
    }

    @Test
    public void moodTapOpensTheEditorWithThatMood() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MoodWidgetMDProvider.class, R.layout.mood_widget_provider);
        waitFor(() -> !text(widgets.getViewFor(id), R.id.tvDes).isEmpty());
        assertEquals(app.getString(R.string.widget_description), text(widgets.getViewFor(id), R.id.tvDes));

        // The launcher binds the list to MoodMDService: one row per mood of the current style.
        MoodWidgetMDProvider provider = (MoodWidgetMDProvider) widgets.getAppWidgetProviderFor(id);
        Intent bind = provider.getServiceIntent(app);
        MoodMDService service = Robolectric.buildService(MoodMDService.class, bind).create().get();
        MoodMDService.WidgetViewFactory factory = (MoodMDService.WidgetViewFactory) service.onGetViewFactory(bind);
        // The items are filled in onDataSetChanged, and getCount and getViewAt read them
        // afterwards.
        factory.onDataSetChanged();
        assertEquals(ResourceMDManager.getInstance().getCurrentMoodStyle().getMoodEntryList().size(), factory.getCount());
        // Index 2 requires the current style to have at least three moods.
        View row = factory.getViewAt(2).apply(app, new android.widget.FrameLayout(app));
        assertEquals(R.id.moodItem, row.getId());
        // items is the same list that getCount counts, so it gives the name of the row applied
        // above.
        String mood = factory.items.get(2).getMoodName();

        // A row tap: the list's template (action 110031) filled in with the row's mood.
        Intent tap = shadowOf(provider.createPendingIntent(app, 110031)).getSavedIntent();
        // fillIn merges the row's extras into the template, as a launcher does for a tapped list
        // row.
        tap.fillIn(new Intent().putExtra("widget_mood_name", mood), 0);
        WidgetMessageMDActivity trampoline = LiteWidgetMDProviderTest.open(tap);
        // The trampoline finishes in onCreate, so open never resumes it.
        assertTrue(trampoline.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMDActivity.class.getName(), main.getComponent().getClassName());

        MainMDActivity home = Robolectric.buildActivity(MainMDActivity.class, main).setup().get();
        // Idling lets the home activity handle the incoming intent, which starts the editor.
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorMDActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("is_action_mood", false));
        assertEquals(mood, editor.getStringExtra("widget_mood_name"));
    }
}
