/*
 * Robolectric tests of the MvpMDApp application class, sharing AppPrefs and the app instance the
 * runner builds from the manifest. They check that startup records a first open and new-user
 * status. They check that new-user status ends once the stored first time is a full day old when
 * resetLockAfterDay runs, and that a saved language reaches the resources in attachBaseContext.
 * They also check that activity callbacks track screens by simple class name and arm needLock.
 */
package diary.journal.daily.mood.diarywithlock;

import android.app.Activity;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MvpMDAppTest {

    @Test
    public void appProcessStartsFromTheManifest() {
        // The cast holds only because the runner creates the manifest's application class.
        MvpMDApp app = (MvpMDApp) RuntimeEnvironment.getApplication();
        assertSame(app, MvpMDApp.getInstance());
        // onCreate's initSettings recorded the first open.
        assertTrue(AppPrefs.isFirstOpen());
        assertTrue(AppPrefs.getFirstTime() > 0);
        assertTrue(AppPrefs.isNewUser());
    }

    @Test
    public void newUserWindowEndsAfterOneDay() {
        long now = System.currentTimeMillis();
        // 23 h is 82,800,000 ms back, one hour short of a day, so the user still counts as new.
        AppPrefs.setFirstTime(now - 23L * 3600_000L);
        // Re-evaluates the new-user flag from the first time just stored, so the set must come
        // before this call.
        MvpMDApp.resetLockAfterDay();
        assertTrue(AppPrefs.isNewUser());
        // Exactly 24 h back, 86,400,000 ms, is enough to end the new-user state.
        AppPrefs.setFirstTime(now - 24L * 3600_000L);
        MvpMDApp.resetLockAfterDay();
        assertFalse(AppPrefs.isNewUser());
    }

    @Test
    public void savedLanguageIsAppliedWhenTheContextIsAttached() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        // commit writes synchronously, so the language is stored before the fresh app reads it.
        AppPrefs.getAppPrefs(base).edit().putString("language", "fr").commit();
        MvpMDApp app = new MvpMDApp();
        app.attachBaseContext(base);
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void trackingArmsTheLockWhenMainIsLeftAlone() {
        MvpMDApp app = (MvpMDApp) RuntimeEnvironment.getApplication();
        // A plain Activity is tracked under its simple name, Activity, which is the key looked up
        // below.
        Activity other = Robolectric.buildActivity(Activity.class).get();
        // Cleared first so the later assertion shows the lock was armed by the callback, not left
        // over.
        app.needLock = false;
        app.onActivityResumed(other);
        assertNotNull(app.getActivity("Activity"));
        app.onActivityStopped(other);
        assertFalse(app.hasActivity("Activity"));
        // Going to the background always arms the lock.
        app.onAppBackground();
        assertTrue(app.getNeedLock());
        // Destroying the main screen while it is the only tracked one arms the lock too.
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).get();
        app.needLock = false;
        app.onActivityResumed(main);
        app.onActivityDestroyed(main);
        assertTrue(app.needLock);
        assertFalse(app.hasActivity("MainMDActivity"));
    }
}
