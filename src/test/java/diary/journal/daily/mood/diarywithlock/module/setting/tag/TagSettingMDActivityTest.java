/*
 * Tests the tag settings page and the tag detail page against the process-wide DiaryManager.
 * Static helpers save tagged diaries straight through the manager and empty it before each test.
 * waitFor polls a condition while idling the main looper, because loading and saving finish
 * asynchronously. The first test adds a tag through the menu dialog and checks that a duplicate is
 * refused and that the merged tag list is ordered. It then checks that tapping a used tag starts
 * the detail page with its diaries. The second test sees the detail page finish once no listed
 * diary carries the requested tag.
 */
package diary.journal.daily.mood.diarywithlock.module.setting.tag;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.notelist.TagItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tags (job G19): add a tag in tag settings, then open one tag's diaries. */
@RunWith(RobolectricTestRunner.class)
public class TagSettingMDActivityTest {

    /**
     * Builds a minimal entry with a folder as its key, the "default" book, a time, a title held in
     * a text body, an empty body list and one DiaryTagInfo per tag name. The helper waits for
     * loading to end before saving. After saving it waits until findByFolder returns the entry, so
     * callers can use it at once.
     */
    public static DiaryEntry saveDiary(String folder, String title, long time, String... tags) throws Exception {
        DiaryManager manager = DiaryManager.getInstance();
        waitFor(() -> !manager.loading);
        DiaryEntry entry = new DiaryEntry();
        entry.setFolder(folder);
        entry.setBookName("default");
        entry.setDiaryTime(time);
        DiaryTitle diaryTitle = new DiaryTitle();
        DiaryBodyText text = new DiaryBodyText();
        text.setContent(title);
        diaryTitle.setTitleText(text);
        entry.setDiaryTitle(diaryTitle);
        entry.setDiaryBodyList(new ArrayList<DiaryBody>());
        List<DiaryTagInfo> tagList = new ArrayList<>();
        // Each name is added as given; no tags give an empty tag list.
        for (String tag : tags) {
            tagList.add(new DiaryTagInfo(tag));
        }
        entry.setTagList(tagList);
        manager.saveToDatabase(entry, false);
        waitFor(() -> manager.findByFolder(folder) != null);
        return entry;
    }

    /** The manager is a process-wide singleton: each test starts from an empty diary list. */
    @org.junit.Before
    public void clearDiaries() throws Exception {
        clearAll();
    }

    /**
     * Both calls receive an empty list. The wait ends only when the recent entries are empty, so
     * no diary from an earlier test leaks into the next one.
     */
    public static void clearAll() throws Exception {
        DiaryManager manager = DiaryManager.getInstance();
        waitFor(() -> !manager.loading);
        manager.replaceAllEntries(new ArrayList<DiaryEntry>());
        manager.loadEntriesThenRun(new ArrayList<DiaryEntry>(), () -> { });
        waitFor(() -> manager.getRecentEntries().isEmpty());
    }

    @Test
    public void addATagThenOpenTheDiariesOfAnother() throws Exception {
        long now = System.currentTimeMillis();
        saveDiary("entry_sea", "Sea", now, "holiday");
        // Hill carries two tags, so "walk" already exists through a diary before the dialog is
        // used, and "holiday" is on two diaries.
        saveDiary("entry_hill", "Hill", now - 86_400_000L, "holiday", "walk");
        saveDiary("entry_work", "Work", now - 2 * 86_400_000L, "work");

        TagSettingMDActivity activity = Robolectric.buildActivity(TagSettingMDActivity.class).setup().get();
        // The add item opens the name dialog; an existing name is refused, a new one is saved.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add)));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.new_name);
        // The name is padded with spaces. It is still refused: the dialog stays open and nothing
        // is stored in AppPrefs, so the name is compared after trimming against tags that exist
        // only on diaries.
        name.setText(" walk ");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(AppPrefs.getTagList().contains("walk"));
        // The saved value is "Trip", which shows that the dialog trims the input before storing
        // it.
        name.setText("  Trip ");
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppPrefs.getTagList().contains("Trip"));

        List<String> names = new ArrayList<>();
        for (TagItem item : activity.tagList) {
            names.add(item.getTagName());
        }
        // The page merges diary tags with stored tags and orders them without regard to case.
        // Plain String order would put "Trip" first, because 'T' sorts before 'h'.
        assertEquals(Arrays.asList("holiday", "Trip", "walk", "work"), names);
        assertEquals(4, activity.adapter.getData().size());

        // A saved tag without diaries opens nothing; a used tag opens its diaries.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is "Trip", which no diary carries, so no activity is started.
        activity.mRVTag.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Position 0 is "holiday", which two diaries carry.
        activity.mRVTag.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TagDetailMDActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("holiday", next.getStringExtra("diary_tag"));

        TagDetailMDActivity detail = Robolectric.buildActivity(TagDetailMDActivity.class, next).setup().get();
        // Sea (now) comes before Hill (one day earlier), so the detail list is ordered newest
        // first; "entry_work" is left out because it lacks the tag.
        waitFor(() -> detail.adapter.getData().size() == 2);
        List<String> folders = new ArrayList<>();
        for (Object entry : detail.adapter.getData()) {
            folders.add(((DiaryEntry) entry).getFolder());
        }
        assertEquals(Arrays.asList("entry_sea", "entry_hill"), folders);
        assertEquals("# holiday", detail.getTitle().toString());
    }

    @Test
    public void tagDetailLeavesWhenNoDiaryCarriesTheTagAnyMore() throws Exception {
        saveDiary("entry_one", "One", System.currentTimeMillis(), "old");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TagDetailMDActivity.class);
        intent.putExtra("diary_tag", "gone");
        // Only "entry_one" matches a saved folder, which gives one row. That diary is tagged
        // "old", not "gone".
        intent.putStringArrayListExtra("diary_name_list", new ArrayList<>(Arrays.asList("entry_one", "missing")));
        TagDetailMDActivity detail = Robolectric.buildActivity(TagDetailMDActivity.class, intent).setup().get();
        // The first load lists by folder only; a night-mode reload checks the tag and finds none.
        waitFor(() -> detail.adapter.getData().size() == 1);
        detail.loadTags(true);
        waitFor(detail::isFinishing);
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper and then sleeps 50 ms so
     * background threads can progress. After the loop it idles once more and asserts, so a
     * condition that never holds fails with "timed out" instead of hanging.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
