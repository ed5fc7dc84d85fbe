/*
 * Decides which one-time tip, update hint or nudge dialog to show, keeping the decision in static
 * fields shared across screens. resolveCurrentHint runs per screen and picks a single currentHint,
 * and the should and is checks then compare against it, so it must run before them for a screen.
 * Per-tag shown flags are cached in memory and persisted in AppPrefs. activeTag lets only the
 * first eligible tip claim the screen. The theme and auto-backup stage counters are loaded lazily
 * from AppPrefs, with -1 meaning not yet loaded.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import app.achievement.AchievementManager;
import app.achievement.AchievementSet;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.utils.intro.IntroDialogFragment;
import cylelix.EmojiManager;
import cylelix.EmojiPack;

import java.util.HashMap;
import java.util.List;

public class PromptManager {
    public static String activeTag;
    public static String currentHint;
    public static HashMap<String, Boolean> shownFlags = new HashMap<>();
    /**
     * -1 means not yet loaded, and 3 or more marks the theme hint as done.
     */
    public static int themeStage = -1;
    /**
     * -1 means not yet loaded, and 1 or more marks the auto-backup hint as done.
     */
    public static int autoBackupStage = -1;
    public static boolean rateShownNow = false;

    /**
     * New users are marked done at once, so only existing users whose stored stage is below 1 can
     * see this hint.
     */
    public static void initAutoBackupStage() {
        if (autoBackupStage != -1) return;
        if (AppPrefs.isNewUser()) {
            markAutoBackupStage();
        } else {
            autoBackupStage = AppPrefs.getAutoBackupPointVersion();
        }
    }

    /**
     * Delegates to the lock-reminder check under the "shc" timer key and keeps the outcome in
     * rateShownNow.
     */
    public static boolean showRateIfDue(Activity activity) {
        int count = AppPrefs.getDiarySaveCount();
        long now = System.currentTimeMillis();
        long first = AppPrefs.getFirstTime();
        rateShownNow = tryShowPrompt(activity, "shc");
        return rateShownNow;
    }

    /**
     * Counts app launches until the user is marked rated, and the first launch (stored count 0)
     * also shows the intro. The rating dialog appears on launches 5, 10 and 15, and after 15 the
     * user is marked rated so counting stops. For example, stored 4 becomes 5, the dialog shows, 5
     * is saved and the result is true.
     */
    public static boolean countLaunchForRate(MainMDActivity activity) {
        if (AppPrefs.isRated()) return false;
        int count = AppPrefs.getCountOpenApp();
        if (count == 0) activity.introShowing = showIntroDialog(activity);
        count++;
        if (count == 5 || count == 10 || count == 15) {
            DialogUtils.showRatingDialog(activity, R.string.rate_dialog_title);
            AppPrefs.setCountOpenApp(count);
            return true;
        }

        if (count > 15) AppPrefs.setRated(true);
        AppPrefs.setCountOpenApp(count);
        return false;
    }

    public static boolean shouldShowTip(String tag) {
        // This passes only when the given tag is the current hint.
        if (!isCurrentHint(tag)) return false;
        return shouldShowOnce(tag);
    }

    public static void initThemeStage() {
        if (themeStage != -1) return;
        if (AppPrefs.isNewUser()) {
            markThemeStage();
        } else {
            themeStage = AppPrefs.getThemePointVersion();
        }
    }

    public static boolean isNewMoodPackUpdate() {
        if (!isCurrentHint("new_mood")) return false;
        return ResourceMDManager.getInstance().isPackUpdate();
    }

    /**
     * Writes the preference before the field, and skips both when already at 1 so repeat calls
     * don't rewrite preferences.
     */
    public static void markAutoBackupStage() {
        if (autoBackupStage != 1) {
            AppPrefs.setAutoBackupPointVersion(1);
            autoBackupStage = 1;
        }
    }

    public static void markThemeStage() {
        if (themeStage != 3) {
            AppPrefs.setThemePointVersion(3);
            themeStage = 3;
        }
    }

    public static boolean shouldShowAutoBp() {
        initAutoBackupStage();
        return isCurrentHint("ver_autobp") && autoBackupStage < 1;
    }

    /**
     * Loads the tag's shown state from the in-memory map or, on first use, from AppPrefs, where -1
     * means never recorded. For -1, a new user records 0 (not shown) and an existing user records
     * 1 (shown), so these tips are offered only to users who count as new. Once activeTag holds
     * another tag, this returns false. An eligible tag claims activeTag, and any exception gives
     * false.
     */
    public static boolean shouldShowOnce(String tag) {
        try {
            Boolean shown = shownFlags.get(tag);
            if (shown == null) {
                int saved = AppPrefs.getFunPointShown(tag);
                if (saved == -1) {
                    if (AppPrefs.isNewUser()) {
                        shownFlags.put(tag, Boolean.FALSE);
                        AppPrefs.setFunPointShown(tag, 0);
                    } else {
                        shownFlags.put(tag, Boolean.TRUE);
                        AppPrefs.setFunPointShown(tag, 1);
                    }
                } else if (saved == 0) {
                    shownFlags.put(tag, Boolean.FALSE);
                } else if (saved == 1) {
                    shownFlags.put(tag, Boolean.TRUE);
                }
                // the cached flag applies from the first call; an uncached value counts as shown
                shown = !Boolean.FALSE.equals(shownFlags.get(tag));
            }
            if (activeTag != null && !activeTag.equals(tag)) return false;
            boolean eligible = isTipEligible(shown, tag);
            if (eligible) activeTag = tag;
            return eligible;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean shouldShowTheme() {
        initThemeStage();
        return isCurrentHint("ver_theme") && themeStage < 3;
    }

    public static boolean isCurrentHint(String hintType) {
        return PromptManager.currentHint != null && PromptManager.currentHint.equals(hintType);
    }

    public static boolean isAutoBackupPending() {
        initAutoBackupStage();
        return autoBackupStage < 1;
    }

    public static boolean isThemePending() {
        initThemeStage();
        return themeStage < 3;
    }

    /**
     * Only packs flagged as new are recorded as shown, keyed by pack name.
     */
    public static void markMoodPackSeen(MoodPack pack) {
        if (pack == null) return;
        if (pack.isNewPack()) AppPrefs.setMoodPackShown(pack.getPackName(), true);
    }

    public static void markStickerPackSeen(StickerPackage pack) {
        if (pack.isNewPack()) AppPrefs.setStickerPackShown(pack.getPackId(), true);
    }

    public static void markPackSeen(EmojiPack pack) {
        if (pack == null) return;
        if (pack.isNewPack()) AppPrefs.setEmojiPackShown(pack.getPackName(), true);
    }

    /**
     * Shows the lock reminder at most once a day per key (86400000 ms) and only until the
     * tip-shown flag is set. It is skipped if a PIN is saved, the tip was already shown, no diary
     * has been saved, or lock is enabled. The flag and the day timer are written only when the
     * dialog call returns non-null.
     */
    public static boolean tryShowPrompt(Activity activity, String adsId) {
        long now = System.currentTimeMillis();
        if (!UiUtils.isNullOrBlank(adsId) && now - AppPrefs.getDialogTime(adsId) <= 86400000)
            return false;

        String savedPin = AppPrefs.getPpw();
        if (!TextUtils.isEmpty(savedPin) || AppPrefs.isLockTipShown())
            return false;

        int diaryCount = AppPrefs.getDiarySaveCount();
        if (diaryCount <= 0) return false;

        boolean lockEnabled = AppPrefs.isLockEnabled();
        if (lockEnabled) return false;

        if (DialogUtils.showLockReminderDialog(activity) != null) {
            AppPrefs.setLockTipShown(true);
            if (!UiUtils.isNullOrBlank(adsId))
                AppPrefs.setDialogTime(adsId, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Requires diaryId of at least 8 and at least 4 unlocked achievements. With no baseline stored
     * (value 0 or below), the current save count becomes the baseline and the dialog is told this
     * is the first showing. After that it shows again each time the count has risen by 8 over the
     * baseline. For example, with baseline 10, a count of 18 shows the dialog and moves the
     * baseline to 18, while a count of 17 shows nothing.
     */
    public static boolean tryShowSupportPrompt(Activity activity, String adsId, long diaryId) {
        long now = System.currentTimeMillis();
        if (!UiUtils.isNullOrBlank(adsId) && now - AppPrefs.getDialogTime(adsId) <= 86400000)
            return false;

        AchievementSet achievementSet = AchievementManager.getInstance().getAchievementData();
        List<String> unlocked = achievementSet != null ? achievementSet.getUnlockedIds() : null;

        boolean qualifies = diaryId >= 8 && unlocked != null && unlocked.size() >= 4;

        if (!qualifies) return false;

        int savedBackup = AppPrefs.getDiarySaveCountBackup();
        int currentCount = AppPrefs.getDiarySaveCount();
        int addFirstDate = 0;
        boolean shouldShow;

        if (savedBackup > 0) {
            if (currentCount - savedBackup >= 8) {
                shouldShow = true;
                AppPrefs.setDiarySaveCountBackup(currentCount);
            } else {
                shouldShow = false;
            }
        } else {
            AppPrefs.setDiarySaveCountBackup(currentCount);
            shouldShow = true;
            addFirstDate = 1;
        }

        if (shouldShow) {
            DialogUtils.showAutoBackupDialog(activity, addFirstDate == 1);
            if (!UiUtils.isNullOrBlank(adsId))
                AppPrefs.setDialogTime(adsId, System.currentTimeMillis());
            return true;
        }
        return false;

    }

    /**
     * Orders the editor tips by saved-diary count: sticker at 0, mood at 1 and record at 2, so at
     * most one of these three qualifies at a time. sticker_unlock needs a negative
     * VsTimeStartMillis and always-enabled off. "editbar" and unknown tags never qualify.
     */
    public static boolean isTipEligible(boolean shown, String tag) {
        if ("editbar".equals(tag)) return false;

        if ("sticker".equals(tag))
            return !shown && AppPrefs.getDiarySaveCount() == 0;

        if ("mood".equals(tag))
            return !shown && AppPrefs.getDiarySaveCount() == 1;

        if ("record".equals(tag))
            return !shown && AppPrefs.getDiarySaveCount() == 2;

        if ("sticker_unlock".equals(tag))
            return !shown && AppPrefs.getVsTimeStartMillis() < 0 && !AppPrefs.isAlwaysEnabled();

        return false;
    }

    public static void setActiveTag(String value) {
        activeTag = value;
    }

    public static boolean isNewEmojiPending() {
        if (!isCurrentHint("new_emoji")) return false;
        return EmojiManager.hasNewPack(MvpMDApp.getInstance());
    }

    /**
     * Reads only the in-memory map, not AppPrefs. If the flag is already true it returns false;
     * otherwise it sets the flag, persists 1 and returns true.
     */
    public static boolean markHintShown(String name) {
        Boolean shown = shownFlags.get(name);
        if (shown != null && shown) return false;
        shownFlags.put(name, true);
        AppPrefs.setFunPointShown(name, 1);
        return true;
    }

    /**
     * Clears activeTag, then on the editor picks the first match in priority order: the three
     * onboarding tips, a new emoji pack, a mood pack update, then sticker_unlock. On the main
     * screen it checks theme, then auto-backup. A tip that passes shouldShowOnce also claims
     * activeTag. If nothing matches, currentHint keeps its previous value.
     */
    public static void resolveCurrentHint(Activity activity) {
        setActiveTag(null);
        if (activity instanceof EditorMDActivity) {
            if (shouldShowOnce("sticker")) {
                currentHint = "sticker";
            } else if (shouldShowOnce("mood")) {
                currentHint = "mood";
            } else if (shouldShowOnce("record")) {
                currentHint = "record";
            } else if (EmojiManager.hasNewPack(activity)) {
                currentHint = "new_emoji";
            } else if (ResourceMDManager.getInstance().isPackUpdate()) {
                currentHint = "new_mood";
            } else if (shouldShowOnce("sticker_unlock")) {
                currentHint = "sticker_unlock";
            }
        } else if (activity instanceof MainMDActivity) {
            if (PromptManager.isThemePending()) {
                PromptManager.currentHint = "ver_theme";
            } else if (PromptManager.isAutoBackupPending()) {
                currentHint = "ver_autobp";
            }
        }
    }

    /**
     * Tries the lock reminder first, and the auto-backup prompt runs only if that didn't show.
     * Both share the "she" daily timer, and the save count is passed as diaryId.
     */
    public static boolean showEditorOrMainPrompt(Activity activity) {
        return tryShowPrompt(activity, "she")
                || tryShowSupportPrompt(activity, "she", AppPrefs.getDiarySaveCount());
    }

    /**
     * Posts the fragment add to the main looper, so it commits after the current call returns, and
     * skips it if the activity is destroyed or finishing by then. commitAllowingStateLoss keeps
     * the commit from throwing if state was already saved. The method returns true before the
     * dialog is added, and dismissing it resets introShowing and notifies the activity.
     */
    public static boolean showIntroDialog(MainMDActivity mainActivity) {
        IntroDialogFragment dialog = new IntroDialogFragment();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mainActivity.introShowing = false;
                mainActivity.onIntroDismissed();
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                    FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, "IntroDialogFragment");
                    ft.commitAllowingStateLoss();
                }
            }
        });

        return true;
    }
}
