package achievementdef;

import app.achievement.AchievementSet;

/**
 * Met once premium was granted (the achievement data's "completed" flag).
 */
public class TypeProEnabled extends AchievementCondition {

    @Override
    public boolean isMet() {
        AchievementSet set = data();
        return set != null && set.isCompleted();
    }
}
