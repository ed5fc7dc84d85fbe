package achievementdef;

import app.achievement.AchievementSet;

/**
 * Met once a lock was set (the achievement data's "visible" flag).
 */
public class TypeLockEnabled extends AchievementCondition {

    @Override
    public boolean isMet() {
        AchievementSet set = data();
        return set != null && set.isVisible();
    }
}
