/*
 * Opens the greenDAO database, hands its DAOs and a main-thread Handler to the background,
 * sticker, font and quote managers, and keeps a resource config stored as Gson JSON in AppPrefs.
 * init opens the database, then queues initResources on ThreadPools.singleExecutor1.
 * updateResource queues checkFirstUpdates, which fetches a remote config when the stored one is
 * stale, merges and saves it, and lets checkSecondaryUpdates start per-resource refreshes. The
 * notify methods queue tasks that promote one resource's new version to current and save it.
 * Downloads share loadingUrls so one URL is not fetched twice at once, and mood packs are built in
 * memory on first use.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import h9.DaoMaster;
import h9.DaoMaster.DevOpenHelper;
import app.util.AssetListCache;
import app.util.LocaleUtils;
import app.util.AppPrefs;
import app.util.ThreadPools;
import app.util.UiUtils;

import org.greenrobot.greendao.database.Database;

import com.google.gson.Gson;
import network.NetworkUtils;
import x9.ResourceDownloader;
import zc.ExpressionEvaluator;

public class ResourceMDManager {

    /**
     * Lazily created singleton; getInstance builds it under the class lock and re-runs init
     * whenever database is still null.
     */
    public static ResourceMDManager instance;
    /**
     * Created from DaoMaster only after the database opened; stays null if opening failed, and
     * initResources then returns without doing anything.
     */
    public DaoMDSession daoMDSession;
    /**
     * Writable database from the "collage-db" helper; null until initDatabase succeeds, and
     * getInstance treats null as the sign to run init again.
     */
    public Database database;
    /**
     * Volatile because tasks on the executors write it while callers on other threads read it;
     * most methods return early while it is null.
     */
    public volatile ResourceConfigMDEntry currentConfig;
    //down url
    public final List<String> loadingUrls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Bound to the main looper and passed to every sub-manager in initResources, so their results
     * can be posted back to the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wraps updateResource as a Runnable so it can be posted or scheduled; running it only queues
     * the real check.
     */
    public Runnable updateTask = new UpdateResourceTask();
    /**
     * Filled once by initMoodPackList; isPackUpdate reads it as is, so it sees an empty list until
     * initMoodPackList has run.
     */
    public List<MoodPack> moodPackList = new ArrayList<>();

    /**
     * Every construction runs init, which opens the database and queues resource initialization.
     */
    public ResourceMDManager() {
        init();
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers end up with one
     * shared instance.
     */
    public static ResourceMDManager getInstance() {
        if (instance == null) {
            synchronized (ResourceMDManager.class) {
                if (instance == null) instance = new ResourceMDManager();
            }
        }
        // If the earlier open threw SQLiteException, database is null and init runs again, which
        // also queues another InitResourcesTask.
        if (instance.database == null) {
            instance.init();
        }
        return instance;
    }

    /**
     * Every message goes to the "MDTAG" tag in the form "tag : message".
     */
    public static void log(String tag, String message) {
        Log.d("MDTAG", tag + " : " + message);
    }

    /**
     * Gate used by mergeConfig before a new config is accepted; a null or blank condition always
     * passes.
     */
    public static boolean checkCondition(String condition) {
        if (UiUtils.isNullOrBlank(condition)) return true;
        long appCode = LocaleUtils.getVersionCode(MvpMDApp.getInstance());
        boolean evaluate = false;
        log("evalCondition", "appCode = " + appCode + " condition = " + condition);
        // Plain text substitution of every occurrence, so "appCode >= 120" with version code 125
        // becomes "125 >= 120" before it is evaluated.
        String conditionReplace = condition.replace("appCode", String.valueOf(appCode));
        log("evalCondition", "conditionReplace = " + conditionReplace);
        try {
            ExpressionEvaluator eval = new ExpressionEvaluator();
            evaluate = eval.evaluate(conditionReplace);
            log("evalCondition", "evaluate = " + evaluate);
        } catch (Exception e) {
            e.printStackTrace();
            log("evalCondition", "exception = " + e.getMessage());
        }
        return evaluate;
    }

    public static void doNothing(String it) {
        return;
    }

    /**
     * Fills the pack list if needed and returns the pack named by the saved mood style, or the
     * first pack when none is saved or the name is unknown.
     */
    public MoodPack getCurrentMoodStyle() {
        initMoodPackList();
        String style = AppPrefs.getMoodStyle();
        for (MoodPack pack : moodPackList) {
            if (style != null && style.equals(pack.getPackName())) {
                return pack;
            }
        }
        // After initMoodPackList the list is not empty, so index 0 is the basic pack; a null saved
        // style skips every comparison and lands here.
        return moodPackList.get(0);
    }

    public DaoMDSession getDaoSession() {
        return daoMDSession;
    }

    public Database getDataBase() {
        return database;
    }

    /**
     * The database is opened on the calling thread so the session exists before the queued
     * initResources reads it; initResources itself runs later on singleExecutor1.
     */
    public final void init() {
        log("init", "----------");
        Context context = MvpMDApp.getInstance();
        initDatabase(context);
        ThreadPools.singleExecutor1.execute(new InitResourcesTask(this, context));
    }

    /**
     * Opens the database if it is not open yet.
     */
    public void initDatabase(Context context) {
        // Only the first successful call opens anything; later calls keep the existing database
        // and session.
        if (database == null) {
            // A null context falls back to the application instance.
            if (context == null) {
                context = MvpMDApp.getInstance();
            }
            try {
                DevOpenHelper helper = new DevOpenHelper(context, "collage-db");
                database = helper.getWritableDb();
            } catch (SQLiteException e) {
                return;
            }
            // The session is built only after getWritableDb returned, so daoMDSession is set only
            // once database is.
            DaoMaster daoMaster = new DaoMaster(database);
            daoMDSession = daoMaster.newSession();
        }
    }

    /**
     * Builds the packs once and returns the shared list; the size check is repeated under the
     * class lock so two threads starting together do not add the packs twice.
     */
    public List<MoodPack> initMoodPackList() {
        if (moodPackList.size() == 0) {
            synchronized (ResourceMDManager.class) {
                if (moodPackList.size() == 0) {
                    //add normal mood pack
                    ArrayList<MoodEntry> moodList = new ArrayList<>();
                    // Each entry is built from a fixed name and false, ten entries per pack.
                    moodList.add(new MoodEntry("mood_md_basic_001", false));
                    moodList.add(new MoodEntry("mood_md_basic_002", false));
                    moodList.add(new MoodEntry("mood_md_basic_003", false));
                    moodList.add(new MoodEntry("mood_md_basic_004", false));
                    moodList.add(new MoodEntry("mood_md_basic_005", false));
                    moodList.add(new MoodEntry("mood_md_basic_006", false));
                    moodList.add(new MoodEntry("mood_md_basic_007", false));
                    moodList.add(new MoodEntry("mood_md_basic_008", false));
                    moodList.add(new MoodEntry("mood_md_basic_009", false));
                    moodList.add(new MoodEntry("mood_md_basic_010", false));
                    // The basic pack is always added first. getCurrentMoodStyle falls back to index 0.
                    moodPackList.add(new MoodPack("basic", false, moodList));
                    //frog set
                    ArrayList<MoodEntry> moodListProFrog = new ArrayList<>();
                    // Every pack after basic is created with true as its second constructor
                    // argument and gets a string resource through setProIndex.
                    moodListProFrog.add(new MoodEntry("mood_md_frog_01", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_02", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_03", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_04", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_05", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_06", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_07", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_08", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_09", false));
                    moodListProFrog.add(new MoodEntry("mood_md_frog_10", false));
                    MoodPack moodPackProFrog = new MoodPack("frog", true, moodListProFrog);
                    // Of the five packs, only frog is flagged with setNewPack(true).
                    moodPackProFrog.setNewPack(true);
                    moodPackProFrog.setProIndex(R.string.frog);
                    moodPackList.add(moodPackProFrog);
                    //planet set
                    ArrayList<MoodEntry> moodListProPlanet = new ArrayList<>();
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_01", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_02", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_03", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_04", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_05", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_06", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_07", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_08", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_09", false));
                    moodListProPlanet.add(new MoodEntry("mood_md_planet_10", false));
                    MoodPack moodPackProPlanet = new MoodPack("planet", true, moodListProPlanet);
                    moodPackProPlanet.setProIndex(R.string.planet);
                    moodPackList.add(moodPackProPlanet);
                    //add star set
                    ArrayList<MoodEntry> moodListProStar = new ArrayList<>();
                    moodListProStar.add(new MoodEntry("mood_md_star_01", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_02", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_03", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_04", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_05", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_06", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_07", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_08", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_09", false));
                    moodListProStar.add(new MoodEntry("mood_md_star_10", false));
                    MoodPack moodPackProStar = new MoodPack("star", true, moodListProStar);
                    moodPackProStar.setProIndex(R.string.star);
                    moodPackList.add(moodPackProStar);

                    //chicken set
                    ArrayList<MoodEntry> moodListProChicken = new ArrayList<>();
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_001", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_002", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_003", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_004", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_005", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_006", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_007", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_008", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_009", false));
                    moodListProChicken.add(new MoodEntry("mood_md_pro01_010", false));
                    // The pack name is "pro01", while setProIndex uses R.string.chicken; the name
                    // is what getCurrentMoodStyle compares against the saved style.
                    MoodPack moodPackProChicken = new MoodPack("pro01", true, moodListProChicken);
                    moodPackProChicken.setProIndex(R.string.chicken);
                    moodPackList.add(moodPackProChicken);
                }
            }
        }

        // After the first fill the list holds five packs in the order basic, frog, planet, star,
        // pro01.
        return moodPackList;
    }

    /**
     * Returns true as soon as any pack reports isPackUpdateAndNoShow; it does not build the list,
     * so it returns false before initMoodPackList has run.
     */
    public boolean isPackUpdate() {
        for (MoodPack entry : moodPackList) {
            if (entry.isPackUpdateAndNoShow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null entry or a null URL is ignored; otherwise the file goes through downloadFile into the
     * entry's temp file and then its final file.
     */
    public void downloadSticker(StickerEntry entry) {
        if (entry == null || entry.getStickerUrl() == null) return;
        String url = entry.getStickerUrl();
        File tempFile = entry.getStickerTempFile();
        File destFile = entry.getStickerFile();
        downloadFile(url, tempFile, destFile);
    }

    /**
     * Decides whether checkFirstUpdates should fetch: a null entry always counts as expired;
     * otherwise it is expired when the time since the last pull exceeds the refresh interval, or
     * when the stored app version code differs from the installed one.
     */
    public final boolean isConfigExpired(ResourceConfigMDEntry entry) {
        if (entry == null) {
            return true;
        }
        // Example: a last pull 7 h ago with refresh "6" gives 25,200,000 ms against 21,600,000 ms,
        // so the config is expired.
        long interval = System.currentTimeMillis() - entry.getLastPullTime();
        boolean appVersionChange = false;
        boolean expired = interval > parseRefreshInterval(entry.getRefresh());
        try {
            long appCode = LocaleUtils.getVersionCode(MvpMDApp.getInstance());
            long appVersionCode = entry.getAppVersionCode();
            // A stored code of 0 is not compared, so an entry with no recorded code is not treated
            // as a version change.
            if (appVersionCode != 0 && appCode != appVersionCode) {
                appVersionChange = true;
            }
            // Writes the installed code into the entry in memory; it reaches AppPrefs only if a
            // later saveConfig stores this object.
            entry.setAppVersionCode(appCode);
        } catch (Exception e) {
            // the version check is optional
        }
        return expired || appVersionChange;
    }

    /**
     * Returns true only when both configs are present, the new config's condition passes
     * checkCondition, and currConfig.update reports a change. initResources calls it with the
     * default config and fromDefault true, checkFirstUpdates with the fetched config and false;
     * the flag is passed to update unchanged.
     */
    public boolean mergeConfig(ResourceConfigMDEntry currConfig, ResourceConfigMDEntry newConfig, boolean fromDefault) {
        log("updateConfig", "fromDefault = " + fromDefault);
        boolean update = false;
        if (currConfig != null && newConfig != null) {
            String condition = newConfig.getCondition();
            log("updateConfig", "fromDefault = " + fromDefault);
            if (ResourceMDManager.checkCondition(condition)) {
                update = currConfig.update(newConfig, fromDefault);
            }
            log("updateConfig", "update = " + update);
        }
        return update;
    }

    // thread safe
    public synchronized boolean tryStartDownload(String url) {
        if (loadingUrls.contains(url)) return false;
        loadingUrls.add(url);
        return true;
    }

    /**
     * The refresh value is hours as text: "6" gives 21,600,000 ms and "1.5" gives 5,400,000 ms.
     * Null or unparseable text throws inside the try and falls back to 24 hours (86,400,000 ms).
     */
    public final long parseRefreshInterval(String it) {
        float f;
        try {
            f = Float.parseFloat(it);
        } catch (Exception e) {
            return 1000 * 60 * 60 * 24;
        }
        // The product is a float; the cast to long clamps very large values to Long.MAX_VALUE and
        // turns NaN into 0.
        return (long) (f * (1000 * 60 * 60));
    }

    /**
     * Runs after a changed config has been saved. For stickers, fonts and backgrounds, a resource
     * whose version needs an update is either refreshed locally or fetched remotely, as its
     * isXUpdateFromApp flag selects; strings and quotes only produce log lines here.
     */
    public final void checkSecondaryUpdates() {
        log("checkUpdateSecondConfig", "----------");
        if (currentConfig == null) return;
        if (currentConfig.stickerNeedUpdate()) {
            if (currentConfig.isStickerUpdateFromApp()) {
                log("checkUpdateSecondConfig", "sticker updateLocalPacks");
                StickerPackManager.getInstance().updateLocalPacksAsync();
            } else {
                log("checkUpdateSecondConfig", "sticker pullRemoteData");
                StickerPackManager.getInstance().checkConnectivityAsync();
            }
        }
        if (currentConfig.stringsNeedUpdate() && !currentConfig.isStringsUpdateFromApp()) {
            log("checkUpdateSecondConfig", "strings pullRemoteData");
        }
        if (currentConfig.fontNeedUpdate()) {
            if (currentConfig.isFontUpdateFromApp()) {
                log("checkUpdateSecondConfig", "font updateLocalPacks");
                FontManager.getInstance().updateLocalPacksAsync();
            } else {
                log("checkUpdateSecondConfig", "font pullRemoteData");
                FontManager.getInstance().loadFontsAsync();
            }
        }
        if (currentConfig.backgroundNeedUpdate()) {
            if (currentConfig.isBackgroundUpdateFromApp()) {
                log("checkUpdateSecondConfig", "background updateLocalPacks");
                ResourceBgMDManager.getInstance().reloadLocalPacks();
            } else {
                log("checkUpdateSecondConfig", "background pullRemoteData");
                ResourceBgMDManager.getInstance().refreshPacksAsync();
            }
        }
        if (currentConfig.quoteNeedUpdate()) {
            if (currentConfig.isQuoteUpdateFromApp()) {
                log("checkUpdateSecondConfig", "font updateLocalPacks");
            } else {
                log("checkUpdateSecondConfig", "font pullRemoteData");
            }
        }
    }

    /**
     * Needs an open session; the sub-managers are initialised before the config is read, so
     * checkSecondaryUpdates, which may run at the end, finds them ready.
     */
    public void initResources(Context context) {
        if (daoMDSession == null) {
            return;
        }
        ResourceBgMDManager.getInstance().init(context, daoMDSession.getBackgroundEntryDao(), mainHandler);
        StickerPackManager.getInstance().init(context, daoMDSession.getStickerPackageDao(), mainHandler);
        FontManager.getInstance().init(context, daoMDSession.getRemoteFontMDEntryDao(), mainHandler);
        ResourceQuoteMDManager.getInstance().init(context, daoMDSession, mainHandler);
        AssetListCache.getInstance().preloadAssetLists();
        currentConfig = readSavedConfig();
        log("init", "mCurResourceConfig = " + currentConfig);
        ResourceConfigMDEntry defaultResourceConfig = readDefaultConfig();
        log("init", "defaultResourceConfig = " + defaultResourceConfig);
        // With no stored config, a copy of the default is stamped with the current time and saved,
        // so isConfigExpired measures from now; sticker defaults and local background packs are
        // then loaded directly.
        if (currentConfig == null) {
            log("init", "local null");
            if (defaultResourceConfig != null) {
                currentConfig = new ResourceConfigMDEntry(defaultResourceConfig);
                currentConfig.setLastPullTime(System.currentTimeMillis());
                saveConfig(currentConfig);
            }
            StickerPackManager.getInstance().loadDefaultConfig();
            ResourceBgMDManager.getInstance().reloadLocalPacks();
        } else {
            // A stored config is merged with the default, and only a real change is stamped, saved
            // and followed by secondary updates.
            log("init", "local compare");
            boolean update = mergeConfig(currentConfig, defaultResourceConfig, true);
            if (update) {
                log("init", "local updateConfig");
                currentConfig.setLastPullTime(System.currentTimeMillis());
                saveConfig(currentConfig);
                checkSecondaryUpdates();
            }
        }
        // Called only to create that manager's instance; the result is not kept.
        ResourceDrawBgMDManager.getInstance();
    }

    /**
     * Queues the download only when the network is up and the URL is not already loading. This
     * check is only a shortcut: two calls can both pass it, so the real claim on the URL is made
     * by tryStartDownload inside downloadAndInstall.
     */
    public void downloadFile(String url, File tempFile, File destFile) {
        if (NetworkUtils.isNetworkAvailable(MvpMDApp.getInstance())) {
            if (!loadingUrls.contains(url)) {
                ThreadPools.cachedExecutor.execute(new DownloadTask(this,
                        url,
                        tempFile,
                        destFile));
            }
        }
    }

    /**
     * Serialises the whole config with Gson into AppPrefs; empty output or any exception returns
     * false without calling setResourceConfig.
     */
    public final boolean saveConfig(ResourceConfigMDEntry newConfig) {
        try {
            String configJson = new Gson().toJson(newConfig);
            if (configJson == null || configJson.trim().length() <= 0) return false;
            AppPrefs.setResourceConfig(configJson);
            log("saveResourceConfig", "configJson = " + configJson);
            return true;
        } catch (Exception e) {
            log("saveResourceConfig ", "e = " + e.getMessage());
            return false;
        }
    }

    /**
     * Null, blank or malformed JSON yields null, which callers treat as no config.
     */
    public final ResourceConfigMDEntry parseConfig(String configJson) {
        if (configJson == null) return null;
        try {
            if (configJson.trim().length() <= 0) return null;
            return new Gson().fromJson(configJson, ResourceConfigMDEntry.class);
        } catch (Exception e) {
            log("parseStringToConfig ", "e = " + e.getMessage());
            return null;
        }
    }

    /**
     * Claims the URL first; if another download holds it, the call returns without doing anything.
     * The file is fetched into tempFile and moved to destFile only when the downloader reports
     * success and the file exists, so a failed download does not replace destFile.
     */
    public void downloadAndInstall(String relativeUrl,
                                   File tempFile,
                                   File destFile) throws IOException {
        if (tryStartDownload(relativeUrl)) {
            try {
                boolean success = ResourceDownloader.getInstance().downloadToFile(relativeUrl, tempFile, null);
                if (success && tempFile.exists()) {
                    tempFile.renameTo(destFile);
                }
            } finally {
                // Runs even when the download throws, so the URL is released and a later call can
                // try again.
                finishDownload(relativeUrl);
            }
        }
    }

    public synchronized void finishDownload(String url) {
        loadingUrls.remove(url);
    }

    /**
     * Performs the network fetch on the calling thread; CheckFirstConfigTask runs it on
     * singleExecutor1.
     */
    public void checkFirstUpdates() {
        if (currentConfig == null) return;
        if (NetworkUtils.isNetworkAvailable(MvpMDApp.getInstance())) {
            boolean needUpdate = isConfigExpired(currentConfig);
            if (needUpdate) {
                try {
                    // fetchConfig may return null or throw. Null makes mergeConfig return false
                    // and a thrown error is logged; in both cases nothing is saved.
                    ResourceConfigMDEntry newResourceConfig = ResourceDownloader.getInstance().fetchConfig();
                    log("checkUpdateFirstConfig", "newResourceConfig = " + newResourceConfig);
                    boolean update = mergeConfig(currentConfig, newResourceConfig, false);
                    if (update) {
                        // The pull time is stamped only after a merge that changed something, so a
                        // failed or unchanged fetch is tried again on the next expiry check.
                        currentConfig.setLastPullTime(System.currentTimeMillis());
                        saveConfig(currentConfig);
                        checkSecondaryUpdates();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log("checkUpdateFirstConfig", "e = " + e);
                }
            }
        }
    }

    /**
     * Promotes the new font version to current and saves it; once fontNeedUpdate is false a second
     * call changes nothing.
     */
    public void updateFontVersion() {
        if (currentConfig == null) return;
        if (currentConfig.fontNeedUpdate()) {
            currentConfig.setVersionFont(currentConfig.getVersionFontNew());
            saveConfig(currentConfig);
        }
    }

    /**
     * Same promotion for the sticker version.
     */
    public void updateStickerVersion() {
        if (currentConfig == null) return;
        if (currentConfig.stickerNeedUpdate()) {
            currentConfig.setVersionSticker(currentConfig.getVersionStickerNew());
            saveConfig(currentConfig);
        }
    }

    /**
     * Same promotion for the strings version.
     */
    public void updateStringsVersion() {
        if (currentConfig == null) return;
        if (currentConfig.stringsNeedUpdate()) {
            currentConfig.setVersionString(currentConfig.getVersionStringNew());
            saveConfig(currentConfig);
        }
    }

    public final ResourceConfigMDEntry readSavedConfig() {
        String configJson = null;
        log("readResourceConfig", "configJson = " + configJson);
        return parseConfig(configJson);
    }

    public final ResourceConfigMDEntry readDefaultConfig() {
        String configJson = null;
        log("readResourceConfigFromApp", "configJson = " + configJson);
        return parseConfig(configJson);

    }

    /**
     * Queued on singleExecutor1, the executor that also runs initResources and checkFirstUpdates,
     * rather than run on the caller's thread.
     */
    public void notifyFontUpdated() {
        log("updateFontSuccess", "-----");
        ThreadPools.singleExecutor1.execute(new FontVersionTask(this));
    }

    /**
     * Queues the sticker version promotion on singleExecutor1.
     */
    public void notifyStickerUpdated() {
        log("updateStickerSuccess", "-----");
        ThreadPools.singleExecutor1.execute(new StickerVersionTask(this));
    }

    /**
     * Queues the strings version promotion on singleExecutor1.
     */
    public void notifyStringsUpdated() {
        log("updateStringsSuccess", "-----");
        ThreadPools.singleExecutor1.execute(new StringsVersionTask(this));
    }

    /**
     * Same promotion for the background version.
     */
    public void updateBackgroundVersion() {
        if (currentConfig == null) return;
        if (currentConfig.backgroundNeedUpdate()) {
            currentConfig.setVersionBackground(currentConfig.getVersionBackgroundNew());
            saveConfig(currentConfig);
        }
    }

    /**
     * Same promotion for the quote version.
     */
    public void updateQuoteVersion() {
        if (currentConfig == null) return;
        if (currentConfig.quoteNeedUpdate()) {
            currentConfig.setVersionQuote(currentConfig.getVersionQuoteNew());
            saveConfig(currentConfig);
        }
    }

    public void notifyBackgroundUpdated() {
        log("updateBackgroundSuccess", "-----");
        ThreadPools.singleExecutor1.execute(new BackgroundVersionTask(this));
    }

    /**
     * Queues QuoteVersionTask, so this promotes the quote version, not the strings version.
     */
    public void notifyStringsSuccess() {
        log("updateStringsSuccess", "-----");
        ThreadPools.singleExecutor1.execute(new QuoteVersionTask(this));
    }

    public ResourceConfigMDEntry getResourceConfig() {
        return currentConfig;
    }

    /**
     * Only queues work: with no config or no network nothing is queued, and checkFirstUpdates
     * checks the network again when it runs.
     */
    public void updateResource() {
        log("checkUpdateFirstConfig", "----------");
        if (currentConfig == null) return;
        if (NetworkUtils.isNetworkAvailable(MvpMDApp.getInstance())) {
            ThreadPools.singleExecutor1.execute(new CheckFirstConfigTask(this));
        }
    }

    /**
     * Inner class bound to the enclosing manager; reached through updateTask.
     */
    public class UpdateResourceTask implements Runnable {
        @Override
        public void run() {
            updateResource();
        }
    }

    /**
     * Carries the context from init to initResources on the executor thread.
     */
    public final class InitResourcesTask implements Runnable {
        private final ResourceMDManager manager;
        private final Context context;

        public InitResourcesTask(ResourceMDManager manager, Context context) {
            this.manager = manager;
            this.context = context;
        }

        @Override
        public final void run() {
            manager.initResources(context);
        }
    }

    public final class FontVersionTask implements Runnable {
        private final ResourceMDManager manager;

        public FontVersionTask(ResourceMDManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            this.manager.updateFontVersion();
        }
    }

    public final class StickerVersionTask implements Runnable {
        private final ResourceMDManager manager;

        public StickerVersionTask(ResourceMDManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            this.manager.updateStickerVersion();
        }
    }

    public final class StringsVersionTask implements Runnable {
        private final ResourceMDManager manager;

        public StringsVersionTask(ResourceMDManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            this.manager.updateStringsVersion();
        }
    }

    public final class CheckFirstConfigTask implements Runnable {
        private final ResourceMDManager resourceMDManager;

        public CheckFirstConfigTask(ResourceMDManager resourceMDManager) {
            this.resourceMDManager = resourceMDManager;
        }

        @Override
        public final void run() {
            this.resourceMDManager.checkFirstUpdates();
        }
    }

    /**
     * Runs downloadAndInstall on the cached executor; an IOException is printed and the download
     * dropped, with the URL already released by the finally block.
     */
    public final class DownloadTask implements Runnable {
        private final ResourceMDManager manager;
        private final String url;
        private final File tempFile;
        private final File targetFile;

        public DownloadTask(ResourceMDManager manager, String url, File tempFile, File targetFile) {
            this.manager = manager;
            this.url = url;
            this.tempFile = tempFile;
            this.targetFile = targetFile;
        }

        @Override
        public final void run() {
            try {
                manager.downloadAndInstall(url, tempFile, targetFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final class BackgroundVersionTask implements Runnable {
        public final ResourceMDManager manager;

        public BackgroundVersionTask(ResourceMDManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            this.manager.updateBackgroundVersion();
        }
    }

    public final class QuoteVersionTask implements Runnable {
        public final ResourceMDManager manager;

        public QuoteVersionTask(ResourceMDManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            this.manager.updateQuoteVersion();
        }
    }
}
