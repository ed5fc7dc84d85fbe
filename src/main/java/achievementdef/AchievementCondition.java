package achievementdef;

import app.achievement.AchievementManager;
import app.achievement.AchievementSet;

import java.util.List;

/**
 * One requirement of an achievement step, checked against the recorded achievement data.
 */
public abstract class AchievementCondition {

    public abstract boolean isMet();

    /** The loaded achievement data, or null before it has loaded. */
    protected static AchievementSet data() {
        return AchievementManager.getInstance().getAchievementData();
    }

    protected static int sizeOf(List<String> list) {
        return list == null ? 0 : list.size();
    }
}
