/*
 * Seeds four diaries with moods, dated one minute, 7, 40 and 100 days ago, then checks the Mine
 * screen. It covers the total count, the weekly grid's back and forward navigation, the mood chart
 * per date range, and the guided-writing pages that feed the editor. diaryWithMood saves each
 * diary, then adds its mood and saves again. grid and chart read the screen's adapter and chart
 * state after each action.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppPrefs;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivityTest;
import diary.mediaview.MoodCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Mine (job G21): counts, weekly grid and mood chart of the diaries written; guided writing. */
@RunWith(RobolectricTestRunner.class)
public class MineMDActivityTest {
    /**
     * One day in milliseconds.
     */
    static final long DAY = 86_400_000L;

    /**
     * The folder doubles as the title. After the second save, it polls until the manager returns
     * the mood, so seeding does not race the asynchronous write.
     */
    private static void diaryWithMood(String folder, long time, String mood) throws Exception {
        DiaryEntry entry = TagSettingMDActivityTest.saveDiary(folder, folder, time);
        entry.getDiaryTitle().setMoodEntry(new MoodEntry(mood, false));
        DiaryManager.getInstance().saveToDatabase(entry, false);
        TagSettingMDActivityTest.waitFor(() -> DiaryManager.getInstance().findByFolder(folder).getDiaryTitle().getMoodEntry() != null);
    }

    @Before
    public void diaries() throws Exception {
        // Clears stored diaries first, so the totals are exactly the four seeded here.
        TagSettingMDActivityTest.clearAll();
        long now = System.currentTimeMillis();
        // Moods 003 twice, 005 once and 001 once. Chart slot i counts mood i+1, so 001 falls in
        // slot 0, 003 in slot 2 and 005 in slot 4.
        diaryWithMood("now", now - 60_000L, "mood_md_basic_003");
        diaryWithMood("week", now - 7 * DAY, "mood_md_basic_003");
        diaryWithMood("month", now - 40 * DAY, "mood_md_basic_005");
        diaryWithMood("old", now - 100 * DAY, "mood_md_basic_001");
    }

    /**
     * Maps day of week to count for the week the grid shows; a repeated day would overwrite the
     * earlier entry.
     */
    private static Map<Integer, Integer> grid(MineMDActivity mine) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (MoodCount count : mine.statisticsAdapter.moodCounts) {
            counts.put(count.getDay(), count.getCount());
        }
        return counts;
    }

    /**
     * Fires the spinner's selection callback directly, checks that the index is saved under
     * "mine_mood_index", and returns chart slots 0 to 4.
     */
    private static List<Integer> chart(MineMDActivity mine, int range) {
        AdapterView.OnItemSelectedListener listener = mine.dateSpinner.getOnItemSelectedListener();
        listener.onItemSelected(mine.dateSpinner, null, range, range);
        assertEquals(range, AppPrefs.getAppPrefs(mine).getInt("mine_mood_index", -1));
        return mine.moodChart.values.subList(0, 5);
    }

    @Test
    public void countsWeeklyGridAndMoodChart() {
        MineMDActivity mine = Robolectric.buildActivity(MineMDActivity.class).setup().get();
        assertEquals("4", mine.diariesTime.getText().toString());
        assertEquals(mine.getString(R.string.wnum_l8) + " 4 " + mine.getString(R.string.wnum_ca), mine.diariesTitle.getText().toString());
        assertEquals(View.GONE, mine.diariesEmpty.getVisibility());

        // This week holds today's diary; the previous one the diary of a week ago, same weekday.
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        // The grid holds seven days, one per weekday.
        assertEquals(7, grid(mine).size());
        assertEquals(Integer.valueOf(1), grid(mine).get(today));
        assertEquals(View.GONE, mine.nextWeek.getVisibility());
        // The week-old diary falls on the same weekday one week back. nextWeek shows whenever the
        // grid is not on the current week.
        mine.lastWeek.performClick();
        assertEquals(Integer.valueOf(1), grid(mine).get(today));
        assertEquals(View.VISIBLE, mine.nextWeek.getVisibility());
        // s0 steps one week further back, 14 to 20 days ago, where no diary falls on today's
        // weekday; two nextWeek taps then return to the current week.
        mine.findViewById(R.id.s0).performClick();
        assertEquals(Integer.valueOf(0), grid(mine).get(today));
        mine.nextWeek.performClick();
        mine.nextWeek.performClick();
        assertEquals(View.GONE, mine.nextWeek.getVisibility());

        // Mood chart over 7, 30, 90 days and all: moods 1..5 of the basic pack.
        assertEquals(Arrays.asList(0, 0, 1, 0, 0), chart(mine, 0));
        assertEquals(Arrays.asList(0, 0, 2, 0, 0), chart(mine, 1));
        assertEquals(Arrays.asList(0, 0, 2, 0, 1), chart(mine, 2));
        assertEquals(Arrays.asList(1, 0, 2, 0, 1), chart(mine, 3));
    }

    @Test
    public void guidedWritingAnswersOpenTheEditor() {
        MineMDActivity mine = Robolectric.buildActivity(MineMDActivity.class).setup().get();
        // th opens the guide for a result with request code 1010.
        mine.findViewById(R.id.th).performClick();
        ShadowActivity.IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(EditGuideMDActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1010, request.requestCode);

        EditGuideMDActivity guide = Robolectric.buildActivity(EditGuideMDActivity.class, request.intent).setup().get();
        String[] answers = {"Sunny", "", "Glad"};
        // Prev is hidden only on page 0, and next reads ib only on the last page. The blank second
        // answer is left out, which gives "Sunny\nGlad".
        for (int page = 0; page < 3; page++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, guide.pager.getCurrentItem());
            assertEquals(page == 0 ? View.GONE : View.VISIBLE, guide.prevButton.getVisibility());
            assertEquals(guide.getString(page == 2 ? R.string.ib : R.string.il), guide.nextButton.getText().toString());
            assertNotNull(guide.adapter.getHolderAt(page));
            guide.adapter.getHolderAt(page).editText.setText(answers[page]);
            guide.nextButton.performClick();
        }
        assertEquals(true, guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        Intent result = shadowOf(guide).getResultIntent();
        assertEquals("Sunny\nGlad", result.getStringExtra("idea_input_text"));

        // Feeding the guide's result back makes Mine start the editor with that text and fromPage
        // "mine".
        shadowOf(mine).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent editor = shadowOf(mine).getNextStartedActivity();
        assertEquals(EditorMDActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Sunny\nGlad", editor.getStringExtra("idea_input_text"));
        assertEquals("mine", editor.getStringExtra("fromPage"));
    }
}
