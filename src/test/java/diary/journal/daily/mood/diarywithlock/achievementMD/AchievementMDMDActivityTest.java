package diary.journal.daily.mood.diarywithlock.achievementMD;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.achievement.AchievementEntry;
import app.achievement.AchievementManager;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MineMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Achievements (job G22): opened from Mine; steps counted from the days diaries are written. */
@RunWith(RobolectricTestRunner.class)
public class AchievementMDMDActivityTest {

    @After
    public void restoreSwitch() {
        AchievementManager.skipInit = true;
        AchievementManager.instance = null;
    }

    @Test
    public void mineOpensTheAchievementsScreen() {
        MineMDActivity mine = Robolectric.buildActivity(MineMDActivity.class).setup().get();
        // With skipInit (as shipped) Mine hides its achievements row; its handler still opens them.
        assertEquals(View.GONE, mine.findViewById(R.id.t8).getVisibility());
        mine.findViewById(R.id.t8).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(AchievementMDMDActivity.class.getName(), next.getComponent().getClassName());
        AchievementMDMDActivity screen = Robolectric.buildActivity(AchievementMDMDActivity.class, next).setup().get();
        assertNotNull(screen.gridView);
        assertNull(AchievementManager.getInstance().getAchievementData());
    }

    private static void diaryCreatedDaysAgo(int daysAgo) throws Exception {
        DiaryEntry entry = new DiaryEntry();
        entry.setCreateTime(System.currentTimeMillis() - daysAgo * 86_400_000L);
        AchievementManager.getInstance().onNewDiaryCreated(entry);
        TagSettingMDActivityTest.waitFor(() -> true);
    }

    private static int step(String id) {
        AchievementEntry entry = AchievementManager.getInstance().findAchievement(id, false);
        return entry.getStep();
    }

    @Test
    public void stepsFollowTheDistinctDaysWithDiaries() throws Exception {
        TagSettingMDActivityTest.clearAll();
        AchievementManager.skipInit = false;
        AchievementManager.instance = null;
        AchievementManager manager = AchievementManager.getInstance();
        TagSettingMDActivityTest.waitFor(() -> manager.getAchievementData() != null);
        assertEquals(0, step("active_unlock_sticker"));

        // One day with a diary reaches step 1 (one day); a second diary the same day adds nothing.
        diaryCreatedDaysAgo(0);
        assertEquals(1, step("active_unlock_sticker"));
        diaryCreatedDaysAgo(0);
        assertEquals(1, step("active_unlock_sticker"));
        // A new user's sticker goal is three days: the second day is step 2, not yet the reward.
        diaryCreatedDaysAgo(1);
        assertEquals(2, step("active_unlock_sticker"));
        assertEquals(false, manager.isStickerUnlocked("bear"));
        // The third day completes it and unlocks the sticker reward; further days go no higher.
        diaryCreatedDaysAgo(2);
        diaryCreatedDaysAgo(3);
        assertEquals(3, step("active_unlock_sticker"));
        assertEquals(3, AchievementManager.getInstance().findAchievement("active_unlock_sticker", false).getTarget());
        assertEquals(true, manager.isStickerUnlocked("bear"));
    }
}
