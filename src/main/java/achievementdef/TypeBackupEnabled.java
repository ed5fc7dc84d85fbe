package achievementdef;

import app.achievement.AchievementSet;

/**
 * Met once a backup has run (the achievement data's "enabled" flag).
 */
public class TypeBackupEnabled extends AchievementCondition {

    @Override
    public boolean isMet() {
        AchievementSet set = data();
        return set != null && set.isEnabled();
    }
}
