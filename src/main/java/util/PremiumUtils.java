package util;

import app.achievement.AchievementManager;
import app.util.AppPrefs;

/**
 * Premium state: the premium purchase, or one item unlocked by an achievement reward.
 */
public class PremiumUtils {
    public static boolean isPremium() {
        return AppPrefs.isAlwaysEnabled();
    }

    public static boolean isItemUnlocked(String name) {
        return AchievementManager.getInstance().isStickerUnlocked(name);
    }
}
