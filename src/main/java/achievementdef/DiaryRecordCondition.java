package achievementdef;

import app.achievement.AchievementManager;
import app.achievement.AchievementSet;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Met when diaries were written on at least {@code days} different days; with a window, those
 * days must fall within the last {@code withinDays} days.
 */
public class DiaryRecordCondition extends AchievementCondition {
    private final int days;
    private final int withinDays;

    public DiaryRecordCondition(int days) {
        this(days, 0);
    }

    public DiaryRecordCondition(int days, int withinDays) {
        this.days = days;
        this.withinDays = withinDays;
    }

    @Override
    public boolean isMet() {
        AchievementSet set = data();
        if (set == null) return false;
        List<String> dayKeys = set.getUnlockedIds();
        if (withinDays <= 0) {
            return sizeOf(dayKeys) >= days;
        }
        if (dayKeys == null) return false;
        long now = System.currentTimeMillis();
        long windowStart = now - withinDays * 24L * 60 * 60 * 1000;
        int count = 0;
        for (String key : dayKeys) {
            try {
                Date day = AchievementManager.getInstance().getDateFormat().parse(key);
                if (day != null && day.getTime() >= windowStart && day.getTime() <= now) {
                    count++;
                }
            } catch (ParseException ignored) {
            }
        }
        return count >= days;
    }
}
