package achievementdef;

import app.achievement.AchievementSet;

/**
 * Met when at least {@code count} different themes were used.
 */
public class TypeThemeUse extends AchievementCondition {
    private final int count;

    public TypeThemeUse(int count) {
        this.count = count;
    }

    @Override
    public boolean isMet() {
        AchievementSet set = data();
        return set != null && sizeOf(set.getShownIds()) >= count;
    }
}
