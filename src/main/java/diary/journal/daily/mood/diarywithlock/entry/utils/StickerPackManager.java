/*
 * Manages sticker packs: an in-memory list mirrored in a DAO, merged from a bundled JSON config,
 * and downloaded on demand. Config flows from parseConfig through deliverConfig, then through the
 * country, language and condition filters, into mergeStickerPacks, which rebuilds the list and the
 * DAO. Downloads go from requestDownload to startDownload, then to a worker running
 * downloadAndUnzip, and end in onDownloadSuccess or notifyDownloadFail; results are posted to the
 * handler and handed to the per-pack callbacks. init must run first, because it sets the context,
 * handler and DAO that the later methods read. The packs list and the callbacks map are shared
 * between threads, and most writers lock on this instance.
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.RemoteStickerMDConfig;
import diary.journal.daily.mood.diarywithlock.entry.RemoteStickerMDPack;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackage;
import diary.journal.daily.mood.diarywithlock.entry.StickerPackageMDDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.achievement.AchievementManager;
import com.google.gson.Gson;
import network.FileDownloader;
import network.NetworkUtils;
import editor.style.BaseActivity;
import app.util.AppPrefs;
import app.util.FileExistenceCache;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.NotificationHelper;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;
import app.util.ZipUtils;

/**
 * Singleton reached through getInstance; it holds its state in public instance fields rather than
 * being injected.
 */
public class StickerPackManager {

    /**
     * Ids of packs that count as downloaded without any download. isDefaultPack checks this array;
     * startDownload reports these packs as finished at once, and mergeStickerPacks marks them
     * downloaded when they first appear.
     */
    public static final String[] defaultPackIds = new String[]{
            "basic02",
            "flower",
            "fruit",
            "love",
            "work",
            "health",
            "travel"
    };

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    public static StickerPackManager instance;

    public Context context;
    /**
     * Defaults to a main-looper handler, but init replaces it. Download results, the merge
     * timestamp, the refresh notice and the cover or sticker display tasks are all posted here.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public StickerPackageMDDao stickerDao;
    /**
     * Current packs in display-independent order. Lookups build a probe StickerPackage from an id
     * alone, so they rely on StickerPackage.equals matching a pack built that way.
     */
    public final List<StickerPackage> packs = Collections.synchronizedList(new ArrayList<StickerPackage>());
    /**
     * Download callbacks keyed by pack id. Because each value is a set, the same callback
     * registered twice is stored once. notifyListeners clears a set after delivering to it, so
     * each registration hears only one result.
     */
    public final HashMap<String, HashSet<PackDownloadCallback<StickerPackage>>> callbacks = new HashMap<String, HashSet<PackDownloadCallback<StickerPackage>>>();

    public Gson jsonParser = new Gson();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public static void logDebug(String methodName, String msg) {
    }


    /**
     * Double-checked locking: the class lock is taken only while the instance is still null, and
     * the second null check stops two racing threads from each creating an instance.
     */
    public static StickerPackManager getInstance() {
        if (instance == null) {
            synchronized (StickerPackManager.class) {
                if (instance == null) {
                    instance = new StickerPackManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the list's own element that equals the probe, not the probe itself, so callers
     * change the shared instance; returns null when no element matches. The lookup is a linear
     * indexOf scan.
     */
    public static StickerPackage findPack(StickerPackage packToFind, List<StickerPackage> packs) {
        int index = packs.indexOf(packToFind);
        if (index != -1) {
            return packs.get(index);
        }
        return null;
    }

    /**
     * Wraps the name in a bare StickerPackage so that findPack can compare by equals.
     */
    public static StickerPackage findPackByName(String packUniqueName, List<StickerPackage> packs) {
        return findPack(new StickerPackage(packUniqueName), packs);
    }

    /**
     * Returns null when either argument is blank. For example, ("love", "3") becomes
     * "sticker_md_love_3"; ("love", "sticker_x") is returned unchanged because it already contains
     * "sticker_"; ("love", "heart") becomes "sticker_md_heart", without the pack id.
     */
    public static String resourceName(String packId, String resName) {
        if (UiUtils.isNullOrBlank(resName) || UiUtils.isNullOrBlank(packId)) {
            return null;
        }
        if (UiUtils.isNumeric(resName)) {
            return "sticker_md_" + packId + "_" + resName;
        }
        if (resName.contains("sticker_")) {
            return resName;
        }
        return "sticker_md_" + resName;
    }

    public static String resolveUrl(String name) {
        return null;
    }

    /**
     * A name that is an absolute http or https URL is returned as it is. A blank name is replaced
     * by "sticker_cover_" plus the pack id before it is handed to resolveUrl.
     */
    public static String coverUrl(String packId, String name) {
        if (UiUtils.isNullOrBlank(name) == false) {
            if (name.startsWith("http://") || name.startsWith("https://")) {
                return name;
            }
        }

        if (UiUtils.isNullOrBlank(name)) {
            name = "sticker_cover_" + packId;
        }

        return resolveUrl(name);
    }

    /**
     * Absolute http or https names pass through unchanged; otherwise the name is appended to the
     * base with a ".zip" suffix. For example, ("B", "love") gives "B/love.zip".
     */
    public static String packZipUrl(String baseUrl, String name) {
        if (UiUtils.isNullOrBlank(name) == false) {
            if (name.startsWith("http://") || name.startsWith("https://")) {
                return name;
            }
        }

        return baseUrl + "/" + (UiUtils.isNullOrBlank(name) ? baseUrl : name) + ".zip";
    }


    /**
     * Converts one to one and keeps the input order; the for-each loop needs a non-null list,
     * which deliverConfig ensures.
     */
    public static List<StickerPackage> convertToStickerPacks(List<RemoteStickerMDPack> remoteStickerpacks) {
        logDebug("convertStickerList", "-----");
        List<StickerPackage> results = new ArrayList<StickerPackage>();
        for (RemoteStickerMDPack remoteStickerPack : remoteStickerpacks) {
            StickerPackage pack = remoteStickerPack.convertToStickerPack();
            results.add(pack);
        }
        return results;
    }

    /**
     * Directory for finished cover images under the app files directory, created on first use.
     */
    public static File getCoverDir() {
        File fPackDir = new File(FileUtils.getFilesDirectory().getAbsolutePath() + "/stickers/cover");
        if (!fPackDir.exists()) {
            fPackDir.mkdirs();
        }
        return fPackDir;
    }

    /**
     * Directory where covers are staged while downloading, created on first use.
     */
    public static File getCoverTempDir() {
        File fPackDir = new File(FileUtils.getFilesDirectory().getAbsolutePath() + "/stickers/coverTemp");
        if (!fPackDir.exists()) {
            fPackDir.mkdirs();
        }
        return fPackDir;
    }


    /**
     * Target directory into which pack zips are unzipped. Unlike the other directory getters, it
     * checks existence through FileExistenceCache.
     */
    public static File getResourceDir() {
        File fResDir = new File(FileUtils.getFilesDirectory().getAbsolutePath() + "/stickers/resource");
        if (!FileExistenceCache.exists(fResDir)) {
            fResDir.mkdirs();
        }
        return fResDir;
    }

    /**
     * Directory holding the "<name>_temp.zip" files that downloadPackZip writes.
     */
    public static File getTempDir() {
        File fPackDir = new File(FileUtils.getFilesDirectory().getAbsolutePath() + "/stickers/temp");
        if (!fPackDir.exists()) {
            fPackDir.mkdirs();
        }
        return fPackDir;
    }

    /**
     * 在AppPrefs中保存远程配置的更新时间
     */
    class SaveTimestampTask implements Runnable {

        /**
         * Posted at the start of every mergeStickerPacks call, so the stored time is when the
         * merge ran on the handler thread.
         */
        public void run() {
            AppPrefs.setPullStickerConfigTime(System.currentTimeMillis());
        }

    }

    /**
     * 通知资源更新，用于让UI刷新 {@link ResourceMDManager#notifyStickerUpdated()}
     */
    class ResourceRefreshTask implements Runnable {

        /**
         * Posted by notifyUpdated after updateLocalPacks has merged the bundled config, so that
         * listeners reload on the handler thread.
         */
        public void run() {
            ResourceMDManager.getInstance().notifyStickerUpdated();
        }

    }


    class PackShowTask implements Runnable {

        public void run() {
            // Posted by mergeStickerPacks only when immediately is true and a new pack was added;
            // it shows that pack's cover through NotificationHelper.
            NotificationHelper.loadPackageCover(pack);
        }

        private final StickerPackage pack;

        public PackShowTask(StickerPackage pack) {
            this.pack = pack;
        }
    }


    class EntryShowTask implements Runnable {

        public void run() {
            // Posted instead of PackShowTask when a merge added no new pack but an existing pack
            // gained a sticker.
            NotificationHelper.loadStickerBitmap(entry);
        }

        private final StickerEntry entry;

        public EntryShowTask(StickerEntry entry) {
            this.entry = entry;
        }
    }


    /**
     * 下载贴纸包
     */
    class PackDownloadTask implements Runnable {

        /**
         * Target directory; startDownload passes getResourceDir.
         */
        private final File fPackDir;
        private final String packUrl;
        private final String packUniqueName;

        public PackDownloadTask(File fPackDir, String packUrl, String packUniqueName) {
            this.fPackDir = fPackDir;
            this.packUrl = packUrl;
            this.packUniqueName = packUniqueName;
        }

        @Override
        public void run() {
            // Runs on ThreadPools.cachedExecutor, so the network and unzip work in
            // downloadAndUnzip stays off the handler thread.
            downloadAndUnzip(fPackDir, packUrl, packUniqueName);
        }
    }

    /**
     * 更新native的贴纸包，需要在另一个线程执行
     */
    class LocalPacksUpdateTask implements Runnable {

        public void run() {
            // Runs updateLocalPacks on the executor, because reading and merging the asset config
            // does file I/O and DAO writes.
            updateLocalPacks();
        }

    }

    /**
     * 检查网络连接
     */
    class ConnectivityCheckTask implements Runnable {

        public void run() {
            // Runs refreshIfConnected on the executor.
            refreshIfConnected();
        }

    }

    /**
     * 下载贴纸包结果回调
     */
    class PackCallbackTask implements Runnable {

        private final StickerPackage pack;
        private final boolean result;
        private final String error;

        public PackCallbackTask(StickerPackage pack, boolean result, String error) {
            this.pack = pack;
            this.result = result;
            this.error = error;
        }

        public void run() {
            // Runs on the handler thread, so every callback's onResult for a finished download is
            // called there.
            notifyListeners(pack, result, error);
        }
    }

    /**
     * 贴纸包下载监听器
     */
    public class PackDownloadListener implements DownloadListener {

        /**
         * Pack id whose download this listener watches. onProgress is not overridden here, so
         * progress reports go to the default no-op.
         */
        public final String uniqueName;

        public PackDownloadListener(String packUniqueName) {
            this.uniqueName = packUniqueName;
        }
    }

    public interface DownloadListener {
        /** Bytes loaded so far of total (total is -1 when unknown). */
        default void onProgress(long loadByte, long total) {
        }
    }

    /**
     * 贴纸包下载监听
     *
     * @param <T> 贴纸包 {@link StickerPackage}
     */
    public interface PackDownloadCallback<T> {

        /**
         * Called from startDownload on the caller's thread, and only once the pack exists, is not
         * yet downloaded and has a non-blank URL.
         */
        void onDownloadStart(T stickerPackage);

        /**
         * Called either at once on the caller's thread (pack not found, already downloaded or a
         * default pack, blank URL) or later on the handler thread after a real download. When the
         * pack is not found, stickerPackage is null.
         */
        void onResult(T stickerPackage, boolean downloadResult, String error);

    }

    /**
     * 是否为默认贴纸包
     */
    public final boolean isDefaultPack(StickerPackage stickerPack) {
        // Compares the pack id against each entry of defaultPackIds; a null id never matches,
        // because equals is called on the array entry.
        String packId = stickerPack.getPackId();
        for (String defauiltId : defaultPackIds) {
            if (defauiltId.equals(packId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加下载监听
     */
    public void addCallback(String packUniqueName, PackDownloadCallback<StickerPackage> callback) {
        // Creates the set for a pack id on first use. It is called from inside the synchronized
        // startDownload, and the set is drained by notifyListeners.
        HashSet<PackDownloadCallback<StickerPackage>> callbackList = this.callbacks.get(packUniqueName);
        if (callbackList == null) {
            callbackList = new HashSet<StickerPackManager.PackDownloadCallback<StickerPackage>>();
            this.callbacks.put(packUniqueName, callbackList);
        }
        callbackList.add(callback);
    }

    /**
     * 更新档案
     */
    public void updatePackState(StickerPackage sourcPack, boolean skipStickers) {
        // Applies the flag update both to the shared list's copy and to the caller's object, for
        // example a copy from getStickerPacks. Only a change in the shared copy is written to the
        // DAO; nothing happens if the pack is not in the list.
        StickerPackage targetPack = findPack(sourcPack, packs);
        if (targetPack != null) {
            boolean changed = updateNewFlags(targetPack, skipStickers);
            updateNewFlags(sourcPack, skipStickers);

            if (changed) {
                stickerDao.insertOrReplace(targetPack);
            }
        }
    }

    /**
     * A first-show time of 0 means the item has not been shown yet, so the current time is stamped
     * once. For example, a new pack with time 0 gets the current time and the method returns true;
     * a second call finds a non-zero time and returns false. Stickers are stamped only when
     * skipStickers is false and the pack is downloaded.
     */
    public final boolean updateNewFlags(StickerPackage stickerPack, boolean skipStickers) {
        boolean changed = false;

        if (stickerPack.isNewPack()) {
            if (stickerPack.getFirstShowTime() == 0) {
                stickerPack.setFirstShowTime(System.currentTimeMillis());
                changed = true;
            }
            logDebug("updateStickerPackNew", stickerPack.getFirstShowTime() + " " + System.currentTimeMillis());
        }

        if (skipStickers) {
            return changed;
        }

        if (stickerPack.isDownloaded()) {
            List<StickerEntry> stickers = stickerPack.getStickerList();
            for (StickerEntry entry : stickers) {
                if (entry.isNewSticker() && entry.getFirstShowTime() == 0) {
                    entry.setFirstShowTime(System.currentTimeMillis());
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * 状态回调
     */
    public void notifyListeners(StickerPackage pack, boolean result, String error) {
        // Looks up callbacks by pack id, the same key that startDownload registered under.
        // Clearing the set afterwards means a later download of the same pack needs fresh
        // registrations.
        HashSet<PackDownloadCallback<StickerPackage>> callbackList = this.callbacks.get(pack.getPackId());
        if (callbackList != null) {
            for (PackDownloadCallback<StickerPackage> callback : callbackList) {
                if (callback != null) {
                    callback.onResult(pack, result, error);
                }
            }
            callbackList.clear();
        }
    }


    /**
     * Replaces the whole in-memory list with the DAO contents, so any earlier merge results that
     * were never persisted are dropped. The handler passed in overrides the main-looper default.
     */
    public void init(Context context, StickerPackageMDDao stickerPackageDao, Handler handler) {
        logDebug("init ", "----------");
        this.context = context;
        this.handler = handler;
        this.stickerDao = stickerPackageDao;

        this.packs.clear();
        List<StickerPackage> list = stickerPackageDao.loadAll();
        if (list != null) {
            logDebug("init ", "list.size = " + list.size());
            this.packs.addAll(list);
        }
    }


    /**
     * @param withUpdate 是否需要通知
     */
    public void deliverConfig(RemoteStickerMDConfig remoteStickConfig, boolean withUpdate) {
        // A null config, or a config whose pack list is null, leaves the list and the DAO
        // untouched. Otherwise the filters run in the order country, language, condition, then the
        // packs are converted and merged.
        logDebug("deliverNewConfig", "needNotify = " + withUpdate);
        if (remoteStickConfig != null) {
            List<RemoteStickerMDPack> remoteStickerPacks = remoteStickConfig.getRemotePacks();
            if (remoteStickerPacks == null) {
                logDebug("deliverNewConfig", "remoteStickerPacks null");
                return;
            } else {
                logDebug("deliverNewConfig", "remoteStickerPacks size = " + remoteStickerPacks.size());
            }
            remoteStickerPacks = filterByCountry(remoteStickerPacks);
            logDebug("deliverNewConfig", "filterCountry remoteStickerPacks size = " + remoteStickerPacks.size());
            remoteStickerPacks = filterByLanguage(remoteStickerPacks);
            logDebug("deliverNewConfig", "filterLan remoteStickerPacks size = " + remoteStickerPacks.size());
            remoteStickerPacks = filterByCondition(remoteStickerPacks);
            logDebug("deliverNewConfig", "filterCondition remoteStickerPacks size = " + remoteStickerPacks.size());
            List<StickerPackage> newStickerPacks = convertToStickerPacks(remoteStickerPacks);
            logDebug("deliverNewConfig", "filterInvalidate newStickerPacks size = " + newStickerPacks.size());
            mergeStickerPacks(newStickerPacks, withUpdate);
        }
    }

    /**
     * A blank language tag returns the input list itself, unfiltered. The scan stops at the first
     * pack that has no stickers, so that pack and every pack after it are dropped. A non-empty
     * exclusion list takes priority, and the inclusion list is checked only when the exclusion
     * list is empty. For example, with the tag "en", filterLan ["en"] drops the pack, selectedLan
     * ["fr"] drops it, and two empty lists keep it.
     */
    public final List<RemoteStickerMDPack> filterByLanguage(List<RemoteStickerMDPack> remoteStickerPacks) {
        List<RemoteStickerMDPack> result = new ArrayList<RemoteStickerMDPack>();

        // Lowercased before matching, so list entries must be written in lower case to match.
        String language = LocaleUtils.getLanguageTag();
        logDebug("filterLan", "language = " + language);
        if (UiUtils.isNullOrBlank(language)) {
            return remoteStickerPacks;
        }
        language = language.toLowerCase();
        for (RemoteStickerMDPack remoteStickerPack : remoteStickerPacks) {
            List<String> selectedItems = remoteStickerPack.getStickers();
            // 遇到没有贴纸的包即停止过滤
            if (selectedItems == null || selectedItems.size() <= 0) {
                break;
            }
            List<String> filterLanguage = remoteStickerPack.getFilterLan();
            List<String> selectLanguage = remoteStickerPack.getSelectedLan();

            if (filterLanguage != null && filterLanguage.size() > 0) {
                logDebug("filterLan", "filterLan = " + filterLanguage);
                if (filterLanguage.contains(language)) {
                    continue;
                }
            } else if (selectLanguage != null && selectLanguage.size() > 0) {
                logDebug("filterLan", "selectLan = " + selectLanguage);
                if (!selectLanguage.contains(language)) {
                    continue;
                }
            }

            result.add(remoteStickerPack);
        }
        return result;
    }

    /**
     * Works like filterByLanguage, using the lowercased SIM country code: a blank code returns the
     * input as it is, the first stickerless pack ends the scan, and the exclusion list takes
     * priority over the inclusion list.
     */
    public final List<RemoteStickerMDPack> filterByCountry(List<RemoteStickerMDPack> remoteStickerPacks) {
        List<RemoteStickerMDPack> result = new ArrayList<RemoteStickerMDPack>();

        String countryCode = LocaleUtils.getSimCountry();
        logDebug("filterCountry", "countryCode = " + countryCode);
        if (UiUtils.isNullOrBlank(countryCode)) {
            return remoteStickerPacks;
        }
        countryCode = countryCode.toLowerCase();
        for (RemoteStickerMDPack remoteStickerPack : remoteStickerPacks) {
            List<String> selectedItems = remoteStickerPack.getStickers();
            // 遇到没有贴纸的包即停止过滤
            if (selectedItems == null || selectedItems.size() <= 0) {
                break;
            }
            List<String> filterCountry = remoteStickerPack.getFilterCountry();
            List<String> selectCountry = remoteStickerPack.getSelectedCountry();

            if (filterCountry != null && filterCountry.size() > 0) {
                logDebug("filterCountry", "filterCountry = " + filterCountry);
                if (filterCountry.contains(countryCode)) {
                    continue;
                }
            } else if (selectCountry != null && selectCountry.size() > 0) {
                logDebug("filterCountry", "selectCountry = " + selectCountry);
                if (!selectCountry.contains(countryCode)) {
                    continue;
                }
            }

            result.add(remoteStickerPack);
        }
        return result;
    }


    /**
     * Keeps packs that have no extra or a blank condition; drops only those whose non-blank
     * condition fails ResourceMDManager.checkCondition. It does not stop early, unlike the two
     * locale filters.
     */
    public final List<RemoteStickerMDPack> filterByCondition(List<RemoteStickerMDPack> remoteStickerPacks) {
        List<RemoteStickerMDPack> result = new ArrayList<RemoteStickerMDPack>();

        for (RemoteStickerMDPack remoteStickerPack : remoteStickerPacks) {
            AppCondition appCondition = remoteStickerPack.getStickerExtra();
            if (appCondition != null) {
                String condition = appCondition.getAppCondition();
                if (!UiUtils.isNullOrBlank(condition) && !ResourceMDManager.checkCondition(condition)) {
                    logDebug("filterCondition", "appCondition = " + condition);
                    continue;
                }
            }

            result.add(remoteStickerPack);
        }
        return result;
    }


    /**
     * 加入与网络无关的默认包定义
     */
    public void loadDefaultConfig() {
        // Holds the instance lock for the whole read, parse and merge, so it cannot interleave
        // with updateLocalPacks or with another merge. Any exception is printed and swallowed,
        // leaving the previous list in place.
        synchronized (StickerPackManager.this) {
            try {
                logDebug("updateFirst", "-----");
                String stickerDefConfigJson = FileUtils.readAssetFile("md_config_sticker.json", false);
                logDebug("updateFirst", "stickerDefConfigJson = " + stickerDefConfigJson);
                RemoteStickerMDConfig remoteStickConfig = parseConfig(stickerDefConfigJson);
                deliverConfig(remoteStickConfig, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null on any parse exception, which makes deliverConfig a no-op.
     */
    public final RemoteStickerMDConfig parseConfig(String stickerConfigJson) {
        try {
            return this.jsonParser.fromJson(stickerConfigJson, RemoteStickerMDConfig.class);
        } catch (Exception ex) {
            logDebug("parseStickerConfigJson", "exception = " + ex.getMessage());
            return null;
        }
    }

    /**
     * A missing pack is ignored without any callback. A pack that is not downloaded is stopped by
     * a premium lock, which opens the premium screen, or by having no network, which shows a
     * toast. A downloaded pack with status 0 returns silently. A downloaded pack with any other
     * status reaches startDownload, which reports success at once.
     */
    public void requestDownload(Activity activity, StickerPackage pack, int premiumType, PackDownloadCallback<StickerPackage> downloadCallback) {
        logDebug("downloadStickerPackage", "stickerPackage = " + pack);
        if (pack == null) {
            return;
        }

        if (!pack.isDownloaded()) {
            if (pack.isPackPremium() && !AppPrefs.isAlwaysEnabled() && !AchievementManager.getInstance().isStickerUnlocked(pack.getPackId())) {
                BaseActivity.openPremiumScreen(activity, "sticker", premiumType);
                // 付费包且没解锁，就弹付费界面
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ViewUtils.showToastSafe(activity, R.string.mn);
                return;
            }
        } else if (pack.getStatus() == 0) {
            return;
        }

        startDownload(pack, downloadCallback);

    }

    /**
     * Synchronized, so the isDownloading check and the setDownloading call below act as one step
     * with respect to the result handlers, which are also synchronized.
     */
    public final synchronized void startDownload(StickerPackage requestPack, PackDownloadCallback<StickerPackage> downloadCallback) {
        String packUniqueName = requestPack.getPackId();
        logDebug("downloadPack", "packUniqueName = " + packUniqueName);
        // The caller's object may be a copy, so the shared list's instance is looked up and the
        // flags are set on it.
        final StickerPackage stickerPackage = findPack(requestPack, packs);
        if (stickerPackage == null) {
            logDebug("downloadPack", "sticker pack no found");
            if (downloadCallback != null) {
                downloadCallback.onResult(stickerPackage, false, "sticker pack is null");
            }
            return;
        }

        // Default packs are treated as downloaded even if the flag is false. onDownloadSuccess
        // persists the pack and posts a result, so a registered callback can hear about it both
        // here and later through the handler.
        if (stickerPackage.isDownloaded() || isDefaultPack(stickerPackage)) {
            logDebug("downloadPack", "isDownloaded");
            // 下载成功
            onDownloadSuccess(packUniqueName);

            if (downloadCallback != null) {
                downloadCallback.onResult(stickerPackage, true, "");
            }
            return;
        }

        String packUrl = stickerPackage.getCompletePackUrl();
        if (UiUtils.isNullOrBlank(packUrl)) {
            logDebug("downloadPack", "sticker pack url is null");
            if (downloadCallback != null) {// 结果通知
                downloadCallback.onResult(stickerPackage, false, "sticker pack url is null");
            }
            return;
        }

        // The callback is registered before any download check, so a request for a pack that is
        // already downloading just joins the waiting set and gets the same result.
        if (downloadCallback != null) {// 加入下载队列
            addCallback(packUniqueName, downloadCallback);
            downloadCallback.onDownloadStart(stickerPackage);
        }

        logDebug("downloadPack", "isDownloading = " + stickerPackage.isDownloading());
        // Guards against starting a second download of the same pack; the flag is cleared only by
        // onDownloadSuccess or notifyDownloadFail.
        if (!stickerPackage.isDownloading()) {
            // 开始下载
            stickerPackage.setDownloading(true);
            stickerPackage.setProgress(0);
            File fPackDir = getResourceDir();
            logDebug("downloadPack", "fPackDir = " + fPackDir);
            ThreadPools.cachedExecutor.execute(new PackDownloadTask(fPackDir, packUrl, packUniqueName));
        }
    }


    /**
     * Downloads to "<name>_temp.zip" in the temp directory and unzips into fPackDir only if the
     * download reported success. The temp file is then deleted whatever the result. Exceptions
     * from download or unzip propagate to downloadAndUnzip.
     */
    public final boolean downloadPackZip(String packUniqueName, String packUrl, File fPackDir) throws Throwable {
        boolean downloadResult;
        File ftDownload = new File(StickerPackManager.getTempDir(), packUniqueName + "_temp.zip");
        downloadResult = FileDownloader.getInstance().download(packUrl, ftDownload, new PackDownloadListener(packUniqueName));

        if (downloadResult) {
            ZipUtils.unzip(ftDownload, fPackDir);
        }

        try {
            ftDownload.delete();
        } catch (Exception ex) {

        }

        return downloadResult;
    }


    /**
     * 与本地合并，需要在其它线程执行
     */
    public void updateLocalPacks() {
        // Reads the bundled config and merges it without showing a new pack, then posts a refresh.
        // It must run off the handler thread because it does file and DAO I/O while holding the
        // instance lock.
        synchronized (StickerPackManager.this) {
            try {
                String stickerNativeConfigJson = FileUtils.readAssetFile("md_config_sticker.json", false);
                logDebug("updateLocalPacks", "readAssetFile complete " + !UiUtils.isNullOrBlank(stickerNativeConfigJson));
                RemoteStickerMDConfig remoteStickConfig = parseConfig(stickerNativeConfigJson);
                logDebug("updateLocalPacks", "remoteStickConfig = ");
                deliverConfig(remoteStickConfig, false/*不需要刷新*/);
                notifyUpdated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void sortPacks(ArrayList<StickerPackage> result) {
        // The comparator yields descending packCreateTime, newest first.
        Collections.sort(result, new PackCreateTimeComparator());
    }


    /**
     * Returns copies, so callers can change the flags without touching the shared list; a snapshot
     * is taken first because the list may change while it is being iterated. Packs named in the
     * saved local order come first, then the rest. Collections.sort is stable, so after the sort
     * by create time the packs that tie keep that saved-first order.
     */
    public List<StickerPackage> getStickerPacks(boolean fromDao) {
        ArrayList<StickerPackage> stickerPackages = new ArrayList<StickerPackage>();
        ArrayList<StickerPackage> packsTmp = new ArrayList<StickerPackage>(packs);
        for (StickerPackage stickerPackage : packsTmp) {
            stickerPackages.add(new StickerPackage(stickerPackage));
        }
        List<String> localStickerPacks = AppPrefs.getLocalStickerList();

        ArrayList<StickerPackage> returnStickerPkg = new ArrayList<StickerPackage>();

        // 已经排过序的本地sticker
        for (String pkId : localStickerPacks) {
            int index = stickerPackages.indexOf(new StickerPackage(pkId));
            if (index != -1) {
                StickerPackage targetPack = stickerPackages.get(index);
                returnStickerPkg.add(targetPack);
            }
        }

        // If no order has been saved yet, the current list order is stored as the initial order.
        if (localStickerPacks.size() <= 0 && stickerPackages.size() > 0) {
            //本地列表为空时，按当前顺序保存sticker
            for (StickerPackage pkg : stickerPackages) {
                localStickerPacks.add(pkg.getPackId());
            }
            AppPrefs.saveLocalStickerList(localStickerPacks);
        }

        for (StickerPackage pkg : stickerPackages) {
            if (!returnStickerPkg.contains(pkg)) {
                returnStickerPkg.add(pkg);
            }
        }
        sortPacks(returnStickerPkg);
        return returnStickerPkg;
    }

    /**
     * 尝试立即执行更新
     */
    public void updateLocalPacksAsync() {
        // Returns at once; the merge and the refresh post happen later on the executor.
        logDebug("updateLocalPacks", "----------");
        ThreadPools.cachedExecutor.execute(new LocalPacksUpdateTask());
    }


    public void checkConnectivityAsync() {
        ThreadPools.cachedExecutor.execute(new ConnectivityCheckTask());
    }


    public void refreshIfConnected() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            synchronized (StickerPackManager.this) {

            }
        }
    }

    /**
     * 下载并自动解压
     */
    public void downloadAndUnzip(File fPackDir, String packUrl, String packUniqueName) {
        // Runs on a worker thread. Each outcome ends in onDownloadSuccess or notifyDownloadFail,
        // which clear isDownloading and post the callbacks, so waiting callers always hear back
        // when the pack is still in the list.
        if (!fPackDir.exists()) {
            fPackDir.mkdirs();
        }

        boolean downloadResult;// 下载结果
        StringBuilder error = new StringBuilder();// 错误信息
        logDebug("downloadPack", "packUrl = " + packUrl);

        try {
            downloadResult = downloadPackZip(packUniqueName, packUrl, fPackDir);
        } catch (Exception e) {
            downloadResult = false;
            e.printStackTrace();
            error.append(" downloadAndUnzip: ").append(e.getMessage());
        } catch (Throwable e) {
            downloadResult = false;
            e.printStackTrace();
        }

        // 通知主通讯线程
        if (downloadResult) {
            onDownloadSuccess(packUniqueName);
            Log.d("NAMNAM", "stickermall_download_success");
        } else {
            notifyDownloadFail(packUniqueName, error.toString());
            Log.d("NAMNAM", "stickermall_download_fail");
        }
    }

    /**
     * 下载结果通知
     */
    public synchronized void notifyDownloadFail(String mPackUniqueName, String error) {
        // Clears only the downloading flag, so a later startDownload can retry. If the pack has
        // left the list since the download started, nothing is posted and the waiting callbacks
        // keep their registrations.
        logDebug("notifyDownloadFail", "uniqueName = " + mPackUniqueName + " failReason = " + error);
        StickerPackage packInList = findPackByName(mPackUniqueName, packs);
        if (packInList != null) {
            packInList.setDownloading(false);
            // 下载失败
            postDownloadResult(packInList, false, error);
        }
    }

    public synchronized void onDownloadSuccess(String mPackUniqueName) {
        // Marks the pack downloaded, sets status to 0 (which makes requestDownload return early
        // next time), removes it from the saved local order and persists it before posting the
        // success result.
        logDebug("notifyDownloadSuccess", "uniqueName = " + mPackUniqueName);
        StickerPackage packInList = findPackByName(mPackUniqueName, packs);
        if (packInList != null) {
            packInList.setDownloading(false);
            packInList.setDownloaded(true);
            packInList.setStatus(0);

            AppPrefs.removeLocalSticker(mPackUniqueName);
            long insertOrReplace = stickerDao.insertOrReplace(packInList);
            logDebug("notifyDownloadSuccess", "stickerPack = " + packInList);
            logDebug("notifyDownloadSuccess", "insertOrReplace id = " + insertOrReplace);

            // 下载成功
            postDownloadResult(packInList, true, "");
        }
    }

    public final void postDownloadResult(StickerPackage pack, boolean resultCode, String error) {
        // The callbacks run later on the handler thread, after this method's caller has released
        // the lock.
        handler.post(new PackCallbackTask(pack, resultCode, error));
    }


    public final void notifyUpdated() {
        // Hands the refresh to the handler thread.
        handler.post(new ResourceRefreshTask());
    }


    /**
     * Rebuilds the pack list from the remote packs while keeping per-pack state from the old list.
     * Only packs present in remotePacks survive, so a pack dropped from the config disappears even
     * if it was downloaded. When immediately is true, the first new pack or sticker is shown.
     */
    public final void mergeStickerPacks(List<StickerPackage> remotePacks, boolean immediately) {
        synchronized (StickerPackManager.this) {
            logDebug("merStickerPacks", immediately + " oldPacks size = " + packs.size());
            logDebug("merStickerPacks", immediately + " newPacks size = " + remotePacks.size());

            handler.post(new SaveTimestampTask());

            ArrayList<StickerPackage> resultList = new ArrayList<StickerPackage>();
            // An empty list means this is the first merge ever, so packs found now are not flagged
            // as new.
            boolean firstAccessd = packs.size() <= 0;

            StickerPackage firstNewPack = null;
            StickerEntry firstNewEntry = null;
            int newAddPackCount = 0;
            for (StickerPackage newPack : remotePacks) {
                int index = packs.indexOf(newPack);
                logDebug("merStickerPacks", "index = " + index + "  " + newPack.getPackId());
                // Unseen pack: an expired one is dropped; one that is not downloaded is added,
                // counted, and has its cover prefetched; a default pack, already marked
                // downloaded, is added without any download.
                if (index == -1) {
                    newPack.setDownloaded(isDefaultPack(newPack));

                    logDebug("merStickerPacks", "newPack " + newPack.getPackId());
                    if (FileUtils.isDateExpired(newPack.getPackInvalidate())) {
                        logDebug("merStickerPacks", "isTimeInvalidate" + newPack.getPackId());
                    } else if (newPack.isDownloaded() == false) {
                        newPack.setNewPack(!firstAccessd);
                        logDebug("merStickerPacks", "add new pack" + newPack.getPackId());
                        newAddPackCount++;
                        resultList.add(newPack);
                        if (firstNewPack == null) {
                            firstNewPack = newPack;
                        }
                        // 新增来在可用期的资源包，就预先下载封面图
                        ResourceMDManager.getInstance().downloadFile(newPack.getCompletePackCoverUrl(), newPack.getCoverTempFile(), newPack.getCoverFile());
                    } else {
                        newPack.setNewPack(!firstAccessd);
                        resultList.add(newPack);
                    }
                } else {
                    StickerPackage oldPack = packs.get(index);
                    // A known pack survives if it is still within its date or was already
                    // downloaded; an expired pack that was never downloaded is dropped.
                    if (FileUtils.isDateExpired(oldPack.getPackInvalidate()) == false || oldPack.isDownloaded()) {// 有效期内/已下载过的资源包

                        // The stored "halloween" pack without an extra is reset to not downloaded.
                        // An extra that goes from enabled to disabled resets non-default packs.
                        // Otherwise the downloaded state carries over from the old pack, and
                        // default packs stay downloaded.
                        if (oldPack.getStickerExtra() == null && "halloween".equals(oldPack.getPackId())) {
                            newPack.setDownloaded(false);
                        } else if (newPack.getStickerExtra() != null && !newPack.getStickerExtra().isEnabled() && oldPack.getStickerExtra() != null && oldPack.getStickerExtra().isEnabled()) {
                            if (!isDefaultPack(newPack)) {
                                newPack.setDownloaded(false);
                            } else {
                                newPack.setDownloaded(true);
                            }
                        } else if (!oldPack.isDownloaded() && !isDefaultPack(newPack)) {
                            newPack.setDownloaded(false);
                        } else {
                            newPack.setDownloaded(true);
                        }

                        List<StickerEntry> oldStickers = oldPack.getStickerList();
                        List<StickerEntry> newStickers = newPack.getStickerList();

                        // Stickers are matched by equals against the old list. Unmatched stickers
                        // are flagged new and fetched at once when the pack is downloaded and the
                        // sticker is not bundled in the app; matched ones keep the old first-show
                        // time.
                        for (StickerEntry stk2 : newStickers) {
                            int stkIndex = oldStickers.indexOf(stk2);
                            if (stkIndex == -1) {
                                if (firstNewEntry == null) {
                                    firstNewEntry = stk2;
                                }
                                stk2.setNewSticker(true);
                                if (newPack.isDownloaded() && !stk2.isInAppRes()) {
                                    ResourceMDManager.getInstance().downloadSticker(stk2);
                                }
                            } else {
                                stk2.setNewSticker(false);
                                StickerEntry stk1 = oldStickers.get(stkIndex);
                                stk2.setFirstShowTime(stk1.getFirstShowTime());
                            }
                        }

                        newPack.setNewPack(oldPack.isNewPack());
                        newPack.setFirstShowTime(oldPack.getFirstShowTime());
                        // The new flag survives only while the old pack was new and still not
                        // downloaded; in both branches the pack is kept.
                        if (oldPack.isNewPack() && !oldPack.isDownloaded()) {
                            resultList.add(newPack);
                        } else {
                            newPack.setNewPack(false);
                            resultList.add(newPack);
                        }
                    } else {
                        logDebug("merStickerPacks", "!downloaded && invalidate: " + newPack.getPackId());
                    }
                }
            }

            // Set to 1 only when at least one unseen, non-downloaded pack was added.
            if (newAddPackCount > 0) {
                AppPrefs.setStickerStoreStatus(1);
            }

            // 会回调用到主线程更新
            if (immediately) {
                // A new pack takes precedence over a new sticker, and at most one display task is
                // posted per merge.
                if (firstNewPack != null) {
                    handler.post(new PackShowTask(firstNewPack));
                } else if (firstNewEntry != null) {
                    handler.post(new EntryShowTask(firstNewEntry));
                }
            }

            // An empty result leaves both the in-memory list and the DAO unchanged. The DAO is
            // wiped and then rewritten; a failure there is swallowed after the in-memory list has
            // already been replaced.
            if (resultList.size() > 0) {
                packs.clear();
                packs.addAll(resultList);
                logDebug("merStickerPacks", immediately + " resultList size = " + resultList.size());
                try {
                    stickerDao.deleteAll();
                    stickerDao.insertOrReplaceInTx(packs, true);
                } catch (Exception e) {
                }
            }
        }
    }


    public class PackCreateTimeComparator implements Comparator<StickerPackage> {

        @Override
        public int compare(StickerPackage stickerPackage, StickerPackage t1) {
            // The arguments are swapped, so larger create times sort first.
            return t1.packCreateTime.compareTo(stickerPackage.packCreateTime);
        }
    }


}
