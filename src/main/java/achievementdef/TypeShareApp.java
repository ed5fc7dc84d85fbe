package achievementdef;

import app.achievement.AchievementSet;

/**
 * Met when at least {@code count} days were recorded by recordDailyVisit.
 */
public class TypeShareApp extends AchievementCondition {
    private final int count;

    public TypeShareApp(int count) {
        this.count = count;
    }

    @Override
    public boolean isMet() {
        AchievementSet set = data();
        return set != null && sizeOf(set.getLockedIds()) >= count;
    }
}
