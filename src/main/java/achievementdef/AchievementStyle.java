package achievementdef;

import android.util.SparseArray;

/**
 * How one achievement looks and what it asks for: id, action run from its dialog, colours, texts,
 * badge images, the sticker it unlocks and its steps (keyed 1..target).
 */
public class AchievementStyle {
    public String id;
    private String action;
    private int buttonTextRes;
    private int color;
    private int lightColor;
    private int titleRes;
    private int lockedDescRes;
    private int unlockedDescRes;
    private int iconRes;
    private int lockedBadgeRes;
    private int unlockedBadgeRes;
    private String stickerName;
    private SparseArray<AchievementGood> steps;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public int getButtonTextRes() { return buttonTextRes; }
    public void setButtonTextRes(int buttonTextRes) { this.buttonTextRes = buttonTextRes; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getLightColor() { return lightColor; }
    public void setLightColor(int lightColor) { this.lightColor = lightColor; }
    public int getTitleRes() { return titleRes; }
    public void setTitleRes(int titleRes) { this.titleRes = titleRes; }
    public int getLockedDescRes() { return lockedDescRes; }
    public void setLockedDescRes(int lockedDescRes) { this.lockedDescRes = lockedDescRes; }
    public int getUnlockedDescRes() { return unlockedDescRes; }
    public void setUnlockedDescRes(int unlockedDescRes) { this.unlockedDescRes = unlockedDescRes; }
    public int getIconRes() { return iconRes; }
    public int getLockedBadgeRes() { return lockedBadgeRes; }
    public int getUnlockedBadgeRes() { return unlockedBadgeRes; }
    public String getStickerName() { return stickerName; }
    public void setStickerName(String stickerName) { this.stickerName = stickerName; }
    public SparseArray<AchievementGood> getSteps() { return steps; }
    public void setSteps(SparseArray<AchievementGood> steps) { this.steps = steps; }
}
