package diary.journal.daily.mood.diarywithlock.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;

import static diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProviderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoodWidgetMDProviderTest {

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MoodWidgetMDProvider.class, R.layout.mood_widget_provider);
        waitFor(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.tvDes)).getText().length() > 0);
        MoodWidgetMDProvider provider = (MoodWidgetMDProvider) widgets.getAppWidgetProviderFor(id);
        MoodMDService service = Robolectric.setupService(MoodMDService.class);
        MoodMDService.WidgetViewFactory factory = (MoodMDService.WidgetViewFactory) service.onGetViewFactory(provider.getServiceIntent(app));
        factory.onDataSetChanged();
        System.out.println("COUNT " + factory.getCount() + " " + factory.items.get(2).getMoodName());
        View cell = factory.getViewAt(2).apply(app, new android.widget.FrameLayout(app));
        System.out.println("CELL " + cell);
        PendingIntent template = provider.createPendingIntent(app, 110031);
        Intent tap = shadowOf(template).getSavedIntent();
        tap.fillIn(new Intent().putExtra("widget_mood_name", factory.items.get(2).getMoodName()), 0);
        WidgetMessageMDActivity tramp = Robolectric.buildActivity(WidgetMessageMDActivity.class, tap).setup().get();
        Intent main = shadowOf(app).getNextStartedActivity();
        System.out.println("MAIN " + main + " " + main.getExtras());
        MainMDActivity m = Robolectric.buildActivity(MainMDActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ed = shadowOf(m).getNextStartedActivity();
        System.out.println("ED " + ed + " " + (ed == null ? null : ed.getExtras()));
        EditorMDActivity e = Robolectric.buildActivity(EditorMDActivity.class, ed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MOOD " + e.editorMDContainer.getEditorLayer().getDateAndMoodWidget().getMoodEntry());
    }
}
