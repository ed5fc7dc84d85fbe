/*
 * Robolectric tests of how widget taps are routed. Each test takes the Intent saved in a
 * LiteWidgetMDProvider pending intent and opens it through LiteWidgetMDProviderTest.open. It then
 * reads the launches recorded on the application, or on the WidgetMessageMDActivity that open
 * returns. Those launches sit in a queue that reads consume, so each test clears it and reads it
 * in launch order. The first test covers a day tap with and without a running home screen; the
 * second covers the camera permission fallback, the single capture request and the photo hand-off
 * to MainMDActivity.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import basewidget.BaseWidgetProvider;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.calendar.SimpleCalendarMDMDActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetMessageMDActivityTest {

    @org.junit.Before
    public void setUp() {
        // Runs before every test method and borrows the calendar widget test's reset helper, so
        // tests here start from the state it sets whatever order JUnit runs them in.
        CalendarWidgetMDProviderTest.freshStores();
    }
    /**
     * JUnit builds a new test instance per test method, so this field is read afresh from the
     * Robolectric application of each run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent tap(int type) {
        // Robolectric's PendingIntent shadow keeps the Intent it wraps; getSavedIntent returns
        // that Intent, so the test can extend and open what the widget would fire.
        return shadowOf(new LiteWidgetMDProvider().createPendingIntent(app, type)).getSavedIntent();
    }

    @Test
    public void calendarDayTapGoesThroughHomeOrStraightToTheCalendar() {
        // putExtra changes and returns the same Intent, so dayTap keeps the day and is opened
        // twice below.
        Intent dayTap = tap(110032).putExtra("widget_calendar_day", "2026-1-15");
        LiteWidgetMDProviderTest.open(dayTap);
        // getNextStartedActivity removes the intent it returns from the application's queue, so
        // each read consumes one launch.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMDActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("calendar", main.getStringExtra("toPage"));
        assertEquals("2026-1-15", main.getStringExtra("widget_calendar_day"));

        // With the home screen already open, the calendar and the editor open on top of it.
        Robolectric.buildActivity(MainMDActivity.class).setup();
        // Idling runs what setup posted to the main looper, and the clear then drops anything
        // setup started, so the next read sees only what the second day tap launches.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        LiteWidgetMDProviderTest.open(dayTap);
        Intent calendar = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleCalendarMDMDActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("2026-1-15", calendar.getStringExtra("widget_calendar_day"));
        // With the home screen still running, this action code opens EditorMDActivity, as the next
        // assertion checks.
        LiteWidgetMDProviderTest.open(tap(110013));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorMDActivity.class.getName(), editor.getComponent().getClassName());

        // An unknown action starts nothing.
        LiteWidgetMDProviderTest.open(tap(123456));
        // Null also depends on the queue being empty here, which holds because the editor intent
        // was already read.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cameraTapTakesAPhotoOnceAndHandsItToTheEditor() {
        // Without the camera permission the editor's camera link opens, to ask for it there.
        LiteWidgetMDProviderTest.open(tap(110022));
        // No camera permission has been granted at this point, so the launch read here is the
        // editor fallback marked by is_action_camera.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertTrue(asked.getBooleanExtra("is_action_camera", false));
        // The editor clears the camera guard when it closes (releaseEventsAndState); it is not started here.
        diary.journal.daily.mood.diarywithlock.MvpMDApp.getInstance().startedCount = 0;
        // Drops any launch left from the fallback tap, so later reads show only what the permitted
        // tap starts.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Robolectric's package manager resolves an implicit intent only to activities registered
        // like this, so this gives ACTION_IMAGE_CAPTURE a handler.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        WidgetMessageMDActivity trampoline = LiteWidgetMDProviderTest.open(tap(110022));
        // A startActivityForResult launch is recorded on the activity's own shadow, not the
        // application's, so it is read from the trampoline.
        ShadowActivity.IntentForResult capture = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT is the Uri the capture should write to; it is compared with PHOTO_URI once
        // the result comes back.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A second camera tap while the camera is open is dropped.
        shadowOf(app).clearNextStartedActivities();
        // The first trampoline is still waiting for its capture, so this repeat tap starts nothing
        // and its activity finishes itself.
        Activity second = LiteWidgetMDProviderTest.open(tap(110022));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(second.isFinishing());

        // Delivers RESULT_OK for the capture request as if the camera had returned. The result
        // Intent is empty, so PHOTO_URI can only come from the Uri in the capture request.
        shadowOf(trampoline).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainMDActivity.class), main.getComponent());
        assertTrue(main.getBooleanExtra("is_action_camera", false));
        assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), main.getStringExtra("PHOTO_URI"));
        // After handing the photo to MainMDActivity the trampoline finishes.
        assertTrue(trampoline.isFinishing());
    }
}
