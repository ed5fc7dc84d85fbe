package achievementdef;

import java.util.List;

/**
 * One step of an achievement: the count it shows and the conditions that reach it.
 */
public class AchievementGood {
    private final int targetCount;
    private final List<AchievementCondition> conditions;

    public AchievementGood(int targetCount, List<AchievementCondition> conditions) {
        this.targetCount = targetCount;
        this.conditions = conditions;
    }

    public List<AchievementCondition> getConditions() {
        return conditions;
    }

    public int getTargetCount() {
        return targetCount;
    }
}
