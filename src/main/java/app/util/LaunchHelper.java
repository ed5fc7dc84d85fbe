package app.util;

import android.app.Activity;

import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;

/**
 * What the home screen does around its start and its back key: records the first launch, readies
 * the theme/backup hint stages, and shows the launch prompts of PromptManager (intro on the first
 * launch, rating on the 5th/10th/15th, otherwise the lock/support prompts).
 */
public class LaunchHelper {

    private static boolean ready;

    private LaunchHelper() {
    }

    /** Marks the first launch: the activity's firstLaunch flag is true only on that run. */
    public static void onHomeCreate(MainMDActivity activity) {
        activity.firstLaunch = !AppPrefs.isFirstOpen();
        if (activity.firstLaunch) {
            AppPrefs.setFirstOpen(true);
        }
        if (AppPrefs.getFirstTime() == 0L) {
            AppPrefs.setFirstTime(System.currentTimeMillis());
        }
        prepare();
    }

    public static boolean isReady() {
        return ready;
    }

    /** Loads the stored theme and auto-backup hint stages once per process. */
    public static void prepare() {
        PromptManager.initThemeStage();
        PromptManager.initAutoBackupStage();
        ready = true;
    }

    /** Counts this launch; when no intro or rating dialog came up, tries the other prompts. */
    public static void showStartupDialog(MainMDActivity activity) {
        boolean shown = PromptManager.countLaunchForRate(activity);
        if (!shown && !activity.introShowing) {
            PromptManager.showEditorOrMainPrompt(activity);
        }
    }

    /** Picks the hint the home screen shows (new theme, auto-backup). */
    public static void onHomeReady(MainMDActivity activity) {
        PromptManager.resolveCurrentHint(activity);
    }

    /**
     * Gives the back key to a due rating/lock prompt first. Returns true when a prompt was shown
     * and the back press is used up.
     */
    public static boolean handleBack(Activity activity) {
        return PromptManager.showRateIfDue(activity);
    }
}
