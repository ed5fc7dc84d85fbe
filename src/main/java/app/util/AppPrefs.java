/*
 * Keeps app settings and flags as typed static getters and setters over one SharedPreferences
 * file, keyed by the constants below. Every read and write goes through prefs(), which caches the
 * preferences for the current MvpMDApp instance and reloads them if that instance changes. Writes
 * use apply(), so the next read sees the new value at once while the disk write happens in the
 * background. Lists are stored as JSON array strings, and keys ending in an underscore are
 * prefixes that a method completes with a tag, name, language or day. The value returned for an
 * absent key differs per setting: -1, 0, "", null or true.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.Gravity;

import androidx.preference.PreferenceManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.backup.HourJobMDService;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;

/**
 * The app's one SharedPreferences facade. All values live in the default preferences file, the
 * same file the settings screens (androidx preference) write their switches to.
 */
public final class AppPrefs {

    // lock
    private static final String KEY_LOCK_ENABLED = "lock_enabled";
    /**
     * Each constant is the literal key in the preferences file; renaming one makes values saved
     * under the old string unreachable.
     */
    private static final String KEY_FINGER_LOCK = "finger_lock_enabled";
    private static final String KEY_PPW = "private_password";
    private static final String KEY_PATTERN = "private_pattern";
    private static final String KEY_COLOR_QUESTION = "question_color";
    private static final String KEY_COLOR_ANSWER = "answer_color";
    private static final String KEY_FOOD_QUESTION = "question_food";
    private static final String KEY_FOOD_ANSWER = "answer_food";
    private static final String KEY_MOVIE_QUESTION = "question_movie";
    private static final String KEY_MOVIE_ANSWER = "answer_movie";
    private static final String KEY_QUESTION_AT_LEAST_ONE = "question_allow_at_least_one";
    private static final String KEY_LOCK_TIP_SHOWN = "lock_tip_shown";
    // theme
    private static final String KEY_THEME_ID = "theme_id";
    private static final String KEY_CUSTOM_BG = "custom_bg_add";
    private static final String KEY_CUSTOM_BG_ORIGINAL = "custom_bg_add_original";
    private static final String KEY_CUSTOM_BG_BLUR = "custom_bg_add_blur";
    private static final String KEY_CUSTOM_BG_OPACITY = "custom_bg_add_opacity";
    private static final String KEY_CUSTOM_PRIMARY_COLOR = "custom_primary_color";
    private static final String KEY_CUSTOM_BG_COLOR = "custom_bg_color";
    private static final String KEY_AVATAR_PATH = "avatar_path";
    private static final String KEY_ORIGINAL_AVATAR_PATH = "original_avatar_path";
    private static final String KEY_PROTECT_EYES = "protect_eyes_enabled";
    // locale and formats
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_WEEK_START = "week_start";
    private static final String KEY_DATE_FORMAT = "diary_date_format";
    private static final String KEY_TIME_FORMAT = "diary_time_format";
    // home
    private static final String KEY_SORT_ORDER = "sort_order";
    private static final String KEY_LAYOUT_MODE = "layout_mode";
    private static final String KEY_GROUP_STYLE = "group_style";
    private static final String KEY_LAUNCH_FLAG = "launch_flag";
    private static final String KEY_EXIT_DIALOG_DISABLED = "exit_dialog_disabled";
    private static final String KEY_EXIT_DIVIDER_VISIBLE = "exit_divider_visible";
    private static final String KEY_MINE_MOOD_INDEX = "mine_mood_index";
    private static final String KEY_LAST_OPEN_TIME = "last_open_time";
    // lifecycle
    private static final String KEY_NEW_USER = "new_user";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_FIRST_OPEN = "first_open";
    // prompts
    private static final String KEY_COUNT_OPEN_APP = "count_open_app";
    private static final String KEY_RATED = "rated";
    /**
     * Prefix key: getDialogTime("rate") reads "dialog_time_rate", so each prompt tag gets its own
     * timestamp.
     */
    private static final String KEY_DIALOG_TIME = "dialog_time_";
    private static final String KEY_DIARY_SAVE_COUNT = "diary_save_count";
    private static final String KEY_DIARY_SAVE_COUNT_BACKUP = "diary_save_count_backup";
    private static final String KEY_FUN_POINT = "fun_point_shown_";
    private static final String KEY_THEME_POINT_VERSION = "theme_point_version";
    private static final String KEY_AUTO_BACKUP_POINT_VERSION = "auto_backup_point_version";
    private static final String KEY_MOOD_PACK_SHOWN = "mood_pack_shown_";
    private static final String KEY_EMOJI_PACK_SHOWN = "emoji_pack_shown_";
    private static final String KEY_STICKER_PACK_SHOWN = "sticker_pack_shown_";
    private static final String KEY_STICKER_NOTI_INDEX = "sticker_noti_index";
    private static final String KEY_PERMISSION_FIRST = "permission_first_";
    // premium (nothing here sets these; they default to not premium)
    private static final String KEY_ALWAYS_ENABLED = "always_enabled";
    private static final String KEY_AD_FREE = "ad_free";
    private static final String KEY_VS_TIME_START = "vs_time_start";
    private static final String KEY_BACKGROUND_FREE = "background_free_";
    // editor
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height";
    private static final String KEY_TYPEFACE_NAME = "typeface_name";
    private static final String KEY_FONT_HEIGHT_INDEX = "font_height_index";
    private static final String KEY_TEXT_GRAVITY = "text_gravity";
    private static final String KEY_MOOD_SKIP = "moodskip";
    private static final String KEY_MOOD_DISABLED = "mood_disabled";
    private static final String KEY_MOOD_STYLE = "mood_style";
    private static final String KEY_NUMBER_LIST_POINT = "number_list_point";
    // diaries
    private static final String KEY_LAST_SAVE_TIME = "last_save_time";
    private static final String KEY_LAST_MOOD_LEVEL = "last_mood_level";
    private static final String KEY_TAG_LIST = "tag_list";
    // backup
    private static final String KEY_LAST_BACKUP_TIME = "last_backup_time";
    private static final String KEY_LAST_BACKUP_CHECKED = "last_backup_checked";
    private static final String KEY_BACKUP_REMINDER_INDEX = "backup_reminder_index";
    private static final String KEY_AUTO_BACKUP = "auto_backup_enabled";
    private static final String KEY_WATERMARK_REMOVED = "watermark_removed";
    // resources
    private static final String KEY_RESOURCE_CONFIG = "resource_config";
    private static final String KEY_FONT_SORT_JSON = "font_sort_json";
    private static final String KEY_LOCAL_STICKER_LIST = "local_sticker_list";
    private static final String KEY_QUOTE_KEY_LIST = "quote_key_list_";
    private static final String KEY_QUOTE_INITIALIZED = "quote_initialized_";
    private static final String KEY_PULL_STICKER_CONFIG_TIME = "pull_sticker_config_time";
    private static final String KEY_STICKER_STORE_STATUS = "sticker_store_status";
    // notifications and reminders ("diaryreminder" and "pinreminder" are the settings switches)
    private static final String KEY_REMINDER_ENABLED = "diaryreminder";
    private static final String KEY_RESIDENT_BAR = "pinreminder";
    private static final String KEY_REMINDER_HOUR = "reminder_hour";
    private static final String KEY_REMINDER_MINUTE = "reminder_minute";
    private static final String KEY_REMINDER_PHRASE = "reminder_phrase";
    private static final String KEY_REMIND_INDEX_MORNING = "remind_index_morning";
    private static final String KEY_REMIND_INDEX_AFTERNOON = "remind_index_afternoon";
    private static final String KEY_REMIND_INDEX_WEEK = "remind_index_week_";
    private static final String KEY_LAST_REMINDER_TIME = "last_reminder_time";
    private static final String KEY_QUOTE_NOTIFICATION = "quote_notification_enabled";
    private static final String KEY_QUOTE_HINT = "quote_hint";

    /**
     * Cached preferences, valid only while sOwner is the current app instance.
     */
    private static SharedPreferences sPrefs;
    /**
     * The app instance sPrefs was loaded from; prefs() compares it by identity.
     */
    private static Context sOwner;

    private AppPrefs() {
    }

    /** Works with any context, also the base context before Application.onCreate. */
    public static SharedPreferences getAppPrefs(Context context) {
        // The default file is resolved per package, so any context of this app reaches the same
        // file that prefs() caches.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Reads the saved language from the given preferences; "default" follows the system. */
    public static String readLanguage(SharedPreferences prefs) {
        // Takes the preferences as an argument instead of calling prefs(), so it needs no MvpMDApp
        // instance and can run before one exists.
        return prefs.getString(KEY_LANGUAGE, "default");
    }

    private static SharedPreferences prefs() {
        // Looked up on every call so that a new app instance is noticed.
        MvpMDApp app = MvpMDApp.getInstance();
        // Reloads on first use, or when the app instance differs from the one the cache came from;
        // otherwise the cached object is reused.
        if (sPrefs == null || sOwner != app) {
            sPrefs = getAppPrefs(app);
            sOwner = app;
        }
        return sPrefs;
    }

    private static boolean getBool(String key, boolean def) {
        // Returns def only when the key is absent; a key holding a value of another type makes
        // SharedPreferences throw ClassCastException.
        return prefs().getBoolean(key, def);
    }

    private static void putBool(String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk later without reporting
        // failure; every setter here shares this behaviour.
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        // Absent, null and "" all give the empty list without any parse attempt.
        String raw = getString(key, null);
        if (raw == null || raw.isEmpty()) return list;
        try {
            // For example, the text ["a","b"] gives the list [a, b]; text that is not a JSON array
            // throws, and the empty list is returned.
            JSONArray array = new JSONArray(raw);
            // If reading an element throws, the items already added are kept.
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (Exception ignored) {
        }
        // A new list on each call, so callers may modify it without touching the stored value.
        return list;
    }

    private static void putStringList(String key, List<String> list) {
        // A null list stores null, which SharedPreferences treats as removing the key; an empty
        // list stores "[]", which reads back as empty.
        putString(key, list == null ? null : new JSONArray(list).toString());
    }

    // ---- generic flags by name ----

    public static boolean getBoolean2(String key, boolean def) {
        // Reads any key by name, including keys that the named methods below also use.
        return getBool(key, def);
    }

    public static void putBoolean2(String key, boolean value) {
        putBool(key, value);
    }

    // ---- lock ----

    public static boolean isLockEnabled() {
        // Off until setLockEnabled(true) is called.
        return getBool(KEY_LOCK_ENABLED, false);
    }

    public static void setLockEnabled(boolean enabled) {
        putBool(KEY_LOCK_ENABLED, enabled);
    }

    public static boolean isFingerLockEnabled() {
        return getBool(KEY_FINGER_LOCK, false);
    }

    public static void setFingerLockEnabled(boolean enabled) {
        putBool(KEY_FINGER_LOCK, enabled);
    }

    /** The PIN; "" when none is set. */
    public static String getPpw() {
        return getString(KEY_PPW, "");
    }

    public static void setPpw(String pin) {
        // null is stored as "", so the key stays present while getPpw and hasAnyPatternSet treat
        // it as no PIN.
        putString(KEY_PPW, pin == null ? "" : pin);
    }

    /** The pattern as cell indexes 0..8 in drawing order; empty when none is set. */
    public static List<Integer> getPrivatePattern() {
        List<Integer> pattern = new ArrayList<>();
        // Stored as a JSON int array: "[0,4,8]" reads back as [0, 4, 8].
        String raw = getString(KEY_PATTERN, null);
        if (raw == null || raw.isEmpty()) return pattern;
        try {
            JSONArray array = new JSONArray(raw);
            // Unparsable text gives the empty list, or the cells read before the failure.
            for (int i = 0; i < array.length(); i++) pattern.add(array.getInt(i));
        } catch (Exception ignored) {
        }
        return pattern;
    }

    /** null or an empty list clears the pattern. */
    public static void savePrivatePattern(List<Integer> pattern) {
        // null or empty stores null, removing the key, so getPrivatePattern returns empty;
        // otherwise the list is written as a JSON array.
        putString(KEY_PATTERN, pattern == null || pattern.isEmpty() ? null : new JSONArray(pattern).toString());
    }

    /** True when a lock secret (pattern or PIN) is stored. */
    public static boolean hasAnyPatternSet() {
        // The pattern is checked first; the PIN is read only when no pattern cells are stored.
        return !getPrivatePattern().isEmpty() || !getPpw().isEmpty();
    }

    public static String getColorQuestion() {
        // null when no colour question was saved; the answer is kept under its own key.
        return getString(KEY_COLOR_QUESTION, null);
    }

    public static void setColorQuestion(String question) {
        putString(KEY_COLOR_QUESTION, question);
    }

    public static String getColorAnswer() {
        return getString(KEY_COLOR_ANSWER, null);
    }

    public static void setColorAnswer(String answer) {
        putString(KEY_COLOR_ANSWER, answer);
    }

    public static String getFoodQuestion() {
        return getString(KEY_FOOD_QUESTION, null);
    }

    public static void setFoodQuestion(String question) {
        putString(KEY_FOOD_QUESTION, question);
    }

    public static String getFoodAnswer() {
        return getString(KEY_FOOD_ANSWER, null);
    }

    public static void setFoodAnswer(String answer) {
        putString(KEY_FOOD_ANSWER, answer);
    }

    public static String getMovieQuestion() {
        return getString(KEY_MOVIE_QUESTION, null);
    }

    public static void setMovieQuestion(String question) {
        putString(KEY_MOVIE_QUESTION, question);
    }

    public static String getMovieAnswer() {
        return getString(KEY_MOVIE_ANSWER, null);
    }

    public static void setMovieAnswer(String answer) {
        putString(KEY_MOVIE_ANSWER, answer);
    }

    public static boolean isQuestionAllowAtLeastOne() {
        // Off unless true is stored.
        return getBool(KEY_QUESTION_AT_LEAST_ONE, false);
    }

    public static void setQuestionAllowAtLeastOne(boolean allow) {
        putBool(KEY_QUESTION_AT_LEAST_ONE, allow);
    }

    public static boolean isLockTipShown() {
        // false on a fresh install.
        return getBool(KEY_LOCK_TIP_SHOWN, false);
    }

    public static void setLockTipShown(boolean shown) {
        putBool(KEY_LOCK_TIP_SHOWN, shown);
    }

    // ---- theme ----

    /** -1 follows the system dark mode. */
    public static int getThemeId() {
        return getInt(KEY_THEME_ID, -1);
    }

    public static void setThemeId(int themeId) {
        // Stores the id as given; storing -1 goes back to following the system dark mode.
        putInt(KEY_THEME_ID, themeId);
    }

    /** The custom background image (the effected one); null when none. */
    public static String getCustomBgAdd() {
        return getString(KEY_CUSTOM_BG, null);
    }

    public static void setCustomBgAdd(String path) {
        putString(KEY_CUSTOM_BG, path);
    }

    public static String getCustomBgAddOriginal() {
        return getString(KEY_CUSTOM_BG_ORIGINAL, null);
    }

    public static void setCustomBgAddOriginal(String path) {
        putString(KEY_CUSTOM_BG_ORIGINAL, path);
    }

    public static int getCustomBgAddBlur() {
        // -1 when no blur was stored.
        return getInt(KEY_CUSTOM_BG_BLUR, -1);
    }

    public static void setCustomBgAddBlur(int blur) {
        putInt(KEY_CUSTOM_BG_BLUR, blur);
    }

    public static int getCustomBgAddOpacity() {
        // -1 when no opacity was stored.
        return getInt(KEY_CUSTOM_BG_OPACITY, -1);
    }

    public static void setCustomBgAddOpacity(int opacity) {
        putInt(KEY_CUSTOM_BG_OPACITY, opacity);
    }

    /** 0 means no custom primary colour. */
    public static int getCustomPrimaryColor() {
        return getInt(KEY_CUSTOM_PRIMARY_COLOR, 0);
    }

    public static void setCustomPrimaryColor(int color) {
        putInt(KEY_CUSTOM_PRIMARY_COLOR, color);
    }

    public static void setCustomBgColor(int color) {
        // Write-only here: no getter in this class reads this key.
        putInt(KEY_CUSTOM_BG_COLOR, color);
    }

    public static String getAvatarPath() {
        // null when no avatar path was saved.
        return getString(KEY_AVATAR_PATH, null);
    }

    public static void setAvatarPath(String path) {
        putString(KEY_AVATAR_PATH, path);
    }

    public static String getOriginalAvatarPath() {
        return getString(KEY_ORIGINAL_AVATAR_PATH, null);
    }

    public static void setOriginalAvatarPath(String path) {
        putString(KEY_ORIGINAL_AVATAR_PATH, path);
    }

    public static boolean isProtectEyesEnabled() {
        // Off by default.
        return getBool(KEY_PROTECT_EYES, false);
    }

    public static void setProtectEyesEnabled(boolean enabled) {
        putBool(KEY_PROTECT_EYES, enabled);
    }

    // ---- locale and formats ----

    /** A code of LocaleUtils.supportedLanguages; "default" follows the system. */
    public static String getLanguage() {
        // Goes through readLanguage, so both paths share the key and the "default" fallback.
        return readLanguage(prefs());
    }

    public static void setLanguage(String language) {
        // A null language removes the key, so getLanguage falls back to "default".
        putString(KEY_LANGUAGE, language);
    }

    /** A Calendar day constant, or -1 for the locale's default. */
    public static int getWeekStart() {
        return getInt(KEY_WEEK_START, -1);
    }

    public static void setWeekStart(int firstDayOfWeek) {
        putInt(KEY_WEEK_START, firstDayOfWeek);
    }

    public static int getWeekStartOrDefault() {
        int weekStart = getWeekStart();
        // -1 is replaced by the default locale's first day, for example Calendar.SUNDAY (1) under
        // a US locale or Calendar.MONDAY (2) under a German one.
        return weekStart == -1 ? Calendar.getInstance().getFirstDayOfWeek() : weekStart;
    }

    /** 0 or 1. */
    public static int getDiaryDateFormat() {
        return getInt(KEY_DATE_FORMAT, 0);
    }

    public static void setDiaryDateFormat(int format) {
        putInt(KEY_DATE_FORMAT, format);
    }

    public static boolean isDiaryDateFormatOne() {
        // Any stored value other than 1, including the default 0, counts as false.
        return getDiaryDateFormat() == 1;
    }

    /** 0 follows the system, 1 is 24-hour, 2 is 12-hour. */
    public static int getDiaryTimeFormat() {
        return getInt(KEY_TIME_FORMAT, 0);
    }

    public static void setDiaryTimeFormat(int format) {
        putInt(KEY_TIME_FORMAT, format);
    }

    public static boolean is24HourFormat() {
        int format = getDiaryTimeFormat();
        // 1 forces 24-hour and 2 forces 12-hour; 0 and any other value fall through to the system
        // setting, read with the app context.
        if (format == 1) return true;
        if (format == 2) return false;
        return DateFormat.is24HourFormat(MvpMDApp.getInstance());
    }

    // ---- home ----

    public static int getSortOrder() {
        // 0 when no order was stored.
        return getInt(KEY_SORT_ORDER, 0);
    }

    public static void setSortOrder(int sortOrder) {
        putInt(KEY_SORT_ORDER, sortOrder);
    }

    public static int getLayoutMode() {
        // 0 when no layout mode was stored.
        return getInt(KEY_LAYOUT_MODE, 0);
    }

    public static void setLayoutMode(int layoutMode) {
        putInt(KEY_LAYOUT_MODE, layoutMode);
    }

    public static int getGroupStyle() {
        return getInt(KEY_GROUP_STYLE, 0);
    }

    public static void setGroupStyle(int groupStyle) {
        putInt(KEY_GROUP_STYLE, groupStyle);
    }

    /** One-time flag, set until the home screen first clears it. */
    public static boolean isLaunchFlagSet() {
        // Defaults to true, so a fresh install reads the flag as set until setLaunchFlag(false) is
        // stored.
        return getBool(KEY_LAUNCH_FLAG, true);
    }

    public static void setLaunchFlag(boolean flag) {
        putBool(KEY_LAUNCH_FLAG, flag);
    }

    public static boolean isExitDialogDisabled() {
        return getBool(KEY_EXIT_DIALOG_DISABLED, false);
    }

    public static void setExitDialogDisabled(boolean disabled) {
        putBool(KEY_EXIT_DIALOG_DISABLED, disabled);
    }

    public static boolean isExitDividerVisible() {
        // No named setter writes this key, so it reads true unless putBoolean2 or another writer
        // stores false.
        return getBool(KEY_EXIT_DIVIDER_VISIBLE, true);
    }

    public static void setMineMoodIndex(int index) {
        // Write-only here; the index is stored as given.
        putInt(KEY_MINE_MOOD_INDEX, index);
    }

    public static void updateLastOpenTime() {
        // Stores the current wall-clock time in epoch milliseconds.
        putLong(KEY_LAST_OPEN_TIME, System.currentTimeMillis());
    }

    // ---- lifecycle ----

    /** True until markNotNewUser(false) ends the new-user state. */
    public static boolean isNewUser() {
        return getBool(KEY_NEW_USER, true);
    }

    /** Stores the new-user flag; false ends the new-user state. */
    public static void markNotNewUser(boolean newUser) {
        // The argument is stored as given, so markNotNewUser(true) keeps the user new.
        putBool(KEY_NEW_USER, newUser);
    }

    /** When the app was first opened; 0 before that. */
    public static long getFirstTime() {
        return getLong(KEY_FIRST_TIME, 0L);
    }

    public static void setFirstTime(long time) {
        // Takes whatever time the caller supplies; nothing here checks that it is set only once.
        putLong(KEY_FIRST_TIME, time);
    }

    /** True once the first open has been recorded. */
    public static boolean isFirstOpen() {
        return getBool(KEY_FIRST_OPEN, false);
    }

    public static void setFirstOpen(boolean recorded) {
        putBool(KEY_FIRST_OPEN, recorded);
    }

    // ---- prompts ----

    public static int getCountOpenApp() {
        // 0 on a fresh install; nothing here increments it, and the caller stores the new count.
        return getInt(KEY_COUNT_OPEN_APP, 0);
    }

    public static void setCountOpenApp(int count) {
        putInt(KEY_COUNT_OPEN_APP, count);
    }

    public static boolean isRated() {
        // false until setRated(true) is called.
        return getBool(KEY_RATED, false);
    }

    public static void setRated(boolean rated) {
        putBool(KEY_RATED, rated);
    }

    /** When the prompt under this key was last shown; 0 if never. */
    public static long getDialogTime(String key) {
        // The prefix plus the key, so each prompt has its own timestamp entry.
        return getLong(KEY_DIALOG_TIME + key, 0L);
    }

    public static void setDialogTime(String key, long time) {
        putLong(KEY_DIALOG_TIME + key, time);
    }

    /** How many diaries were saved (first non-draft save of each). */
    public static int getDiarySaveCount() {
        return getInt(KEY_DIARY_SAVE_COUNT, 0);
    }

    public static void setDiarySaveCount(int count) {
        putInt(KEY_DIARY_SAVE_COUNT, count);
    }

    public static int getDiarySaveCountBackup() {
        // A counter separate from getDiarySaveCount, with its own key and a default of 0.
        return getInt(KEY_DIARY_SAVE_COUNT_BACKUP, 0);
    }

    public static void setDiarySaveCountBackup(int count) {
        putInt(KEY_DIARY_SAVE_COUNT_BACKUP, count);
    }

    /** -1 when nothing is stored, else 0 (unseen) or 1 (shown). */
    public static int getFunPointShown(String tag) {
        return getInt(KEY_FUN_POINT + tag, -1);
    }

    public static void setFunPointShown(String tag, int value) {
        putInt(KEY_FUN_POINT + tag, value);
    }

    public static int getThemePointVersion() {
        // 0 when unset, as for the auto-backup point version below.
        return getInt(KEY_THEME_POINT_VERSION, 0);
    }

    public static void setThemePointVersion(int version) {
        putInt(KEY_THEME_POINT_VERSION, version);
    }

    public static int getAutoBackupPointVersion() {
        return getInt(KEY_AUTO_BACKUP_POINT_VERSION, 0);
    }

    public static void setAutoBackupPointVersion(int version) {
        putInt(KEY_AUTO_BACKUP_POINT_VERSION, version);
    }

    public static boolean isMoodPackShown(String packName) {
        // One flag per pack name, stored as "mood_pack_shown_" plus the name; false when never
        // stored.
        return getBool(KEY_MOOD_PACK_SHOWN + packName, false);
    }

    public static void setMoodPackShown(String packName, boolean shown) {
        putBool(KEY_MOOD_PACK_SHOWN + packName, shown);
    }

    public static boolean isEmojiPackShown(String packName) {
        // Same scheme as the mood packs, under the "emoji_pack_shown_" prefix.
        return getBool(KEY_EMOJI_PACK_SHOWN + packName, false);
    }

    public static void setEmojiPackShown(String packName, boolean shown) {
        putBool(KEY_EMOJI_PACK_SHOWN + packName, shown);
    }

    public static void setStickerPackShown(String packId, boolean shown) {
        // Write-only here; keyed by pack id under the "sticker_pack_shown_" prefix.
        putBool(KEY_STICKER_PACK_SHOWN + packId, shown);
    }

    public static int getStickerNotiIndex() {
        // 0 when unset.
        return getInt(KEY_STICKER_NOTI_INDEX, 0);
    }

    public static void setStickerNotiIndex(int index) {
        putInt(KEY_STICKER_NOTI_INDEX, index);
    }

    /** True until the permission has been asked for once. */
    public static boolean isPermissionFirst(String permission) {
        // Defaults to true, so a permission never asked for reads as first until
        // setPermissionFirst(permission, false) is stored.
        return getBool(KEY_PERMISSION_FIRST + permission, true);
    }

    public static void setPermissionFirst(String permission, boolean first) {
        putBool(KEY_PERMISSION_FIRST + permission, first);
    }

    // ---- premium (stored values, default not premium) ----

    public static boolean isAlwaysEnabled() {
        // Neither this key nor KEY_AD_FREE has a setter here; both read false unless something
        // writes them, for example by name through putBoolean2.
        return getBool(KEY_ALWAYS_ENABLED, false);
    }

    public static boolean isAdFree() {
        return getBool(KEY_AD_FREE, false);
    }

    /** Start of a granted trial period; -1 when none was granted. */
    public static long getVsTimeStartMillis() {
        return getLong(KEY_VS_TIME_START, -1L);
    }

    public static boolean isBackgroundFree(BackgroundEntryNew entry) {
        // A null entry gives false without reading preferences; otherwise the key is the prefix
        // plus entry.getIdentify().
        return entry != null && getBool(KEY_BACKGROUND_FREE + entry.getIdentify(), false);
    }

    public static boolean isWatermarkRemoved() {
        // false until setWatermarkRemoved(true) is called.
        return getBool(KEY_WATERMARK_REMOVED, false);
    }

    public static void setWatermarkRemoved(boolean removed) {
        putBool(KEY_WATERMARK_REMOVED, removed);
    }

    // ---- editor ----

    /** Last measured soft keyboard height in px; a typical 260dp until one is measured. */
    public static int getKeyboardHeight() {
        // The fallback is computed on each call from the system display density and truncated:
        // density 2.75 gives 260 * 2.75 = 715 px.
        return getInt(KEY_KEYBOARD_HEIGHT, (int) (260 * Resources.getSystem().getDisplayMetrics().density));
    }

    public static void setKeyboardHeight(int height) {
        // Expected in pixels, matching the getter.
        putInt(KEY_KEYBOARD_HEIGHT, height);
    }

    public static String getTypefaceName() {
        // null when no typeface was chosen.
        return getString(KEY_TYPEFACE_NAME, null);
    }

    public static void setTypefaceName(String name) {
        putString(KEY_TYPEFACE_NAME, name);
    }

    /** Heading index 1000..1002; 1002 (heading 3) by default. */
    public static int getFontHeightIndex() {
        return getInt(KEY_FONT_HEIGHT_INDEX, 1002);
    }

    public static void setFontHeightIndex(int index) {
        putInt(KEY_FONT_HEIGHT_INDEX, index);
    }

    public static int getTextGravity() {
        // Gravity.START when no alignment was stored.
        return getInt(KEY_TEXT_GRAVITY, Gravity.START);
    }

    public static void setTextGravity(int gravity) {
        putInt(KEY_TEXT_GRAVITY, gravity);
    }

    public static boolean isMoodSkipped() {
        // false unless setMoodSkip(true) was stored.
        return getBool(KEY_MOOD_SKIP, false);
    }

    public static void setMoodSkip(boolean skip) {
        putBool(KEY_MOOD_SKIP, skip);
    }

    public static boolean isMoodDisabled() {
        // No setter here writes this key; it reads false unless written by name.
        return getBool(KEY_MOOD_DISABLED, false);
    }

    /** Name of the chosen mood pack; null means the first pack. */
    public static String getMoodStyle() {
        return getString(KEY_MOOD_STYLE, null);
    }

    /** Saves the chosen mood pack by name (MoodStyleMDActivity). */
    public static void setMoodStyle(String packName) {
        putString(KEY_MOOD_STYLE, packName);
    }

    /** True once the number-list action has been opened. */
    public static boolean checkNumberListPoint() {
        return getBool(KEY_NUMBER_LIST_POINT, false);
    }

    public static void setNumberListPoint(boolean seen) {
        putBool(KEY_NUMBER_LIST_POINT, seen);
    }

    // ---- diaries ----

    public static long getLastSaveTime() {
        // 0 when no save time is stored.
        return getLong(KEY_LAST_SAVE_TIME, 0L);
    }

    public static void setLastSaveTime(long time) {
        putLong(KEY_LAST_SAVE_TIME, time);
    }

    /** -1 when no mood level is stored. */
    public static int getLastMoodLevel() {
        return getInt(KEY_LAST_MOOD_LEVEL, -1);
    }

    public static void setLastMoodLevel(int level) {
        putInt(KEY_LAST_MOOD_LEVEL, level);
    }

    public static List<String> getTagList() {
        // Tags come back as a fresh list parsed from the JSON array; a missing or unreadable value
        // gives an empty list.
        return getStringList(KEY_TAG_LIST);
    }

    public static void saveTagList(List<String> tags) {
        // null removes the key; an empty list stores "[]".
        putStringList(KEY_TAG_LIST, tags);
    }

    // ---- backup ----

    /** Modified time of the last backup on Drive; 0 when unknown. */
    public static long getLastBackupTime() {
        return getLong(KEY_LAST_BACKUP_TIME, 0L);
    }

    public static void setLastBackupTime(long time) {
        putLong(KEY_LAST_BACKUP_TIME, time);
    }

    public static boolean isLastBackupChecked() {
        // false until setLastBackupChecked(true) is called.
        return getBool(KEY_LAST_BACKUP_CHECKED, false);
    }

    public static void setLastBackupChecked(boolean checked) {
        putBool(KEY_LAST_BACKUP_CHECKED, checked);
    }

    public static int getBackupReminderIndex() {
        // 0 when unset.
        return getInt(KEY_BACKUP_REMINDER_INDEX, 0);
    }

    public static void setBackupReminderIndex(int index) {
        putInt(KEY_BACKUP_REMINDER_INDEX, index);
    }

    public static boolean isAutoBackupEnabled() {
        // Auto backup is off until enabled.
        return getBool(KEY_AUTO_BACKUP, false);
    }

    public static void setAutoBackupEnabled(boolean enabled) {
        putBool(KEY_AUTO_BACKUP, enabled);
    }

    // ---- resources ----

    public static void setResourceConfig(String configJson) {
        // Write-only here; stores the raw JSON text passed in.
        putString(KEY_RESOURCE_CONFIG, configJson);
    }

    public static String getFontSortJson() {
        // null until a sort order is saved.
        return getString(KEY_FONT_SORT_JSON, null);
    }

    public static void setFontSortJson(String sortJson) {
        putString(KEY_FONT_SORT_JSON, sortJson);
    }

    /** Ordered ids of the local sticker packs (a modifiable copy). */
    public static List<String> getLocalStickerList() {
        return getStringList(KEY_LOCAL_STICKER_LIST);
    }

    /** The stored sticker list as saved, or null. */
    public static String getLocalStickerListRaw() {
        return getString(KEY_LOCAL_STICKER_LIST, null);
    }

    public static void saveLocalStickerList(List<String> packIds) {
        // Written as a JSON array in list order, so the order is kept across reads.
        putStringList(KEY_LOCAL_STICKER_LIST, packIds);
    }

    public static void removeLocalSticker(String packId) {
        // Reads a fresh copy, so the removal below reaches the stored list only after saving.
        List<String> packIds = getLocalStickerList();
        // remove(Object) drops only the first match: removing a from [a, b, a] leaves [b, a];
        // nothing is written when the id is absent.
        if (packIds.remove(packId)) {
            saveLocalStickerList(packIds);
        }
    }

    public static List<String> getQuoteKeyList(String language) {
        // Per-language key: language "en" reads "quote_key_list_en".
        return getStringList(KEY_QUOTE_KEY_LIST + language);
    }

    public static void saveQuoteKeyList(String language, List<String> keys) {
        putStringList(KEY_QUOTE_KEY_LIST + language, keys);
    }

    public static boolean isQuoteInitialized(String language) {
        // false for each language until set, using the "quote_initialized_" prefix.
        return getBool(KEY_QUOTE_INITIALIZED + language, false);
    }

    public static void setQuoteInitialized(String language, boolean initialized) {
        putBool(KEY_QUOTE_INITIALIZED + language, initialized);
    }

    public static void setPullStickerConfigTime(long time) {
        // Write-only here; stores the time as given.
        putLong(KEY_PULL_STICKER_CONFIG_TIME, time);
    }

    public static int getStickerStoreStatus() {
        // 0 when unset.
        return getInt(KEY_STICKER_STORE_STATUS, 0);
    }

    public static void setStickerStoreStatus(int status) {
        putInt(KEY_STICKER_STORE_STATUS, status);
    }

    // ---- notifications and reminders ----

    public static boolean isReminderEnabled() {
        // Defaults to true, so reminders read as on until the "diaryreminder" switch or
        // setReminderEnabled(false) stores false.
        return getBool(KEY_REMINDER_ENABLED, true);
    }

    public static void setReminderEnabled(boolean enabled) {
        putBool(KEY_REMINDER_ENABLED, enabled);
    }

    public static boolean isResidentBarEnabled() {
        // Off until the "pinreminder" switch or setResidentBarEnabled(true) stores true.
        return getBool(KEY_RESIDENT_BAR, false);
    }

    public static void setResidentBarEnabled(boolean enabled) {
        putBool(KEY_RESIDENT_BAR, enabled);
    }

    /** "" when no reminder time was picked. */
    public static String getReminderHour() {
        return getString(KEY_REMINDER_HOUR, "");
    }

    public static String getReminderMinute() {
        // Like the hour, this is a decimal string, "" when unset, so callers must parse it and
        // handle the empty case.
        return getString(KEY_REMINDER_MINUTE, "");
    }

    public static void saveReminderTime(int hour, int minute) {
        // Both values go into one editor and one apply(), so they are stored together; 9:05 is
        // saved as "9" and "5" with no zero padding.
        prefs().edit().putString(KEY_REMINDER_HOUR, String.valueOf(hour))
                .putString(KEY_REMINDER_MINUTE, String.valueOf(minute)).apply();
    }

    public static String getReminderPhrase() {
        // "" when no phrase was stored.
        return getString(KEY_REMINDER_PHRASE, "");
    }

    public static void setReminderPhrase(String phrase) {
        putString(KEY_REMINDER_PHRASE, phrase);
    }

    public static int getRemindIndexMorning() {
        // 0 when unset; the afternoon index below has the same default.
        return getInt(KEY_REMIND_INDEX_MORNING, 0);
    }

    public static void setRemindIndexMorning(int index) {
        putInt(KEY_REMIND_INDEX_MORNING, index);
    }

    public static int getRemindIndexAfternoon() {
        return getInt(KEY_REMIND_INDEX_AFTERNOON, 0);
    }

    public static void setRemindIndexAfternoon(int index) {
        putInt(KEY_REMIND_INDEX_AFTERNOON, index);
    }

    public static int getRemindIndexWeek(int day) {
        // One entry per day value: day 3 uses "remind_index_week_3"; 0 when unset.
        return getInt(KEY_REMIND_INDEX_WEEK + day, 0);
    }

    public static void setRemindIndexWeek(int day, int index) {
        putInt(KEY_REMIND_INDEX_WEEK + day, index);
    }

    public static void setLastReminderTime(long time) {
        // Write-only here.
        putLong(KEY_LAST_REMINDER_TIME, time);
    }

    public static boolean isQuoteNotificationEnabled() {
        // Off by default.
        return getBool(KEY_QUOTE_NOTIFICATION, false);
    }

    public static void setQuoteNotificationEnabled(boolean enabled) {
        putBool(KEY_QUOTE_NOTIFICATION, enabled);
    }

    public static boolean shouldShowQuoteHint() {
        // Defaults to true and no setter here writes the key, so it reads true unless written by
        // name.
        return getBool(KEY_QUOTE_HINT, true);
    }

    /** Schedules the hourly job that serves the quote notification. */
    public static void runScheduledWork() {
        // Passes 3600000 ms, which is one hour, with the app instance as the context.
        HourJobMDService.scheduleHourlyJob(MvpMDApp.getInstance(), 3600000L);
    }
}
