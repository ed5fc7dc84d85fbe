/*
 * Launches the splash with a launcher intent, a shared-text intent and a shared-images intent. It
 * checks that each forwards to home, either after loading the stored diaries or with the share
 * extras that home hands to the editor. It also checks the progress text. setUp resets the stores,
 * and the shared titles helper turns adapter data into title strings; MainMDActivityTest uses it
 * too.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.dao;
import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.diary;
import static diary.journal.daily.mood.diarywithlock.activity.HomeFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashMDActivityTest {

    @Before
    public void setUp() {
        HomeFixtures.freshStores();
    }

    /** A2 + B4: the launcher loads the diaries already in the database, then the home screen lists them. */
    @Test
    public void launcherLoadsThenHomeListsTheDiaries() {
        long now = System.currentTimeMillis();
        // Two diaries a day apart; the newer should list first.
        dao().insert(diary("d_old", "Old day", "rain", now - 86_400_000L));
        dao().insert(diary("d_new", "New day", "sun", now));

        // The splash's own load (not one a background task of an earlier test started) reads them.
        DiaryManager.instance = null;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashMDActivity.class);
        SplashMDActivity splash = Robolectric.buildActivity(SplashMDActivity.class, launch).setup().get();
        // The splash loads before it forwards, so this polls until it has started an activity.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMDActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(2, DiaryManager.getInstance().getRecentEntries().size());

        // Builds home from the forwarded intent, as the launch would.
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, next).setup().get();
        waitFor(() -> titles(main.diaryAdapter.getData()).size() == 2);
        // Newest first by default.
        assertEquals("[New day, Old day]", titles(main.diaryAdapter.getData()).toString());
    }

    /** A2: shared text goes through mydiaryoffpage://home/editor/send to the editor, with the text. */
    @Test
    public void sharedTextIsRoutedToTheEditor() {
        // A text share forwards with toPage "edit". The text is checked with contains, since the
        // forwarded text may hold more than the shared string.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setClass(RuntimeEnvironment.getApplication(), SplashMDActivity.class)
                .putExtra(Intent.EXTRA_TITLE, "Shared")
                .putExtra(Intent.EXTRA_TEXT, "Hello from share");
        SplashMDActivity splash = Robolectric.buildActivity(SplashMDActivity.class, send).setup().get();
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainMDActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("edit", main.getStringExtra("toPage"));
        assertTrue(main.getBooleanExtra("is_action_send", false));
        assertEquals("Shared", main.getStringExtra("title"));
        assertTrue(main.getStringExtra("text"), main.getStringExtra("text").contains("Hello from share"));

        // Home reacts to those extras during setup, starting the editor right away.
        MainMDActivity home = Robolectric.buildActivity(MainMDActivity.class, main).setup().get();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(EditorMDActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Shared", editor.getStringExtra("title"));
        assertTrue(editor.getBooleanExtra("is_action_send", false));
    }

    /** A2: several shared images travel as the link's urilist and reach the editor as uri_list. */
    @Test
    public void sharedImagesTravelAsUriList() {
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.parse("content://media/external/images/media/11"));
        images.add(Uri.parse("content://media/external/images/media/12"));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), SplashMDActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        SplashMDActivity splash = Robolectric.buildActivity(SplashMDActivity.class, send).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull(main);
        // Both Uris arrive in order under "uri_list".
        assertEquals(images, main.getParcelableArrayListExtra("uri_list"));
        // No text or title shared: none is invented.
        assertEquals(null, main.getStringExtra("text"));
        assertEquals(null, main.getStringExtra("title"));
    }

    /** A2: counted progress is shown up to 98 %, the load's own 99 always. */
    @Test
    public void progressShowsCountedStepsUpTo98() {
        SplashMDActivity splash = Robolectric.buildActivity(SplashMDActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Three counted steps of a total of 4 give 3/4, which shows as 75%.
            splash.updateProgress(-1, 4);
        }
        HomeFixtures.idle();
        assertTrue(splash.loading_text.getText().toString(), splash.loading_text.getText().toString().endsWith(" 75%"));
        // The fourth count of a total of 1 would be 400 %: kept off screen.
        splash.updateProgress(-1, 1);
        HomeFixtures.idle();
        assertTrue(splash.loading_text.getText().toString().endsWith(" 75%"));
        // An explicit 99 is always shown and also moves the progress bar to 99.
        splash.updateProgress(99, 4);
        HomeFixtures.idle();
        assertTrue(splash.loading_text.getText().toString().endsWith(" 99%"));
        assertEquals(99, splash.pb_loading.getProgress());
    }

    /**
     * Skips null entries (ad slots) and returns each diary's title text in list order.
     */
    static List<String> titles(List<DiaryEntry> entries) {
        List<String> titles = new ArrayList<>();
        for (DiaryEntry entry : entries) {
            if (entry != null) {
                titles.add(entry.getDiaryTitle().getTitleText().getContent());
            }
        }
        return titles;
    }
}
