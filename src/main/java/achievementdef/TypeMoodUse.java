package achievementdef;

import app.achievement.AchievementSet;

/**
 * Met when at least {@code count} different mood packs were used.
 */
public class TypeMoodUse extends AchievementCondition {
    private final int count;

    public TypeMoodUse(int count) {
        this.count = count;
    }

    @Override
    public boolean isMet() {
        AchievementSet set = data();
        return set != null && sizeOf(set.getHiddenIds()) >= count;
    }
}
