/*
 * Tracks the diary app's achievements: it builds the fixed achievement definitions and default
 * progress entries, loads and saves progress as AchievementData.json, advances steps when
 * conditions are met, and shows the unlock and progress dialogs. Event methods such as
 * onNewDiaryCreated post a recorder Runnable to the main looper. The recorder changes the shared
 * achievementData, calls refreshProgress and then saveAchievements, which hands a deep copy to
 * ThreadPools.singleExecutor1 for writing. Loading runs on that same executor and posts its result
 * back to the main looper, so achievementData is read and replaced on the main thread. The static
 * dialog and animation helpers read a definition and an entry but never change achievementData
 * themselves.
 */
package app.achievement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.achievementMD.AchievementMDMDActivity;
import diary.journal.daily.mood.diarywithlock.achievementMD.viewMD.AchievementMDStepView;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.activity.ThemeGalleryMDActivity;
import diary.journal.daily.mood.diarywithlock.backup.BackupMainSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import diary.journal.daily.mood.diarywithlock.entry.ThemeMDEntry;
import diary.journal.daily.mood.diarywithlock.lock.setting.LockSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.module.setting.setting.MoodStyleMDActivity;

import editor.style.BaseActivity;

import app.util.AppPrefs;
import app.util.BitmapUtils;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;

import achievementdef.AchievementCondition;
import achievementdef.AchievementGood;
import achievementdef.AchievementStyle;
import achievementdef.DiaryRecordCondition;
import achievementdef.TypeBackupEnabled;
import achievementdef.TypeLockEnabled;
import achievementdef.TypeMoodUse;
import achievementdef.TypeProEnabled;
import achievementdef.TypeShareApp;
import achievementdef.TypeThemeUse;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Process-wide achievement state, held as one lazily created instance. The definitions in
 * achievementDefs are matched to the per-user progress in achievementData by achievement id.
 */
@SuppressWarnings("WeakerAccess")
public class AchievementManager {
    /**
     * While this is true, the constructor returns before building definitions or starting a load.
     * Any instance created then keeps empty lists and a null achievementData, so every query
     * returns null or false until the init methods are called directly.
     */
    public static boolean skipInit = true;
    /**
     * Shared instance handed out by getInstance. It is created once and then never replaced.
     */
    public static AchievementManager instance;
    /**
     * Template progress entries, one per definition in achievementDefs. The loader copies them
     * into a new data set, and mergeDefaultAchievements adds any that a loaded set lacks.
     */
    public List<AchievementEntry> defaultAchievements = Collections.synchronizedList(new ArrayList<>());
    /**
     * Static achievement definitions: colours, texts, action and step conditions, looked up by id
     * through findAchievementDef.
     */
    public List<AchievementStyle> achievementDefs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Used to serialise and parse AchievementSet, and to deep-copy it in saveSnapshot through a
     * JSON round trip.
     */
    public Gson gson = new Gson();
    /**
     * Current user progress. It is null until the loader's applier runs on the main thread, and
     * AchievementMerger replaces it wholesale. Most methods therefore begin with a null check.
     */
    public AchievementSet achievementData;
    /**
     * yyyyMMdd day key used by the recorders on the main thread. The loader gets its own instance
     * because SimpleDateFormat is not thread-safe.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * Main-looper handler. Every event recorder and both load appliers run through it, so changes
     * to achievementData happen one after another on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the instance on first use. The second null check inside the class lock stops two
     * threads racing through the first check from each building a manager.
     */
    public static AchievementManager getInstance() {
        if (instance == null) {
            synchronized (AchievementManager.class) {
                if (instance == null) {
                    instance = new AchievementManager();
                }
            }
        }
        return instance;
    }

    /**
     * Has an empty body, so every diagnostic message passed here is discarded.
     */
    public static void log(final String msg) {
    }

    /**
     * Order matters here. Definitions and defaults must exist before loadAchievements, because the
     * loader copies defaultAchievements and its appliers call updateProgress, which resolves
     * definitions by id.
     */
    public AchievementManager() {
        if (skipInit) return;
        initDefaultAchievements();
        initAchievementDefs();
        loadAchievements();
    }

    /**
     * Builds the twelve default entries in the same id order as initAchievementDefs and swaps them
     * in with clear and addAll. The sticker entry differs from the rest in its first and fourth
     * constructor arguments. applyStickerGoal later rewrites that entry's target to 3 while its
     * step is still 0.
     */
    public final void initDefaultAchievements() {
        final List<AchievementEntry> defaultEntries = new ArrayList<>();
        defaultEntries.add(new AchievementEntry(10, "active_unlock_sticker", 0, 5, 0));
        defaultEntries.add(new AchievementEntry(0, "diary_apprentice", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "will_power", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "growing_strong", 0, 3, 0));
        defaultEntries.add(new AchievementEntry(0, "diary_talent", 0, 3, 0));
        defaultEntries.add(new AchievementEntry(0, "mydiary_hero", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "data_guarder", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "secrets_keeper", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "aesthetic_sense", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "trend_chaser", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "expression_expert", 0, 1, 0));
        defaultEntries.add(new AchievementEntry(0, "generous_giver", 0, 1, 0));
        defaultAchievements.clear();
        defaultAchievements.addAll(defaultEntries);
    }

    /**
     * Rebuilds the twelve definitions. Each definition maps step numbers, starting at 1, to the
     * conditions for that step. updateProgress looks up getStep() + 1 from a stored step of 0, so
     * key 1 is always the first step looked up. The number of keys matches the entry's target
     * where that is known: five steps for the sticker and three for the two count-based tiers.
     */
    public final void initAchievementDefs() {
        // Clearing first means a repeated call replaces the definitions instead of appending a
        // second copy of each id.
        achievementDefs.clear();

        AchievementStyle mbean = new AchievementStyle();
        mbean.setId("active_unlock_sticker");
        mbean.setAction("action_write_diary");
        // Button text, title and both descriptions all use the same string here.
        // createAchievementDialog picks among them by checkProgress and completion state.
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#4892E0"));
        mbean.setLightColor(Color.parseColor("#334892E0"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        // Sticker that updateProgress adds to reportedIds once this achievement is complete, which
        // isStickerUnlocked then reports as unlocked.
        mbean.setStickerName("bear");
        // Steps 1 to 5, each needing its own DiaryRecordCondition value, so progress can climb
        // several steps in one updateProgress pass.
        final SparseArray<AchievementGood> steps1 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new DiaryRecordCondition(1));
            steps1.put(1, new AchievementGood(1, listConditions1));
            final List<AchievementCondition> listConditions2 = new ArrayList<>();
            listConditions2.add(new DiaryRecordCondition(2));
            steps1.put(2, new AchievementGood(2, listConditions2));
            final List<AchievementCondition> listConditions3 = new ArrayList<>();
            listConditions3.add(new DiaryRecordCondition(3));
            steps1.put(3, new AchievementGood(3, listConditions3));
            final List<AchievementCondition> listConditions4 = new ArrayList<>();
            listConditions4.add(new DiaryRecordCondition(4));
            steps1.put(4, new AchievementGood(4, listConditions4));
            final List<AchievementCondition> listConditions5 = new ArrayList<>();
            listConditions5.add(new DiaryRecordCondition(5));
            steps1.put(5, new AchievementGood(5, listConditions5));
        }
        mbean.setSteps(steps1);
        achievementDefs.add(mbean);

        //2
        mbean = new AchievementStyle();
        mbean.setId("diary_apprentice");
        mbean.setAction("action_write_diary");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#4892E0"));
        mbean.setLightColor(Color.parseColor("#334892E0"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        final SparseArray<AchievementGood> steps2 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new DiaryRecordCondition(6));
            steps2.put(1, new AchievementGood(6, listConditions1));
        }
        mbean.setSteps(steps2);
        achievementDefs.add(mbean);

        //3
        mbean = new AchievementStyle();
        mbean.setId("will_power");
        mbean.setAction("action_write_diary");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#14A5F0"));
        mbean.setLightColor(Color.parseColor("#3314A5F0"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        final SparseArray<AchievementGood> steps3 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new DiaryRecordCondition(7, 10));
            steps3.put(1, new AchievementGood(7, listConditions1));
        }
        mbean.setSteps(steps3);
        achievementDefs.add(mbean);

        //4
        mbean = new AchievementStyle();
        mbean.setId("growing_strong");
        mbean.setAction("action_write_diary");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#689C4E"));
        mbean.setLightColor(Color.parseColor("#33689C4E"));
        mbean.setTitleRes(R.string.ai);
        // Only these two descriptions, together with wnum_b2 and wnum_b3, make the dialogs append
        // a number and the wnum_ca suffix to the description text.
        mbean.setLockedDescRes(R.string.wnum_ba);
        mbean.setUnlockedDescRes(R.string.wnum_bb);
        // Three tiers. createAchievementDialog shows the next tier's getTargetCount, so a user on
        // step 1 sees the tier-2 figure.
        final SparseArray<AchievementGood> steps4 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new DiaryRecordCondition(10));
            steps4.put(1, new AchievementGood(10, listConditions1));
            final List<AchievementCondition> listConditions2 = new ArrayList<>();
            listConditions2.add(new DiaryRecordCondition(30));
            steps4.put(2, new AchievementGood(30, listConditions2));
            final List<AchievementCondition> listConditions3 = new ArrayList<>();
            listConditions3.add(new DiaryRecordCondition(60));
            steps4.put(3, new AchievementGood(60, listConditions3));
        }
        mbean.setSteps(steps4);
        achievementDefs.add(mbean);

        //5
        mbean = new AchievementStyle();
        mbean.setId("diary_talent");
        mbean.setAction("action_write_diary");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#FCB321"));
        mbean.setLightColor(Color.parseColor("#33FCB321"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.wnum_b2);
        mbean.setUnlockedDescRes(R.string.wnum_b3);
        // Three tiers built like growing_strong's, each a single DiaryRecordCondition with a
        // larger argument.
        final SparseArray<AchievementGood> steps5 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new DiaryRecordCondition(100));
            steps5.put(1, new AchievementGood(100, listConditions1));
            final List<AchievementCondition> listConditions2 = new ArrayList<>();
            listConditions2.add(new DiaryRecordCondition(200));
            steps5.put(2, new AchievementGood(200, listConditions2));
            final List<AchievementCondition> listConditions3 = new ArrayList<>();
            listConditions3.add(new DiaryRecordCondition(300));
            steps5.put(3, new AchievementGood(300, listConditions3));
        }
        mbean.setSteps(steps5);
        achievementDefs.add(mbean);

        //6
        mbean = new AchievementStyle();
        mbean.setId("mydiary_hero");
        // The pro, backup, lock, theme, mood and share definitions each have a single step whose
        // one condition comes from the achievementdef types rather than a diary record count.
        mbean.setAction("action_enable_pro");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#FF7878"));
        mbean.setLightColor(Color.parseColor("#33FF7878"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        final SparseArray<AchievementGood> steps6 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            // A single step with a TypeProEnabled condition. The AchievementGood count is 0
            // because this description is never one of the count-based ones.
            listConditions1.add(new TypeProEnabled());
            steps6.put(1, new AchievementGood(0, listConditions1));
        }
        mbean.setSteps(steps6);
        achievementDefs.add(mbean);

        //7
        mbean = new AchievementStyle();
        mbean.setId("data_guarder");
        mbean.setAction("action_enable_backup");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#6A91EF"));
        mbean.setLightColor(Color.parseColor("#336A91EF"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        final SparseArray<AchievementGood> steps7 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new TypeBackupEnabled());
            steps7.put(1, new AchievementGood(0, listConditions1));
        }
        mbean.setSteps(steps7);
        achievementDefs.add(mbean);

        //8
        mbean = new AchievementStyle();
        mbean.setId("secrets_keeper");
        mbean.setAction("action_set_lock");
        // The only definition, with generous_giver, whose button text is not R.string.ai.
        mbean.setButtonTextRes(R.string.set_lock_title);
        mbean.setColor(Color.parseColor("#62B4AC"));
        mbean.setLightColor(Color.parseColor("#3362B4AC"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        final SparseArray<AchievementGood> steps8 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new TypeLockEnabled());
            steps8.put(1, new AchievementGood(0, listConditions1));
        }
        mbean.setSteps(steps8);
        achievementDefs.add(mbean);

        //9
        mbean = new AchievementStyle();
        mbean.setId("aesthetic_sense");
        mbean.setAction("action_skin_page");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#4D8FF0"));
        mbean.setLightColor(Color.parseColor("#334D8FF0"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        final SparseArray<AchievementGood> steps9 = new SparseArray<>();
        {
            final List<AchievementCondition> listConditions1 = new ArrayList<>();
            // The same TypeThemeUse condition type is used with 2 here and 5 for trend_chaser;
            // both open the skin page through action_skin_page.
            listConditions1.add(new TypeThemeUse(2));
            steps9.put(1, new AchievementGood(0, listConditions1));
        }
        mbean.setSteps(steps9);
        achievementDefs.add(mbean);

        //10
        mbean = new AchievementStyle();
        mbean.setId("trend_chaser");
        mbean.setAction("action_skin_page");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#9B4DF0"));
        mbean.setLightColor(Color.parseColor("#339B4DF0"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        SparseArray<AchievementGood> steps10 = new SparseArray<>();
        {
            List<AchievementCondition> listConditions1 = new ArrayList<>();
            listConditions1.add(new TypeThemeUse(5));
            steps10.put(1, new AchievementGood(0, listConditions1));
        }
        mbean.setSteps(steps10);
        achievementDefs.add(mbean);

        //11
        mbean = new AchievementStyle();
        mbean.setId("expression_expert");
        mbean.setAction("action_mood_page");
        mbean.setButtonTextRes(R.string.ai);
        mbean.setColor(Color.parseColor("#7C89E7"));
        mbean.setLightColor(Color.parseColor("#337C89E7"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        SparseArray<AchievementGood> steps11 = new SparseArray<>();
        {
            List<AchievementCondition> listConditions1 = new ArrayList<>();
            // Checks mood use through TypeMoodUse; MoodUseRecorder adds each new pack name to
            // hiddenIds.
            listConditions1.add(new TypeMoodUse(1));
            steps11.put(1, new AchievementGood(0, listConditions1));
        }
        mbean.setSteps(steps11);
        achievementDefs.add(mbean);

        //12
        mbean = new AchievementStyle();
        mbean.setId("generous_giver");
        mbean.setAction("action_share_app");
        mbean.setButtonTextRes(R.string.qd);
        mbean.setColor(Color.parseColor("#EB2D6C"));
        mbean.setLightColor(Color.parseColor("#33EB2D6C"));
        mbean.setTitleRes(R.string.ai);
        mbean.setLockedDescRes(R.string.ai);
        mbean.setUnlockedDescRes(R.string.ai);
        SparseArray<AchievementGood> steps12 = new SparseArray<>();
        {
            List<AchievementCondition> listConditions1 = new ArrayList<>();
            // Single step with TypeShareApp(3). Its action opens the rate dialog instead of a
            // screen.
            listConditions1.add(new TypeShareApp(3));
            steps12.put(1, new AchievementGood(0, listConditions1));
        }
        mbean.setSteps(steps12);
        achievementDefs.add(mbean);
    }

    /**
     * Posts the visit to the main looper; DailyVisitRecorder adds today's key at most once per
     * day.
     */
    public void recordDailyVisit() {
        mainHandler.post(new DailyVisitRecorder());
    }

    /**
     * Sets the data set's visible flag through FirstFlagSetter on the main thread.
     */
    public void markFirstFlag() {
        mainHandler.post(new FirstFlagSetter());
    }

    /**
     * Sets the data set's enabled flag through SecondFlagSetter on the main thread.
     */
    public void markSecondFlag() {
        mainHandler.post(new SecondFlagSetter());
    }

    /**
     * Hands the entry to NewDiaryRecorder, which turns its creation time into a day key. Several
     * diaries on one day therefore count once.
     */
    public void onNewDiaryCreated(final DiaryEntry diaryEntry) {
        mainHandler.post(new NewDiaryRecorder(diaryEntry));
    }

    /**
     * The theme's description string is the value recorded in shownIds. A null theme or a blank
     * description posts nothing.
     */
    public void onSkinUsed(final ThemeMDEntry themeMDEntry) {
        final String skinStyle = (themeMDEntry != null) ? themeMDEntry.getDescription() : "";
        if (!UiUtils.isNullOrBlank(skinStyle)) {
            mainHandler.post(new SkinUseRecorder(skinStyle));
        }
    }

    /**
     * The pack name is the value recorded in hiddenIds; a null pack or blank name is ignored.
     */
    public void onMoodPackUsed(final MoodPack moodPack) {
        final String packName = (moodPack != null) ? moodPack.getPackName() : "";
        if (!UiUtils.isNullOrBlank(packName)) {
            mainHandler.post(new MoodUseRecorder(packName));
        }
    }

    /**
     * Runs on the calling thread, not through mainHandler. It does nothing if data is not loaded,
     * if completed is already set, or if AppPrefs.isAlwaysEnabled is false. It then refreshes
     * without saving, followed by one explicit save.
     */
    public void markRewardGranted() {
        if (achievementData == null || achievementData.isCompleted() || !AppPrefs.isAlwaysEnabled()) {
            return;
        }
        achievementData.setCompleted(true);
        refreshProgress(false);
        saveAchievements();
    }

    /**
     * A null incoming set is dropped here, before posting, so AchievementMerger can rely on it
     * being non-null.
     */
    public void mergeAchievementData(final AchievementSet incoming, final int mergeType) {
        if (incoming == null) return;
        mainHandler.post(new AchievementMerger(incoming, mergeType));
    }

    /**
     * Returns the live object, not a copy, so callers see later changes and any change they make
     * is shared.
     */
    public AchievementSet getAchievementData() {
        return achievementData;
    }

    /**
     * Returns a copy made by AchievementSet's copy constructor, or null before loading finishes.
     */
    public AchievementSet getAchievementCopy() {
        if (achievementData != null) {
            return new AchievementSet(achievementData);
        }
        return null;
    }

    /**
     * Only starts the background load and returns at once. achievementData stays null until the
     * posted applier runs, so callers must handle null in the meantime.
     */
    public final void loadAchievements() {
        log("initAchievementData");
        // Passes a fresh formatter so the background thread never touches the main-thread
        // dateFormat field.
        ThreadPools.singleExecutor1.execute(new AchievementLoader(new SimpleDateFormat("yyyyMMdd", Locale.getDefault())));
    }

    /**
     * Advances steps without marking them as displayed, so showPendingDialog will still announce
     * them.
     */
    public final void refreshProgress(final boolean triggerSave) {
        updateProgress(triggerSave, false);
    }

    /**
     * For each enabled, incomplete entry that has a definition, steps are taken while the next
     * step is within the target and all its conditions hold. For example, with step 0, target 3,
     * and steps 1 and 2 met but step 3 not, the entry ends at step 2. With forcePrompt,
     * stepDisplayed follows each step, so no dialog is queued for it. triggerSave false leaves
     * saving to the caller.
     */
    public final void updateProgress(final boolean triggerSave, final boolean forcePrompt) {
        // Nothing to evaluate before loading, or when the entry list is null.
        if (achievementData == null || achievementData.getEntries() == null) return;
        boolean hasProgress = false;
        boolean hasStickerUnlock = false;

        for (AchievementEntry entry : achievementData.getEntries()) {
            final AchievementStyle achievementDef = findAchievementDef(entry.getAchieveId());
            if (achievementDef != null && entry.isEnabled() && !entry.isComplete()) {
                final SparseArray<AchievementGood> stepArray = achievementDef.getSteps();
                // Steps are stored 1-based in the definition's SparseArray, so the step to try
                // next is one past the stored step.
                int nextStep = entry.getStep() + 1;
                log(entry.getAchieveId() + " nextStep " + nextStep + " target = " + entry.getTarget());
                // advance as long as every condition of the next step is met
                while (nextStep <= entry.getTarget() && allConditionsMet(stepArray.get(nextStep).getConditions())) {
                    // Each met step is stored before the loop tries the one after it, so a partial
                    // climb is kept even if a later step fails.
                    entry.setStep(nextStep);
                    if (forcePrompt) {
                        entry.setStepDisplayed(nextStep);
                    }
                    log("isConditionFit true ");
                    nextStep = entry.getStep() + 1;
                    hasProgress = true;
                }
            }

            // Checked on every pass, including entries skipped above. While the sticker
            // achievement is complete, this branch re-adds its sticker and sets hasStickerUnlock
            // every time, not only on the first completion.
            if ("active_unlock_sticker".equals(entry.getAchieveId()) && achievementDef != null && entry.isComplete()) {
                List<String> reportedIds = achievementData.getReportedIds();
                if (reportedIds == null) {
                    reportedIds = new ArrayList<>();
                }
                final String stickerName = achievementDef.getStickerName();
                if (!UiUtils.isNullOrBlank(stickerName)) {
                    // Going through a HashSet drops duplicates, so the sticker name appears once,
                    // but the list order is not kept.
                    final Set<String> idSet = new HashSet<>(reportedIds);
                    idSet.add(stickerName);
                    achievementData.setReportedIds(new ArrayList<>(idSet));
                    hasStickerUnlock = true;
                }
            }
        }

        // Total grows by one per call that advanced any entry, however many steps or entries
        // moved.
        if (hasProgress) {
            achievementData.setTotal(achievementData.getTotal() + 1);
        }

        // Callers that pass false save on their own right after this.
        if (!triggerSave) return;
        if (hasProgress || hasStickerUnlock) {
            saveAchievements();
        }
    }

    public final void saveAchievements() {
        // A snapshot of achievementData is taken on the calling thread. AchievementSaver
        // serializes that snapshot on singleExecutor1.
        saveSnapshot(getAchievementData());
    }

    /**
     * The deep copy is made on the calling thread by a Gson round trip. Later changes to the live
     * data on the main thread cannot alter what the executor writes. If parsing the copy fails,
     * nothing is saved.
     */
    private void saveSnapshot(final AchievementSet data) {
        if (data == null) return;
        final AchievementSet dataCopy = parseAchievementData(gson.toJson(data));
        if (dataCopy != null) {
            ThreadPools.singleExecutor1.execute(new AchievementSaver(this, dataCopy));
        }
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Linear scan over the twelve definitions; a blank or null id returns null without scanning.
     */
    public AchievementStyle findAchievementDef(final String achieveId) {
        if (UiUtils.isNullOrBlank(achieveId)) return null;
        for (AchievementStyle def : achievementDefs) {
            if (achieveId.equals(def.id)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Returns the progress entry with this id, or null. With checkActiveUnlock set, the sticker
     * entry is hidden on any day whose yyyyMMdd key is already in unlockedIds. That list holds the
     * days a diary was recorded, so the entry disappears on a day the user has written.
     */
    public AchievementEntry findAchievement(final String achieveId, final boolean checkActiveUnlock) {
        if (achievementData == null || achievementData.getEntries() == null) {
            return null;
        }
        final List<AchievementEntry> entries = achievementData.getEntries();
        if (entries != null) {
            for (AchievementEntry entry : entries) {
                if (achieveId != null && achieveId.equals(entry.getAchieveId())) {
                    if (checkActiveUnlock && "active_unlock_sticker".equals(achieveId)) {
                        // Builds a local formatter, not the shared dateFormat field, so this
                        // lookup can run off the main thread.
                        final String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
                        final List<String> unlockedIds = achievementData.getUnlockedIds();
                        if (unlockedIds.contains(today)) {
                            return null;
                        }
                    }
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match against reportedIds. A null name or missing data gives false.
     */
    public boolean isStickerUnlocked(final String stickerName) {
        if (achievementData == null || achievementData.getReportedIds() == null) return false;
        final List<String> idList = achievementData.getReportedIds();
        for (String item : idList) {
            if (stickerName != null && stickerName.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first entry whose reached step has not been shown yet and returns its dialog, or
     * null if there is none. The caller shows the returned dialog. With skipInternal, only the
     * five diary-writing achievements are considered. Entries of the special type show a dialog
     * only for the sticker, and only while AppPrefs.isAlwaysEnabled is false. Otherwise the loop
     * goes on to later entries.
     */
    public AlertDialog showPendingDialog(final Activity activity, final boolean skipInternal, final boolean showDialog) {
        if (achievementData == null || achievementData.getEntries() == null) return null;
        for (AchievementEntry entry : achievementData.getEntries()) {
            final String achieveId = entry.getAchieveId();
            if (skipInternal && !"active_unlock_sticker".equals(achieveId) && !"diary_apprentice".equals(achieveId) && !"will_power".equals(achieveId) && !"growing_strong".equals(achieveId) && !"diary_talent".equals(achieveId)) {
                continue;
            }

            if (entry.isEnabled() && entry.getStepDisplayed() < entry.getStep()) {
                // Marked as displayed and saved before the dialog is built, so the same step is
                // not announced again even if the dialog never appears.
                entry.setStepDisplayed(entry.getStep());
                saveAchievements();
                if (!entry.isSpecialType()) {
                    // Regular entries open in progress mode (checkProgress true), which shows the
                    // share button text and the blinking guide mask.
                    return createAchievementDialog(activity, entry, findAchievementDef(achieveId), true);
                }
                if ("active_unlock_sticker".equals(achieveId)) {
                    if (!AppPrefs.isAlwaysEnabled()) {
                        return createActiveUnlockDialog(activity, entry, findAchievementDef(achieveId));
                    }
                    // Applies to the sticker entry when AppPrefs.isAlwaysEnabled is true: an entry
                    // still at step 0 is moved straight to its target. No dialog is shown and the
                    // loop continues.
                    if (entry.getStep() == 0) {
                        entry.setStepDisplayed(entry.getTarget());
                        entry.setStep(entry.getTarget());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds each default entry the loaded set lacks, with membership decided by
     * AchievementEntry.equals. The added objects are the same instances held in
     * defaultAchievements. A snapshot is saved when anything changed.
     */
    public final AchievementSet mergeDefaultAchievements(final AchievementSet dataSet) {
        if (dataSet == null) return dataSet;
        final List<AchievementEntry> entries = dataSet.getEntries();
        if (entries == null) return dataSet;
        boolean changed = false;
        for (AchievementEntry entry : defaultAchievements) {
            if (!entries.contains(entry)) {
                entries.add(entry);
                changed = true;
            }
        }
        // applyStickerGoal comes first in the condition so that it always runs; with changed
        // first, a true value would short-circuit it.
        if (applyStickerGoal(dataSet) || changed) {
            saveSnapshot(dataSet);
        }
        return dataSet;
    }

    /**
     * Sets the sticker entry's target to 3 only while its step is still 0. Once progress has
     * started, the target it had is kept. It returns whether any entry changed.
     */
    public final boolean applyStickerGoal(final AchievementSet dataSet) {
        boolean changed = false;
        if (dataSet == null) return false;
        final List<AchievementEntry> entries = dataSet.getEntries();
        if (entries == null) return false;
        for (AchievementEntry entry : entries) {
            if ("active_unlock_sticker".equals(entry.getAchieveId()) && entry.getTarget() != 3 && entry.getStep() == 0) {
                entry.setTarget(3);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Any parse exception is logged and turned into null, so callers treat an unreadable file the
     * same as a missing one.
     */
    public final AchievementSet parseAchievementData(final String jsonStr) {
        AchievementSet result = null;
        try {
            final Type type = new AchievementDataType(this).getType();
            result = (AchievementSet) gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            log("parseAchievementJson exception = " + e.getMessage());
        }
        return result;
    }

    /**
     * Background load. It reads the stored JSON if the file exists. Otherwise it builds a fresh
     * data set from the defaults and from the diary history, then posts the result to the main
     * looper for installation.
     */
    public class AchievementLoader implements Runnable {
        public final SimpleDateFormat dateFormat;

        public AchievementLoader(final SimpleDateFormat format) {
            this.dateFormat = format;
        }

        @Override
        public void run() {
            try {
                final File outDir = LocaleUtils.getFilesDir2();
                final File outFile = new File(outDir, "AchievementData.json");
                AchievementSet parsed = null;
                // A missing file leaves parsed null and goes to the fresh-build path below, as a
                // parse failure does.
                if (outFile.exists()) {
                    final String jsonStr = FileUtils.readFileContent(outFile, false);
                    parsed = parseAchievementData(jsonStr);
                    log("initAchievementData achievementJson = " + jsonStr);
                }
                if (parsed != null) {
                    // Completes the parsed set with any new default entries before it is
                    // published, and may save a snapshot from this background thread.
                    mergeDefaultAchievements(parsed);
                    mainHandler.post(new LoadedDataApplier(parsed));
                    // Stops here so the fresh-build path below never overwrites loaded progress.
                    return;
                }
                final List<DiaryEntry> allEntries = DiaryManager.getInstance().getAllEntries();
                final AchievementSet defaultData = new AchievementSet();
                final List<AchievementEntry> copyList = new ArrayList<>();
                for (AchievementEntry entry : defaultAchievements) {
                    // Copies each template, so progress changes never reach the shared default
                    // objects.
                    final AchievementEntry copy = new AchievementEntry(entry);
                    final boolean isSticker = "active_unlock_sticker".equals(entry.getAchieveId());
                    // The sticker entry starts enabled only for users with no diary entries yet;
                    // every other entry starts enabled.
                    copy.setEnabled(!isSticker || allEntries.size() <= 0);
                    copyList.add(copy);
                }
                defaultData.setEntries(copyList);

                if (allEntries != null) {
                    // Each day with at least one recorded diary becomes one key. For example,
                    // three diaries on the same date give a single yyyyMMdd entry.
                    final Set<String> dateSet = new HashSet<>();
                    for (DiaryEntry entry : allEntries) {
                        if (entry != null && entry.getDiaryTitle().isRecorded()) {
                            final String key = dateFormat.format(entry.getCreateTime());
                            dateSet.add(key);
                        }
                    }
                    defaultData.setUnlockedIds(new ArrayList<>(dateSet));
                }
                // Installation is posted so that achievementData is only assigned on the main
                // thread.
                mainHandler.post(new DefaultDataApplier(defaultData));
            } catch (Exception e) {
                log("initAchievementData e " + e.getMessage());
            }
        }

        /**
         * Installs a freshly built set on the main thread. Progress the user already earned is
         * marked as displayed, and the new file is always saved.
         */
        public class DefaultDataApplier implements Runnable {
            public final AchievementSet data;

            public DefaultDataApplier(final AchievementSet dataSet) {
                this.data = dataSet;
            }

            @Override
            public void run() {
                log("initAchievementData mAchievementData = " + achievementData);
                achievementData = data;
                // The goal is applied before progress is evaluated, so the sticker climbs toward a
                // target of 3.
                applyStickerGoal(achievementData);
                // forcePrompt true marks every step reached here as displayed, so existing history
                // does not trigger a burst of unlock dialogs.
                updateProgress(false, true);
                saveAchievements();
            }
        }

        /**
         * Installs the parsed set and refreshes progress, saving only if a step advanced or a
         * sticker was recorded. New steps stay pending for showPendingDialog.
         */
        public class LoadedDataApplier implements Runnable {
            public final AchievementSet data;

            public LoadedDataApplier(final AchievementSet dataSet) {
                this.data = dataSet;
            }

            @Override
            public void run() {
                achievementData = data;
                log("initAchievementData2 mAchievementData = " + achievementData);
                refreshProgress(true);
            }
        }
    }

    /**
     * Records a theme description in shownIds once. Only a value not seen before refreshes
     * progress and saves. Failures are swallowed, so a bad event is lost and nothing is rethrown.
     */
    public class SkinUseRecorder implements Runnable {
        public final String skinName;

        public SkinUseRecorder(final String style) {
            this.skinName = style;
        }

        @Override
        public void run() {
            try {
                log("onSkinUse skinName = " + skinName);
                AchievementSet dataSet = achievementData;
                if (dataSet != null) {
                    List<String> shownList = dataSet.getShownIds();
                    // Creates the list and stores it on the set the first time, so the add below
                    // always targets the stored list.
                    if (shownList == null) {
                        shownList = new ArrayList<>();
                        dataSet.setShownIds(shownList);
                    }
                    if (!shownList.contains(skinName)) {
                        shownList.add(skinName);
                        refreshProgress(false);
                        saveAchievements();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Records a mood pack name in hiddenIds once, in the same pattern as SkinUseRecorder; repeated
     * names are no-ops.
     */
    public class MoodUseRecorder implements Runnable {
        public final String packName;

        public MoodUseRecorder(final String name) {
            this.packName = name;
        }

        @Override
        public void run() {
            try {
                log("onMoodUse moodPackName = " + packName);
                AchievementSet dataSet = achievementData;
                if (dataSet != null) {
                    List<String> hiddenIds = dataSet.getHiddenIds();
                    if (hiddenIds == null) {
                        hiddenIds = new ArrayList<>();
                        dataSet.setHiddenIds(hiddenIds);
                    }
                    if (!hiddenIds.contains(packName)) {
                        hiddenIds.add(packName);
                        refreshProgress(false);
                        saveAchievements();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds the diary's creation day to unlockedIds, then refreshes progress and saves. If
     * unlockedIds is null, nothing is recorded and the list is not created.
     */
    public class NewDiaryRecorder implements Runnable {
        public final DiaryEntry entry;

        public NewDiaryRecorder(final DiaryEntry diaryEntry) {
            this.entry = diaryEntry;
        }

        @Override
        public void run() {
            try {
                log("onNewDiaryCreate mAchievementData = " + achievementData);
                AchievementSet dataSet = achievementData;
                if (dataSet != null && dataSet.getUnlockedIds() != null) {
                    List<String> dayList = dataSet.getUnlockedIds();
                    // Uses the shared main-thread formatter, which is correct only because this
                    // runs on the main looper.
                    final String dayKey = dateFormat.format(new Date(entry.getCreateTime()));
                    if (!dayList.contains(dayKey)) {
                        log("onNewDiaryCreate diaryDayList = " + dayList);
                        log("onNewDiaryCreate createTime = " + dayKey);
                        dayList.add(dayKey);
                        refreshProgress(false);
                        saveAchievements();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets the enabled flag once; later calls find it set and do nothing.
     */
    public class SecondFlagSetter implements Runnable {
        @Override
        public void run() {
            AchievementSet dataSet = achievementData;
            if (dataSet != null && !dataSet.isEnabled()) {
                dataSet.setEnabled(true);
                refreshProgress(false);
                saveAchievements();
            }
        }
    }

    /**
     * Sets the visible flag once, then refreshes and saves as the other recorders do.
     */
    public class FirstFlagSetter implements Runnable {
        @Override
        public void run() {
            AchievementSet dataSet = achievementData;
            if (dataSet != null && !dataSet.isVisible()) {
                dataSet.setVisible(true);
                refreshProgress(false);
                saveAchievements();
            }
        }
    }

    /**
     * TypeToken subclass that captures AchievementSet as Gson's target type for
     * parseAchievementData.
     */
    public class AchievementDataType extends TypeToken<AchievementSet> {
        public AchievementDataType(AchievementManager manager) {
        }
    }

    /**
     * Writes the given snapshot to AchievementData.json in LocaleUtils.getFilesDir2(), catching
     * everything, errors included, so a failed write never ends the executor task with an
     * exception.
     */
    public class AchievementSaver implements Runnable {
        public final AchievementSet data;

        public AchievementSaver(AchievementManager manager, final AchievementSet dataSet) {
            this.data = dataSet;
        }

        @Override
        public void run() {
            try {
                final File outDir = LocaleUtils.getFilesDir2();
                final File outFile = new File(outDir, "AchievementData.json");
                // Serialises the snapshot made in saveSnapshot, not the live achievementData, so
                // concurrent main-thread edits cannot change this output.
                String jsonStr = new Gson().toJson(data);
                log("saveAchievementData json " + jsonStr);
                FileUtils.writeStringToFile(jsonStr, outFile);
            } catch (Exception e) {
                e.printStackTrace();
                log("saveAchievementData e " + e.getMessage());
            } catch (Throwable e) {
                e.printStackTrace();
                log("saveAchievementData e " + e.getMessage());
            }
        }
    }

    /**
     * Combines incoming progress with the current data and installs the result. Flags are OR'ed
     * and total takes the larger value. reportedIds and unlockedIds become set unions. Entries
     * with the same id merge field by field, and unmatched entries from either side are kept. mode
     * only affects the enabled flag of matched entries.
     */
    public class AchievementMerger implements Runnable {
        public final AchievementSet other;
        public final int mode;

        public AchievementMerger(final AchievementSet incoming, final int mergeType) {
            this.other = incoming;
            this.mode = mergeType;
        }

        @Override
        public void run() {
            final AchievementSet mergedData = new AchievementSet();
            mergedData.setVisible(other.isVisible() || achievementData.isVisible());
            mergedData.setEnabled(other.isEnabled() || achievementData.isEnabled());
            mergedData.setCompleted(other.isCompleted() || achievementData.isCompleted());
            // For example, a current total of 4 and an incoming total of 7 give 7, not 11.
            mergedData.setTotal(Math.max(achievementData.getTotal(), other.getTotal()));

            Set<String> reportedSet = new HashSet<>();
            if (achievementData.getReportedIds() != null) {
                reportedSet.addAll(achievementData.getReportedIds());
            }
            if (other.getReportedIds() != null) {
                reportedSet.addAll(other.getReportedIds());
            }
            mergedData.setReportedIds(new ArrayList<>(reportedSet));

            Set<String> unlockedSet = new HashSet<>();
            if (achievementData.getUnlockedIds() != null) {
                unlockedSet.addAll(achievementData.getUnlockedIds());
            }
            if (other.getUnlockedIds() != null) {
                unlockedSet.addAll(other.getUnlockedIds());
            }
            mergedData.setUnlockedIds(new ArrayList<>(unlockedSet));

            List<AchievementEntry> selfEntries = achievementData.getEntries();
            List<AchievementEntry> otherEntries = other.getEntries();
            List<AchievementEntry> mergedEntries = new ArrayList<>();
            for (AchievementEntry selfEntry : selfEntries) {
                AchievementEntry matchedEntry = null;
                String selfId;
                for (AchievementEntry otherEntry : otherEntries) {
                    selfId = selfEntry.getAchieveId();
                    if (selfId != null && selfId.equals(otherEntry.getAchieveId())) {
                        matchedEntry = new AchievementEntry();
                        matchedEntry.setAchieveId(selfId);
                        // Step takes the larger value but target the smaller. For example, steps 2
                        // and 4 with targets 5 and 3 give step 4 and target 3.
                        matchedEntry.setStep(Math.max(selfEntry.getStep(), otherEntry.getStep()));
                        matchedEntry.setTarget(Math.min(selfEntry.getTarget(), otherEntry.getTarget()));
                        // When mode is 0 or less, the current entry's enabled flag is ignored and
                        // only the incoming one counts.
                        boolean enabled = (mode > 0 && selfEntry.isEnabled()) || otherEntry.isEnabled();
                        matchedEntry.setEnabled(enabled);
                        // Type 10 is written when either side is special, so that flag survives
                        // the merge; otherwise it is 0.
                        int type = (selfEntry.isSpecialType() || otherEntry.isSpecialType()) ? 10 : 0;
                        matchedEntry.setType(type);
                        matchedEntry.setStepDisplayed(Math.max(selfEntry.getStepDisplayed(), otherEntry.getStepDisplayed()));
                        mergedEntries.add(matchedEntry);
                    }
                }
                // An entry with no incoming counterpart is carried over as the same object.
                if (matchedEntry == null) {
                    mergedEntries.add(selfEntry);
                }
            }
            // Adds incoming entries whose id is not yet in the merged list, so achievements known
            // only to the other side are kept.
            for (AchievementEntry otherEntry : otherEntries) {
                boolean exists = false;
                for (AchievementEntry mergedEntry : mergedEntries) {
                    if (mergedEntry.getAchieveId() != null
                            && mergedEntry.getAchieveId().equals(otherEntry.getAchieveId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    mergedEntries.add(otherEntry);
                }
            }

            mergedData.setEntries(mergedEntries);
            achievementData = mergedData;
            // forcePrompt true marks steps reached through merging as displayed, so restored
            // progress does not pop dialogs; the result is then saved.
            updateProgress(false, true);
            saveAchievements();
        }
    }

    /**
     * Adds today's yyyyMMdd key to lockedIds the first time per day, then refreshes progress and
     * saves. A null list records nothing.
     */
    public class DailyVisitRecorder implements Runnable {
        @Override
        public void run() {
            try {
                if (achievementData != null && achievementData.getLockedIds() != null) {
                    List<String> lockedIds = achievementData.getLockedIds();
                    final String today = dateFormat.format(new Date(System.currentTimeMillis()));
                    if (!lockedIds.contains(today)) {
                        lockedIds.add(today);
                        refreshProgress(false);
                        saveAchievements();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns false for a null or empty list, so a step without conditions can never be reached.
     * After the first condition that fails, isMet is no longer called for the rest of the list.
     */
    public static boolean allConditionsMet(final List<AchievementCondition> conditions) {
        if (conditions == null || conditions.size() <= 0) {
            return false;
        }
        boolean result = true;
        for (AchievementCondition condition : conditions) {
            if (!result || !condition.isMet()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Carries out a definition's action string. Four actions start a screen and the pro action
     * opens the premium screen. The share action shows the rate dialog, and any other string does
     * nothing.
     */
    public static void handleAction(final Activity activity, final String action) {
        if (activity == null) return;
        Intent intent;
        if ("action_write_diary".equals(action)) {
            intent = new Intent(activity, EditorMDActivity.class);
            // Tells the editor it was opened from the achievement page.
            intent.putExtra("fromPage", "achievement");
        } else if ("action_set_lock".equals(action)) {
            intent = new Intent(activity, LockSettingMDMDActivity.class);
        } else if ("action_enable_backup".equals(action)) {
            intent = new Intent(activity, BackupMainSettingMDMDActivity.class);
        } else {
            if ("action_enable_pro".equals(action)) {
                BaseActivity.openPremiumScreen(activity, "achievement", -1);
                return;
            }
            if ("action_skin_page".equals(action)) {
                intent = new Intent(activity, ThemeGalleryMDActivity.class);
            } else if ("action_mood_page".equals(action)) {
                intent = new Intent(activity, MoodStyleMDActivity.class);
            } else {
                if ("action_share_app".equals(action)) {
                    DialogUtils.showRateDialog(activity);
                }
                return;
            }
        }
        activity.startActivity(intent);
    }

    /**
     * Fills the achievement card from the definition and entry and returns a dialog, or null if
     * DialogUtils cannot make one. checkProgress true is used for unlock announcements: unlocked
     * texts, share button, blinking guide and a link to the achievement page. False shows locked
     * texts, the action button and a close button.
     */
    public static AlertDialog createAchievementDialog(final Activity activity, final AchievementEntry entry, final AchievementStyle def, final boolean checkProgress) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.achivement_manager, null);
        final View cardRoot = layout.findViewById(R.id.ii);
        final View badgeView = layout.findViewById(R.id.as);
        final TextView title = layout.findViewById(R.id.ax);
        final ImageView logo = layout.findViewById(R.id.b2);
        final TextView version = layout.findViewById(R.id.b4);
        final View versionSplit = layout.findViewById(R.id.b5);
        final ImageView button = layout.findViewById(R.id.at);
        final TextView buttonInner = layout.findViewById(R.id.aq);
        final View guideMask = layout.findViewById(R.id.ay);
        final View closeButton = layout.findViewById(R.id.b3);
        final View guideView = layout.findViewById(R.id.zy);
        final TextView statusText = layout.findViewById(R.id.b6);
        statusText.setText(def.getTitleRes());
        final boolean isComplete = entry.isComplete();
        final String stickerName = entry.getAchieveId();
        final int currentStep = entry.getStep();
        // The step shown is one past the current one, but never past the target. For example, a
        // completed entry at step 3 of 3 shows step 3's requirement.
        int nextStep = currentStep + 1;
        if (nextStep > entry.getTarget()) {
            nextStep = entry.getTarget();
        }
        AchievementGood nextDef = def.getSteps().get(nextStep);
        if (nextDef != null) {
            boolean hasCondition = false;
            // In progress mode or when complete, only the unlocked descriptions of the count-based
            // tiers take a number; otherwise only the locked ones do.
            if (checkProgress || isComplete) {
                if (def.getUnlockedDescRes() == R.string.wnum_bb || def.getUnlockedDescRes() == R.string.wnum_b3) {
                    hasCondition = true;
                }
            } else {
                if (def.getLockedDescRes() == R.string.wnum_b2 || def.getLockedDescRes() == R.string.wnum_ba) {
                    hasCondition = true;
                }
            }
            final int titleRes = checkProgress || isComplete ? def.getUnlockedDescRes() : def.getLockedDescRes();
            final String prefix = activity.getString(titleRes);
            // For example, at step 1 of growing_strong the next step is 2. The title becomes the
            // description, step 2's target count and the wnum_ca suffix, joined by spaces.
            if (hasCondition) {
                final int centerCount = nextDef.getTargetCount();
                final String suffix = activity.getString(R.string.wnum_ca);
                title.setText(prefix + " " + centerCount + " " + suffix);
            } else {
                title.setText(prefix);
            }
        } else {
            final int titleRes = isComplete ? def.getUnlockedDescRes() : def.getLockedDescRes();
            title.setText(titleRes);
        }

        button.setImageResource(def.getIconRes());
        // Progress mode and completed entries always show R.string.ai; otherwise the definition's
        // own button text is used.
        final int buttonText = (checkProgress || isComplete) ? R.string.ai : def.getButtonTextRes();
        buttonInner.setText(buttonText);
        // Tinting the button background is attempted and any failure is ignored, so a missing
        // background never stops the dialog from being built.
        try {
            buttonInner.getBackground().setTint(def.getColor());
        } catch (Exception ignored) {
        }
        final boolean trackable = entry.isTrackable();
        // The locked badge shows only when the entry is neither trackable nor complete.
        logo.setImageResource(!trackable && !isComplete ? def.getLockedBadgeRes() : def.getUnlockedBadgeRes());
        if (trackable) {
            version.setVisibility(View.VISIBLE);
            versionSplit.setVisibility(View.VISIBLE);
            // Trackable entries show the current step as a version label, for example V2 at step
            // 2.
            version.setText("V" + currentStep);
            version.getBackground().setTint(def.getColor());
        } else {
            version.setVisibility(View.GONE);
        }

        final AchievementMDStepView stepView = layout.findViewById(R.id.b7);
        // Single-step achievements (target 1) hide the step bar.
        stepView.setVisibility(entry.getTarget() > 1 ? View.VISIBLE : View.GONE);
        stepView.setProgress(currentStep, entry.getTarget());
        stepView.setStepCheckedColor(def.getColor());
        stepView.setStepColor(def.getLightColor());
        stepView.setStepPintColor(def.getColor());

        // R.id.aq is the button that the callback reports; the badge view and entry id are passed
        // on for the share image.
        final AlertDialog dialog = DialogUtils.createDialog(activity, layout, 0, R.id.aq, new UnlockDialogCallback(activity, entry, checkProgress, isComplete, badgeView, stickerName, def));
        if (dialog != null) {
            // The guide mask blinks only for announcements with at least one step reached.
            if (checkProgress && currentStep > 0) {
                ViewUtils.setVisibilitySafe(guideMask, View.VISIBLE);
                startBlinkAnimation(guideMask);
            }
            if (!checkProgress) {
                dialog.setCanceledOnTouchOutside(true);
            }
        }

        if (!checkProgress && closeButton != null) {
            closeButton.setOnClickListener(new DialogDismissClickListener(activity, dialog));
        }

        // The link to the achievement page shows only in progress mode, and not when the dialog is
        // already open on that page.
        if (activity != null && checkProgress && guideView != null && !(activity instanceof AchievementMDMDActivity)) {
            ViewUtils.setVisibilitySafe(guideView, View.VISIBLE);
            guideView.setOnClickListener(new OpenAchievementClickListener(activity, entry));
        } else {
            ViewUtils.setVisibilitySafe(guideView, View.GONE);
        }

        if (cardRoot != null) {
            // An empty listener makes the card clickable, so taps on the card are consumed instead
            // of reaching the views beneath it.
            cardRoot.setOnClickListener(new EmptyClickListener());
        }
        return dialog;
    }

    /**
     * Builds the sticker achievement's card: step bar, a step/target progress label and the locked
     * description. It returns null if the activity is finishing or destroyed, or if the entry or
     * definition is missing. When the entry is complete, a shake plays and then a scale swap
     * before the close text can dismiss the dialog.
     */
    public static AlertDialog createActiveUnlockDialog(Activity activity, AchievementEntry entry, AchievementStyle def) {
        int previousStep;
        int totalSteps;
        boolean isComplete;
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || entry == null || def == null) {
            return null;
        }
        previousStep = entry.getStep();
        totalSteps = entry.getTarget();
        isComplete = entry.isComplete();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.achivement_manager_1, null);
        View cardRoot = layout.findViewById(R.id.ii);
        View guideMask = layout.findViewById(R.id.ij);
        View buttonView = layout.findViewById(R.id.ay);
        TextView mainTitle = layout.findViewById(R.id.ar);
        TextView progressText = layout.findViewById(R.id.b9);
        TextView statusText = layout.findViewById(R.id.ax);
        TextView closeText = layout.findViewById(R.id.b1);
        ImageView closeIcon = layout.findViewById(R.id.az);
        if (entry.getStep() == 1) {
            mainTitle.setText(R.string.ai);
        }
        AchievementMDStepView stepView = layout.findViewById(R.id.b8);
        // The wider line spacing (48dp) is used only when the target is 3; other targets use 16dp.
        stepView.setLineWidth(ViewUtils.dpToPxInt(entry.getTarget() == 3 ? 48 : 16));
        stepView.setProgress(entry.getStep(), entry.getTarget());
        // For example, step 1 of 3 gives the text followed by (1/3).
        progressText.setText(activity.getString(R.string.ai) + " (" + entry.getStep() + "/" + entry.getTarget() + ")");
        statusText.setText(def.getLockedDescRes());
        String baseText = activity.getString(def.getLockedDescRes());
        // The total number of steps is appended only for the two count-based locked descriptions.
        if (def.getLockedDescRes() == R.string.wnum_b2 || def.getLockedDescRes() == R.string.wnum_ba) {
            String stepText = activity.getString(R.string.wnum_ca);
            statusText.setText(baseText + " " + totalSteps + " " + stepText);
        }

        // A completed entry passes 0 in place of the R.id.b0 button id that is passed otherwise.
        AlertDialog dialog = DialogUtils.createDialog(activity, layout, 0, isComplete ? 0 : R.id.b0, new DismissDialogCallback(activity, previousStep));
        // The close text only works once guideMask has been scaled back to full width by the swap
        // animation.
        closeText.setOnClickListener(new DismissWhenFullScaleClickListener(guideMask, activity, dialog));
        if (dialog != null) {
            if (isComplete) {
                // Posted to the icon so that it runs after the view is laid out. The runnable
                // plays only if the icon is still attached to a window.
                closeIcon.post(new ShakeAnimationRunnable(closeIcon, cardRoot, guideMask, buttonView));
            }
        }
        return dialog;
    }

    public static class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
        }
    }

    /**
     * Opens the achievement page from a dialog's guide link.
     */
    public static class OpenAchievementClickListener implements View.OnClickListener {
        public final Activity activity;
        public final AchievementEntry entry;

        public OpenAchievementClickListener(final Activity act, final AchievementEntry data) {
            this.activity = act;
            this.entry = data;
        }

        @Override
        public void onClick(final View v) {
            BaseActivity.openActivityClass(activity, AchievementMDMDActivity.class);
        }
    }

    /**
     * Dismisses the dialog only while the activity is alive and the dialog is showing. Errors from
     * dismissing are swallowed.
     */
    public static class DialogDismissClickListener implements View.OnClickListener {
        public final Activity activity;
        public final AlertDialog dialog;

        public DialogDismissClickListener(final Activity act, final AlertDialog dlg) {
            this.activity = act;
            this.dialog = dlg;
        }

        @Override
        public void onClick(final View v) {
            try {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Dismisses the unlock dialog on any button. For button 0, progress-mode or completed cards
     * save an image of the badge view, and locked cards run the definition's action.
     */
    public static class UnlockDialogCallback extends DialogUtils.DialogCallback {
        public final Activity activity;
        public final AchievementEntry entry;
        public final boolean checkProgress;
        public final boolean isComplete;
        public final View view;
        public final String stickerName;
        public final AchievementStyle def;

        public UnlockDialogCallback(final Activity act, final AchievementEntry data,
                                    final boolean check, final boolean complete,
                                    final View view, final String name, final AchievementStyle definition) {
            this.activity = act;
            this.entry = data;
            this.checkProgress = check;
            this.isComplete = complete;
            this.view = view;
            this.stickerName = name;
            this.def = definition;
        }

        @Override
        public void onDialogButtonClick(final AlertDialog dialog, final int button) {
            try {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Exception ignored) {
            }
            // Only button 0 triggers a follow-up; any other button just dismisses.
            if (button == 0) {
                if (checkProgress || isComplete) {
                    // Waits until the badge view reports a size, so it can be drawn into a bitmap
                    // with real dimensions.
                    ViewUtils.measureViewSize(view, new ShareImageCallback());
                } else {
                    handleAction(activity, def.getAction());
                }
            }
        }

        public class ShareImageCallback implements ViewUtils.SizeCallback {
            @Override
            public void onSizeReady(final int width, final int height) {
                final Bitmap bitmap = BitmapUtils.createBitmapFromView(view);
                // The file name comes from the achievement id, for example diary_talent_share.png.
                BaseActivity.saveBitmapAsync(activity, bitmap, stickerName + "_share.png");
            }
        }
    }

    /**
     * Plays the icon shake and then swaps view1 out for view2. createActiveUnlockDialog passes the
     * card, guide mask and button view, so the button is revealed at the end.
     */
    public static class ShakeAnimationRunnable implements Runnable {
        public final ImageView icon;
        public final View view1;
        public final View view2;
        public final View view3;
        public boolean firstRun = true;

        public ShakeAnimationRunnable(final ImageView iconView, final View v1, final View v2, final View v3) {
            this.icon = iconView;
            this.view1 = v1;
            this.view2 = v2;
            this.view3 = v3;
        }

        @Override
        public void run() {
            // Skips the animation if the dialog was closed before this posted runnable ran.
            if (icon.isAttachedToWindow()) {
                playShakeAnimation(icon, new ShakeEndListener());
            }
        }

        /**
         * Both onAnimationEnd overloads do the same work, so whichever one the platform calls, the
         * scale swap starts once the shake ends.
         */
        public class ShakeEndListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationEnd(final Animator animation) {
                animateScaleSwap(view1, view2, view3);
                if (firstRun) {
                    firstRun = false;
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation, final boolean isReverse) {
                animateScaleSwap(view1, view2, view3);
                if (firstRun) {
                    firstRun = false;
                }
            }
        }
    }

    /**
     * Guards dismissal on the scale of the given view. A tap arriving before the swap animation
     * has brought that view to scale 1 is ignored.
     */
    public static class DismissWhenFullScaleClickListener implements View.OnClickListener {
        public final View view;
        public final Activity activity;
        public final AlertDialog dialog;

        public DismissWhenFullScaleClickListener(final View v, final Activity act, final AlertDialog dlg) {
            this.view = v;
            this.activity = act;
            this.dialog = dlg;
        }

        @Override
        public void onClick(final View v) {
            try {
                // only dismiss once the scale swap animation has finished
                if (view.getScaleX() == 1.0f && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Dismisses the dialog on any button if the activity is still alive; the stored step does not
     * affect this.
     */
    public static class DismissDialogCallback extends DialogUtils.DialogCallback {
        public final Activity activity;
        public final int currentStep;

        public DismissDialogCallback(final Activity act, final int step) {
            this.activity = act;
            this.currentStep = step;
        }

        @Override
        public void onDialogButtonClick(final AlertDialog dialog, final int button) {
            try {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts the blink animation only if the view has no animation or it has not started yet, so
     * repeated calls do not restart a running blink.
     */
    public static void startBlinkAnimation(final View target) {
        if (target == null) return;
        try {
            final Animation anim = target.getAnimation();
            if (anim == null || !anim.hasStarted()) {
                target.clearAnimation();
                final Animation blinkAnim = AnimationUtils.loadAnimation(target.getContext(), R.anim.am);
                blinkAnim.setInterpolator(new LinearInterpolator());
                target.startAnimation(blinkAnim);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs only while startView is collapsed (scaleX 0). After a 100 ms delay, target shrinks
     * horizontally over 300 ms, then startView grows over 300 ms, and endView appears and blinks
     * when both finish. A second call after the swap therefore does nothing.
     */
    public static void animateScaleSwap(final View target, final View startView, final View endView) {
        if (target == null || startView == null) return;
        if (startView.getScaleX() == 0.0f) {
            final ObjectAnimator animatorOut = ObjectAnimator.ofFloat(target, "ScaleX", 1, 0);
            animatorOut.setDuration(300L);
            final ObjectAnimator animatorIn = ObjectAnimator.ofFloat(startView, "ScaleX", 0, 1);
            animatorIn.setDuration(300L);
            final AnimatorSet animatorSet = new AnimatorSet();
            // before makes the reveal wait for the shrink, so the two views never overlap at full
            // width.
            animatorSet.play(animatorOut).before(animatorIn);
            animatorSet.addListener(new ViewRevealListener(endView));
            animatorSet.setStartDelay(100L);
            animatorSet.start();
        }
    }

    /**
     * Delays 600 ms, then scales the icon up to 1.5 and back over 480 ms. It then returns the icon
     * to rotation 0 over 160 ms, then rocks it to -16, 0, 16 and back to 0 degrees over 480 ms.
     * The listener runs after roughly 1.7 s.
     */
    public static void playShakeAnimation(final ImageView icon, final AnimatorListenerAdapter listener) {
        if (icon == null) return;
        final AnimatorSet combinedAnims;
        final ObjectAnimator shakeAnim1 = ObjectAnimator.ofFloat(icon, "Rotation", 0);
        shakeAnim1.setDuration(160L);
        final ObjectAnimator shakeAnim2 = ObjectAnimator.ofFloat(icon, "Rotation", -16.0f, 0.0f, 16.0f, 0.0f);
        shakeAnim2.setDuration(480L);
        final ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(icon, "ScaleX", 1.0f, 1.5f, 1.0f);
        final ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(icon, "ScaleY", 1.0f, 1.5f, 1.0f);
        scaleXAnim.setDuration(480L);
        scaleYAnim.setDuration(480L);
        final AnimatorSet scaleAnims = new AnimatorSet();
        scaleAnims.playTogether(scaleXAnim, scaleYAnim);
        combinedAnims = new AnimatorSet();
        // after(scaleAnims) runs the scale pulse first, and before(shakeAnim2) puts the wobble
        // after the settle step.
        combinedAnims.play(shakeAnim1).before(shakeAnim2).after(scaleAnims);
        combinedAnims.addListener(listener);
        combinedAnims.setStartDelay(600L);
        combinedAnims.start();
    }

    /**
     * Shows the given view and starts its blink when the scale swap ends, from whichever end
     * overload the platform calls.
     */
    public static class ViewRevealListener extends AnimatorListenerAdapter {
        public final View view;

        public ViewRevealListener(final View v) {
            this.view = v;
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            ViewUtils.setVisibilitySafe(view, View.VISIBLE);
            startBlinkAnimation(view);
        }

        @Override
        public void onAnimationEnd(final Animator animation, final boolean isReverse) {
            ViewUtils.setVisibilitySafe(view, View.VISIBLE);
            startBlinkAnimation(view);
        }
    }
}
