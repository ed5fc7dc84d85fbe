/*
 * Keeps an in-memory and DAO-persisted list of background entries and merges each new
 * configuration into it. The config is read from a bundled JSON asset, parsed with Gson, narrowed
 * by SIM country and then by language, and merged with the previous list to work out download
 * state, "new" flags and first-show times. Zip packs are downloaded to a temp file and unzipped,
 * and progress and results are posted through the Handler to callbacks registered per background
 * id. init must run first, because the Handler and DAO it stores are used without null checks.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import com.google.gson.Gson;

import app.util.LocaleUtils;
import app.util.UiUtils;
import app.util.ZipUtils;
import app.util.ThreadPools;
import app.util.FileExistenceCache;
import app.util.FileUtils;
import app.util.AppPrefs;

import diary.journal.daily.mood.diarywithlock.entry.utils.StickerPackManager;

import network.FileDownloader;

public class ResourceBgMDManager {

    /**
     * Set by init; the Handler receives every task posted by postRefreshLocalState,
     * postProgressUpdate and postNotifyDownloadResult.
     */
    public Context context;
    public Handler handler;
    public BackgroundEntryMDDao backgroundEntryMDDao;
    /**
     * Shared between threads through a synchronized wrapper; iteration and replace-all are
     * additionally guarded with synchronized blocks on the list itself.
     */
    public final List<BackgroundEntryNew> backgroundEntryNewList = Collections.synchronizedList(new ArrayList<BackgroundEntryNew>());
    // 自带资源
    public static final String[] listDownloaded = {"bg11","bg12","bg10","bg7","bg33_football","bg34_basketball","bg35_radio","bg36_nightbeach","bg29_summer","bg30_hiking","bg26_castle","bg21_cake","bg5","bg1","bg6","bg19","bg25","bg27","bg28","bg22","bg18","bg24","bg23","bg14","bg4","bg16","bg15","bg13","bg3","bg9","bg8","bg2","bg20", "classic_bg01", "classic_bg02", "classic_bg03", "classic_bg04", "classic_bg05", "classic_bg06", "classic_bg07", "classic_bg08", "cute_bg01", "cute_bg02", "cute_bg03", "cute_bg04", "cute_bg05", "cute_bg06", "cute_bg07", "cute_bg08", "holiday_bg01", "holiday_bg02", "holiday_bg03", "holiday_bg04", "holiday_bg05", "holiday_bg06", "holiday_bg07", "holiday_bg08", "color_bg1", "color_bg2", "color_bg3", "color_bg4", "color_bg5", "color_bg6", "color_bg7", "color_bg8"};
    public Gson jsonParser = new Gson();

    public static ResourceBgMDManager instance;


    /**
     * Lazily creates the single instance with a null check outside and inside a lock on the class,
     * so only the first callers pay for the lock.
     */
    public static ResourceBgMDManager getInstance() {
        if (instance == null) {
            synchronized (ResourceBgMDManager.class) {
                if (instance == null) {
                    instance = new ResourceBgMDManager();
                }
            }
        }
        return instance;
    }

    // 关闭日志
    public static void log(String tag, String msg) {

    }

    /**
     * Replaces the in-memory list with whatever the DAO loads. If loading throws or returns null
     * the list stays empty, and the next mergeBgEntries then treats the run as the first one and
     * marks nothing as new.
     */
    public void init(Context context, BackgroundEntryMDDao backgroundEntryMDDao, Handler handler) {
        log("init ", "----------");
        this.context = context;
        this.handler = handler;
        this.backgroundEntryMDDao = backgroundEntryMDDao;
        backgroundEntryNewList.clear();
        try {
            List<BackgroundEntryNew> list = backgroundEntryMDDao.loadAll();
            if (list != null) {
                log("init ", "list.size = " + list.size());
                backgroundEntryNewList.addAll(list);
            }
        } catch (Exception ignored) {
        }
    }

    // 配置版本是否符合
    public boolean isVersionEligible() {
        // False when no config is available; otherwise true only when the background version
        // equals 10000 and the new-background version is at most 10000.
        ResourceConfigMDEntry resourceEntry = ResourceMDManager.getInstance().getResourceConfig();
        if (resourceEntry != null) {
            long platformVersion = resourceEntry.getVersionBackground();
            long resourceVersion = resourceEntry.getVersionBackgroundNew();
            return platformVersion == 10000L && resourceVersion <= 10000L;
        }
        return false;
    }

    public void notifyPacksChanged() {
    }

    public void loadLocalPacks() {
        // Holds the manager's monitor for the whole read, parse and merge; mergeBgEntries is
        // synchronized on the same object, and the reentrant lock lets it be entered here.
        synchronized (this) {
            try {
                String jsonData = FileUtils.readAssetFile("md_background.json", false);
                log("updateLocalPacks", "readAssetFile complete " + !UiUtils.isBlank(jsonData));
                // A parse failure yields null, which deliverNewConfig ignores, but the refresh
                // below is still posted; only an exception thrown here skips it.
                RemoteBgMDConfig remoteStickConfig = parseRemoteConfig(jsonData);
                log("updateLocalPacks", "remoteStickConfig = ");
                // false marks the asset as a local source; inside the merge this flag only appears
                // in log messages.
                deliverNewConfig(remoteStickConfig, false);
                postRefreshLocalState();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Returns null for malformed JSON instead of throwing, so callers must handle a missing
     * config.
     */
    public final RemoteBgMDConfig parseRemoteConfig(String json) {
        try {
            return jsonParser.fromJson(json, RemoteBgMDConfig.class);
        } catch (Exception e) {
            log("parseBgConfigJson", "exception = " + e.getMessage());
        }
        return null;
    }

    /**
     * Runs on the calling thread and ends with exactly one of the success or fail notifications
     * for packId.
     */
    public void downloadBgZip(File dirFile, String zipUrl, String packId) {
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Only filled when downloadAndUnzip throws; it catches its own IO and unzip errors and
        // returns false, in which case the fail message is an empty string.
        final StringBuilder failLog = new StringBuilder();
        boolean result = false;
        log("downloadBgZip", "zipUrl = " + zipUrl);
        try {
            result = downloadAndUnzip(packId, zipUrl, dirFile);
        }  catch (Exception e) {
            e.printStackTrace();
            failLog.append(" downloadBgZip downloadAndUnzip: ")
                    .append(e.getMessage());
        }
        if (result) {
            notifyDownloadSuccess(packId);
        } else {
            notifyDownloadFail(packId, failLog.toString());
        }
    }

    /**
     * Downloads into resourceTemp, unzips into targetDir, and always tries to delete the temp zip.
     * The return value is false when either the download or the unzip fails; errors are printed.
     */
    public final boolean downloadAndUnzip(String resourceId, String zipUrl, File targetDir) {
        final File tempParentDir = getResourceTempDir();
        // The temp name depends only on resourceId, so two downloads of the same id at once would
        // write the same temp file.
        File tempFile = new File(tempParentDir, resourceId + "_temp.zip");
        boolean result = false;
        try {
            result = FileDownloader.getInstance().download(zipUrl, tempFile, new PackDownloadProgressListener(resourceId));
        }  catch (IOException e) {
            e.printStackTrace();
        }
        if (result) {
            try {
                ZipUtils.unzip(tempFile, targetDir);
            } catch (Throwable e) {
                e.printStackTrace();
                result = false;
            }
        }
        try {
            // Runs after both outcomes, so a failed unzip also leaves no temp zip behind.
            tempFile.delete();
        } catch (Exception ignored){}
        return result;
    }

    public class PackDownloadProgressListener implements StickerPackManager.DownloadListener {

        public final String packId;


        public PackDownloadProgressListener(String packId) {
            this.packId = packId;
        }

        @Override
        public void onProgress(long loadByte, long total) {
            // Skips reports with an unknown or zero total and any where more bytes than the total
            // have arrived, which also avoids dividing by zero.
            if (total >= loadByte && total > 0) {
                // Scales to at most 95 percent, e.g. 500 of 1000 bytes gives 47.5, truncated to
                // 47. The float product keeps the multiplication from overflowing long.
                int percent = (int) (1.0f * loadByte * 95 / total);
                notifyDownloadProgress(packId, percent);
            }
        }
    }

    /**
     * Applies the country filter first and the language filter second, then merges; a null config
     * or a config without a bg list leaves the current list untouched.
     */
    public void deliverNewConfig(RemoteBgMDConfig remoteConfig, boolean isFromNet) {
        log("deliverNewConfig", "needNotify = " + isFromNet);
        if (remoteConfig != null) {
            List<BackgroundEntryNew> remoteBgList = remoteConfig.getBgList();
            if (remoteBgList == null) {
                log("deliverNewConfig", "bgList null");
                return;
            }
            log("deliverNewConfig", "bgList size = " + remoteBgList.size());
            remoteBgList = filterByCountry(remoteBgList);
            log("deliverNewConfig", "filterCountry bgList size = " + remoteBgList.size());
            remoteBgList = filterByLanguage(remoteBgList);
            log("deliverNewConfig", "filterLan bgList size = " + remoteBgList.size());
            mergeBgEntries(remoteBgList, isFromNet);
        }
    }

    /**
     * Builds the next list from the remote entries in their order. Old entries missing from the
     * remote list are dropped, and remote entries may be skipped when expired.
     */
    public final synchronized void mergeBgEntries(List<BackgroundEntryNew> remoteBgEntryList, boolean notifyDownloadState) {
        log("mergeBgEntry", notifyDownloadState + " oldPacks size = " + backgroundEntryNewList.size());
        log("mergeBgEntry", notifyDownloadState + " remoteBgEntryList size = " + remoteBgEntryList.size());
        List<BackgroundEntryNew> tempResultList = new ArrayList<>();
        List<BackgroundEntryNew> diffList = new ArrayList<>();
        int newPack = 0; // 新增加几个
        BackgroundEntryNew firstNewPack = null;
        // On the first run (empty list) newly seen entries are not flagged new, so a fresh install
        // shows no "new" badges.
        boolean isFirst = backgroundEntryNewList.size() <= 0;
        for (BackgroundEntryNew remoteBgEntry : remoteBgEntryList) {
            int index = backgroundEntryNewList.indexOf(remoteBgEntry);
            log("mergeBgEntry","index = " + index + "  "+remoteBgEntry.getIdentify());
            if (index == -1) {
                // A background is not in the old list. It starts as downloaded only if it is built
                // in.
                final boolean isDownloaded = isBuiltInBg(remoteBgEntry);
                remoteBgEntry.setDownloaded(isDownloaded);
                log("mergeBgEntry","remoteBgEntry "+remoteBgEntry.getIdentify());

                // 以前没有，现在需要显示推荐的
                if (FileUtils.isDatePast(remoteBgEntry.getInvalidateTime())) {
                    String msg = "isTimeInvalidate" + remoteBgEntry.getIdentify();
                    log("mergeBgEntry", msg);
                    continue;
                } else if (!remoteBgEntry.isDownloaded()) {
                    // On later runs the entry is flagged new and its first-show time is set to -1,
                    // which markFirstShowIgnored later turns into -2.
                    remoteBgEntry.setNewBg(!isFirst);
                    if (!isFirst) {
                        remoteBgEntry.setFirstShowTime(-1L);
                    }
                    log("mergeBgEntry", "add new pack" + remoteBgEntry.getIdentify());
                    // Only backgrounds that are not built in and not downloaded count as newly
                    // added; built-in ones get the flag but do not raise this count.
                    ++newPack;
                    if (firstNewPack == null) {
                        firstNewPack = remoteBgEntry;
                    }

                    // The cover image is fetched now so it can be shown before the pack itself is
                    // downloaded.
                    ResourceMDManager.getInstance().downloadFile(
                            // 下载完整封面图片
                            remoteBgEntry.getCompleteCoverUrl(),
                            remoteBgEntry.getCoverTempFile(),
                            remoteBgEntry.getCoverFile()
                    );
                } else {
                    remoteBgEntry.setNewBg(!isFirst);
                    if (!isFirst) {
                        remoteBgEntry.setFirstShowTime(-1L);
                    }
                }
            } else {
                BackgroundEntryNew oldEntry = backgroundEntryNewList.get(index);
                // 时效失效且未下载的则不作处理
                if (FileUtils.isDatePast(oldEntry.getInvalidateTime()) && !oldEntry.isDownloaded()) {
                    log("mergeBgEntry", "!downloaded && invalidate: " + remoteBgEntry.getIdentify());
                    continue;
                }
                // Downloaded state: a background that was local before but is no longer local, and
                // is not built in, becomes not downloaded. Otherwise it stays downloaded only if
                // it was downloaded before or is built in.
                if (!remoteBgEntry.isLocalRes() && oldEntry.isLocalRes() && !isBuiltInBg(remoteBgEntry)) {
                    // 不再是本地资源且非内置，标记为未下载
                    remoteBgEntry.setDownloaded(false);
                } else {
                    if (!oldEntry.isDownloaded() && !isBuiltInBg(remoteBgEntry)) {
                        remoteBgEntry.setDownloaded(false);
                    } else {
                        remoteBgEntry.setDownloaded(true);
                    }
                }
                // The new flag and first-show time come from the old entry, so time stamps written
                // by markFirstShown and markFirstShowIgnored survive a merge.
                remoteBgEntry.setNewBg(oldEntry.isNewBg());
                remoteBgEntry.setFirstShowTime(oldEntry.getFirstShowTime());

                // The new flag is kept only while the old entry was still new and not yet
                // downloaded; those carried-over entries are collected in diffList.
                if (!oldEntry.isNewBg() || oldEntry.isDownloaded()) {
                    remoteBgEntry.setNewBg(false);
                }
                if (remoteBgEntry.isNewBg()) {
                    diffList.add(remoteBgEntry);
                }
            }
            tempResultList.add(remoteBgEntry);
        }

        // When this run added a fresh background, flags carried over from earlier runs are
        // cleared, so only this run's additions show as new. For example, with one added
        // background and two older still-new ones, only the added one keeps its badge.
        if (newPack > 0) {
            for (BackgroundEntryNew bgEntry : diffList) {
                bgEntry.setNewBg(false);
            }
        }

        // 只有第一次或配置版本正确的前提下，特殊字段处理
        if ((backgroundEntryNewList.size() == 0 || isVersionEligible()) && LocaleUtils.getVersionCode(context) == 10124) {
            for (BackgroundEntryNew bgEntry : tempResultList) {
                if ("bg33_football".equals(bgEntry.getIdentify())
                        || "bg34_basketball".equals(bgEntry.getIdentify())
                        || "bg35_radio".equals(bgEntry.getIdentify())
                        || "bg36_nightbeach".equals(bgEntry.getIdentify())) {
                    bgEntry.setNewBg(true);
                }
            }
        }

        // An empty result never replaces the current list or the stored rows.
        if (tempResultList.size() > 0) {
            synchronized (backgroundEntryNewList) {
                backgroundEntryNewList.clear();
                backgroundEntryNewList.addAll(tempResultList);
            }
            log("mergeBgEntry", "" + notifyDownloadState + " resultList size = " + tempResultList.size());
            try {
                // Stored rows are deleted and rewritten in one transaction call. Failures are
                // swallowed, so the in-memory list is replaced even if persisting throws.
                backgroundEntryMDDao.deleteAll();
                backgroundEntryMDDao.insertOrReplaceInTx(tempResultList, true);
            } catch (Exception ignored) {
            }
        }
    }

    public final boolean isBuiltInBg(BackgroundEntryNew remoteBgEntry) {
        final String packId = remoteBgEntry.getIdentify();
        for(String identify: listDownloaded) {
            if (identify.equals(packId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs init to have set the handler.
     */
    public final void postRefreshLocalState() {
        handler.post(new RefreshLocalStateTask());
    }

    public class RefreshLocalStateTask implements Runnable {

        @Override
        public void run() {
            // Runs on the handler's thread after a local reload finishes.
            ResourceMDManager.getInstance().notifyBackgroundUpdated();
            getNewUnshownEntries();
        }
    }

    /**
     * Maps a background id to the callbacks waiting on it. The HashSet drops duplicate
     * registrations, and result delivery empties the set.
     */
    public final HashMap<String, HashSet<StickerPackManager.PackDownloadCallback<BackgroundEntryNew>>> mapDownloadListener = new HashMap<>();

    public synchronized void downloadBG(final BackgroundEntryNew entry, final StickerPackManager.PackDownloadCallback<BackgroundEntryNew> listener) {
    }


    /**
     * Marks the entry downloaded and persists it, clears the AppPrefs local-sticker record for the
     * same id, then posts the result to listeners. Ids that are not in the list are ignored.
     */
    public synchronized void notifyDownloadSuccess(String bgId) {
        log("notifyDownloadSuccess", "bgId = " + bgId);
        BackgroundEntryNew downloadEntry = findExistingEntryById(bgId, backgroundEntryNewList);
        if (downloadEntry != null) {
            downloadEntry.setDownloading(false);
            downloadEntry.setDownloaded(true);
            AppPrefs.removeLocalSticker(bgId);
            long insertOrReplace = backgroundEntryMDDao.insertOrReplace(downloadEntry);
            log("notifyDownloadSuccess", "backgroundEntry = " + downloadEntry);
            log("notifyDownloadSuccess", "insertOrReplace id = " + insertOrReplace);
            postNotifyDownloadResult(downloadEntry, true, "");
        }
    }

    /**
     * Only clears the downloading flag in memory; nothing is persisted, and the entry's downloaded
     * state is unchanged.
     */
    public synchronized void notifyDownloadFail(String bgId, String errMsg) {
        log("notifyDownloadFail", "bgId = " + bgId + " failReason = " + errMsg);
        BackgroundEntryNew downloadEntry = findExistingEntryById(bgId, backgroundEntryNewList);
        if (downloadEntry != null) {
            downloadEntry.setDownloading(false);
            postNotifyDownloadResult(downloadEntry, false, errMsg);
        }
    }

    public synchronized void notifyDownloadProgress(String bgId, int progress) {
        log("notifyDownloadProgress", "bgId = " + bgId + " progress = " + progress);
        BackgroundEntryNew downloadEntry = findExistingEntryById(bgId, backgroundEntryNewList);
        // Repeated reports of the same percentage are dropped, so each distinct value posts at
        // most one task.
        if (downloadEntry != null && downloadEntry.getProgress() != progress) {
            downloadEntry.setDownloading(true);
            downloadEntry.setProgress(progress);
            postProgressUpdate(downloadEntry);

        }
    }

    /**
     * Reports whether this exact listener is registered for the id, not whether bytes are actually
     * being transferred.
     */
    public boolean isEntryDownloading(String bgId, StickerPackManager.PackDownloadCallback<BackgroundEntryNew> listener) {
        final HashSet<StickerPackManager.PackDownloadCallback<BackgroundEntryNew>> listeners = mapDownloadListener.get(bgId);
        return listeners != null && listeners.contains(listener);
    }

    public void refreshPacksAsync() {
        // Runs the task on the shared cached thread pool, not on the handler's thread.
        ThreadPools.cachedExecutor.execute(new RefreshPacksTask(this));
    }

    /**
     * The directory is created when the existence cache says it is missing; the result of mkdirs
     * is not checked.
     */
    public static File getResourceDir() {
        File file = new File(FileUtils.getFilesDirectory().getAbsolutePath() + "/background/resource");
        if (!FileExistenceCache.exists(file)) {
            file.mkdirs();
        }
        return file;
    }

    public static File getResourceTempDir() {
        File file = new File(FileUtils.getFilesDirectory().getAbsolutePath() + "/background/resourceTemp");
        if (!FileExistenceCache.exists(file)) {
            file.mkdirs();
        }
        return file;
    }

    public final class RefreshPacksTask implements Runnable {

        public final ResourceBgMDManager outer;

        public RefreshPacksTask(ResourceBgMDManager outer) {
            this.outer = outer;
        }

        @Override
        public final void run() {
            outer.notifyPacksChanged();
        }
    }

    public static String buildResourceFilePath(String resourceUrl, String id) {
        // For example, base "base" and id "bg1" give "base/resource/bg1.webp".
        return resourceUrl + "/resource/"+ id + ".webp";
    }

    public static String buildZipPath(String resourceUrl, String id) {
        // A full http or https id is returned unchanged. Otherwise the result is base/id.zip, and
        // a blank id gives "base/base.zip" because the base itself stands in for the name.
        return !UiUtils.isBlank(id) && (id.startsWith("http://") || id.startsWith("https://")) ? id :  resourceUrl + "/" + (UiUtils.isBlank(id) ? resourceUrl:id) + ".zip";
    }


    // 获取包资源文件
    public static String resolveCoverLocation(String resourceUrl, String id, String url){
        return UiUtils.isBlank(url) || !UiUtils.isBlank(url) && (!url.startsWith("http://") && !url.startsWith("https://")) ? buildResourceFilePath(resourceUrl, id) :url;
    }


    /**
     * A blank language tag returns the input list itself, not a copy.
     */
    public final List<BackgroundEntryNew> filterByLanguage(List<BackgroundEntryNew> entryList) {
        String language = LocaleUtils.getLanguageTag();
        log("filterLan", "language = " + language);
        if (UiUtils.isBlank(language)) {
            return entryList;
        }
        List<BackgroundEntryNew> filterList = new ArrayList<>();
        // Only the device value is lowercased; the entry lists are compared as they are, so they
        // must already hold lowercase tags to match.
        language = language.toLowerCase();
        for (BackgroundEntryNew backgroundEntry : entryList){
            List<String> filterLan = backgroundEntry.getFilterLan();
            List<String> selectLan = backgroundEntry.getSelectedLan();
            // An exclude list takes precedence: when it is non-empty, the include list is ignored.
            // For example, with language "en", exclude ["en"] drops the entry, include ["fr"]
            // alone drops it, and no lists keep it.
            if (filterLan != null && filterLan.size() > 0) {
                log("filterLan", "filterLan = " + filterLan);
                if (filterLan.contains(language)) {
                    continue;
                }
            } else if (selectLan != null && selectLan.size() > 0) {
                log("filterLan", "selectLan = " + selectLan);
                if (!selectLan.contains(language)) {
                    continue;
                }
            }
            filterList.add(backgroundEntry);
        }
        return filterList;
    }

    /**
     * Works like filterByLanguage, using the SIM country code: a blank code returns the input list
     * unchanged, an exclude list beats an include list, and entries with neither are kept.
     */
    public final List<BackgroundEntryNew> filterByCountry(List<BackgroundEntryNew> entryList) {
        String countryCode = LocaleUtils.getSimCountry();
        log("filterCountry", "countryCode = " + countryCode);
        if (UiUtils.isBlank(countryCode)) {
            return entryList;
        }
        List<BackgroundEntryNew> filterList = new ArrayList<>();
        countryCode = countryCode.toLowerCase();
        for (BackgroundEntryNew backgroundEntry : entryList){
            List<String> filterCountry = backgroundEntry.getFilterCountry();
            List<String> selectCountry = backgroundEntry.getSelectedCountry();
            if (filterCountry != null && filterCountry.size() > 0) {
                log("filterCountry", "filterCountry = " + filterCountry);
                if (filterCountry.contains(countryCode)) {
                    continue;
                }
            } else if (selectCountry != null && selectCountry.size() > 0) {
                log("filterCountry", "selectCountry = " + selectCountry);
                if (!selectCountry.contains(countryCode)) {
                    continue;
                }
            }
            filterList.add(backgroundEntry);
        }
        return filterList;
    }

    public final class NotifyDownloadStartTask implements Runnable {

        public final BackgroundEntryNew entry;
        public final ResourceBgMDManager outer;// 外部类的实例对象

        public NotifyDownloadStartTask(ResourceBgMDManager outer, BackgroundEntryNew entry) {
            this.outer = outer;
            this.entry = entry;
        }

        @Override
        public final void run() {
            outer.notifyDownloadStart(entry);
        }
    }

    /**
     * Posting keeps listener calls on the handler's thread even though progress arrives from the
     * download thread.
     */
    public final void postProgressUpdate(BackgroundEntryNew entry) {
        // Every progress change posts a task that calls onDownloadStart on all listeners for the entry.
        handler.post(new NotifyDownloadStartTask(this, entry));
    }

    public final class NotifyDownloadResultTask implements Runnable {

        public final ResourceBgMDManager outer;
        public final BackgroundEntryNew entry;
        public final boolean success;
        public final String failReason;


        public NotifyDownloadResultTask(ResourceBgMDManager outer, BackgroundEntryNew entry, boolean success, String failReason) {
            this.outer = outer;
            this.entry = entry;
            this.success = success;
            this.failReason = failReason;
        }

        @Override
        public final void run() {
            outer.notifyDownloadListeners(entry, success, failReason);
        }
    }

    /**
     * Hands off to the handler so listeners are called on its thread.
     */
    public final void postNotifyDownloadResult(BackgroundEntryNew entry, boolean success, String failReason) {
        handler.post(new ResourceBgMDManager.NotifyDownloadResultTask(this, entry, success, failReason));
    }

    /**
     * Lookup uses indexOf and therefore BackgroundEntryNew equality; a null list returns null.
     */
    public static BackgroundEntryNew findEntry(BackgroundEntryNew i, List<BackgroundEntryNew> list) {
        int index = list != null ? list.indexOf(i) : -1;
        return index != -1 ? list.get(index) : null;
    }

    public static BackgroundEntryNew findEntryById(String id, List<BackgroundEntryNew> list) {
        if (UiUtils.isBlank(id)) {
            return null;
        }
        // Builds a probe entry from the id for the equality lookup; a blank id returns null before
        // any search.
        return findEntry(new BackgroundEntryNew(id), list);
    }

    public static BackgroundEntryNew findExistingEntry(BackgroundEntryNew i, List<BackgroundEntryNew> list) {
        int index = list != null ? list.indexOf(i) : -1;
        return index != -1 ? list.get(index) : null;
    }

    public static BackgroundEntryNew findExistingEntryById(String id, List<BackgroundEntryNew> list) {
        if (UiUtils.isBlank(id)) {
            return null;
        }
        return findExistingEntry(new BackgroundEntryNew(id), list);
    }

    public void addDownloadListener(String bgId, StickerPackManager.PackDownloadCallback<BackgroundEntryNew> listener) {
        // Creates the per-id set on first use; the map itself is not synchronized.
        HashSet<StickerPackManager.PackDownloadCallback<BackgroundEntryNew>> listeners = mapDownloadListener.get(bgId);
        if (listeners == null) {
            listeners = new HashSet<>();
            mapDownloadListener.put(bgId, listeners);
        }
        listeners.add(listener);
    }

    public void notifyDownloadListeners(BackgroundEntryNew entry, boolean success, String failReason) {
        final HashSet<StickerPackManager.PackDownloadCallback<BackgroundEntryNew>> listeners = mapDownloadListener.get(entry.getIdentify());
        if (listeners != null) {
            for (StickerPackManager.PackDownloadCallback<BackgroundEntryNew> listener : listeners) {
                if (listener != null) {
                    listener.onResult(entry, success, failReason);
                }
            }
            // Results are one-shot: after success or failure every listener for the id must
            // register again to hear about the next download.
            listeners.clear();
        }
    }

    /**
     * Called for every progress change, with the set kept intact so later updates reach the same
     * listeners.
     */
    public void notifyDownloadStart(BackgroundEntryNew stickerPack) {
        final HashSet<StickerPackManager.PackDownloadCallback<BackgroundEntryNew>> listeners = mapDownloadListener.get(stickerPack.getIdentify());
        if (listeners != null) {
            for (StickerPackManager.PackDownloadCallback<BackgroundEntryNew> listener : listeners) {
                if (listener != null) {
                    listener.onDownloadStart(stickerPack);
                }
            }
        }
    }



    /**
     * Stamps the current time only when the first-show time is 0, -1 or -2, then persists it, so a
     * later call keeps the first stamp.
     */
    public void markFirstShown(BackgroundEntryNew backgroundEntry){
        BackgroundEntryNew backgroundEntryNew = findExistingEntry(backgroundEntry, backgroundEntryNewList);
        if (backgroundEntryNew != null && backgroundEntryNew.getFirstShowTime() <= 0) {
            backgroundEntryNew.setFirstShowTime(System.currentTimeMillis());
            backgroundEntryMDDao.insertOrReplace(backgroundEntryNew);
        }
    }

    /**
     * Moves only the -1 state set by mergeBgEntries to -2 and persists it; any other value is left
     * alone.
     */
    public void markFirstShowIgnored(BackgroundEntryNew backgroundEntry){
        BackgroundEntryNew backgroundEntryNew = findExistingEntry(backgroundEntry, backgroundEntryNewList);
        if (backgroundEntryNew != null && backgroundEntryNew.getFirstShowTime() == -1L) {
            backgroundEntryNew.setFirstShowTime(-2L);
            backgroundEntryMDDao.insertOrReplace(backgroundEntryNew);
        }
    }

    public List<BackgroundEntryNew> getAvailableEntries(){
        return copyLocalEntries();
    }


    /**
     * Collects new backgrounds with a first-show time of 0 or less; an entry moved to -2 still
     * matches, and one with a real time stamp does not.
     */
    public List<BackgroundEntryNew> getNewUnshownEntries(){
        List<BackgroundEntryNew> newUnshownBackgroundEntries = new ArrayList<>();
        synchronized (backgroundEntryNewList) {
            for(BackgroundEntryNew entryNew : backgroundEntryNewList){
                if (entryNew != null && entryNew.isNewBg() && entryNew.getFirstShowTime() <= 0) {
                    newUnshownBackgroundEntries.add(entryNew);
                }
            }
        }
        return newUnshownBackgroundEntries;
    }

    /**
     * 已下载或本地有封面的条目返回副本，
     * 否则下载封面图片。
     */
    public final List<BackgroundEntryNew> copyLocalEntries() {
        // Copying first lets the loop run without holding the list's lock while covers are
        // requested.
        List<BackgroundEntryNew> res = new ArrayList<>();
        List<BackgroundEntryNew> localCopy = new ArrayList<>(backgroundEntryNewList);
        for (BackgroundEntryNew backgroundEntry : localCopy) {
            if (backgroundEntry.isDownloaded() || backgroundEntry.getLocalRes(backgroundEntry.getCoverName()) != null) {//判断是否有封面图，来判断文件是否存在
                // Callers receive copies made with the copy constructor, not the shared entries.
                res.add(new BackgroundEntryNew(backgroundEntry));
            } else {
                ResourceMDManager.getInstance().downloadFile(
                        // 下载完整封面图片
                        backgroundEntry.getCompleteCoverUrl(),
                        backgroundEntry.getCoverTempFile(),
                        backgroundEntry.getCoverFile()
                );
            }
        }
        return res;
    }

    public void removeDownloadListener(StickerPackManager.PackDownloadCallback<BackgroundEntryNew> listener) {
        if (listener != null) {
            // The listener is removed from every id's set; sets left empty stay in the map.
            for (String key : mapDownloadListener.keySet()) {
                final HashSet<StickerPackManager.PackDownloadCallback<BackgroundEntryNew>> listeners = mapDownloadListener.get(key);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    public void reloadLocalPacks() {
        log("updateLocalPacks", "----------");
        // Runs loadLocalPacks on the shared cached thread pool, so the asset read and merge stay
        // off the calling thread.
        ThreadPools.cachedExecutor.execute(new ResourceBgMDManager.ReloadLocalPacksTask(this));
    }

    public BackgroundEntryNew getEntryById(String bgId) {
        // Returns the shared list's own entry, not a copy, so changes made to it affect the
        // managed list.
        return findEntryById(bgId, backgroundEntryNewList);
    }

    public final class ReloadLocalPacksTask implements Runnable {


        public final ResourceBgMDManager outer;

        public ReloadLocalPacksTask(ResourceBgMDManager outer) {
            this.outer = outer;
        }

        @Override
        public final void run() {
            outer.loadLocalPacks();
        }
    }
}
