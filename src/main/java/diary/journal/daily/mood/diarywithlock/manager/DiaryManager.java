/*
 * Keeps the diary's entries for the whole app: one shared instance caches DiaryEntry rows from a
 * greenDAO table in entries, and maps each entry to a folder diary/<book>/<folder> that holds its
 * media. Loads run on the RxJava io scheduler; they sort rows newest first, delete untitled rows
 * and fill the cache before listeners hear of it on the main thread. A save runs on
 * ThreadPools.singleExecutor2: buildEntry turns the editor into an entry and copies or prunes
 * media, saveEntryCore writes the row, and the cache update and the result are posted to the main
 * looper. Readers get copies through queryEntries, and restoreBackup merges a Drive backup.
 */
package diary.journal.daily.mood.diarywithlock.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;

import app.achievement.AchievementManager;
import io.reactivex.schedulers.Schedulers;
import editor.style.BaseActivity;
import org.greenrobot.eventbus.EventBus;
import callback.SyncResultCallback;
import org.greenrobot.greendao.internal.DaoConfig;
import drive.GoogleSignOutHelper;
import app.event.EventMessage;
import com.google.gson.Gson;
import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import sticker.TextSticker;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.util.AppPrefs;
import app.util.BitmapManager;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.UiUtils;
import app.util.ThreadPools;
import app.util.ViewUtils;
import app.util.ZipUtils;
import widget.AudioWidget;
import app.editor.BaseListItem;
import app.editor.DateMoodWidget;
import app.editor.ImageWidget;
import app.editor.MediaItem;
import app.editor.TitleWidget;
import app.editor.TodoWidget;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.SplashMDActivity;
import diary.journal.daily.mood.diarywithlock.drivesync.RestoreResponse;
import diary.journal.daily.mood.diarywithlock.drivesync.SyncMDHelper;
import diary.journal.daily.mood.diarywithlock.drivesync.SyncConfig;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntryMDDao;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTitle;
import diary.journal.daily.mood.diarywithlock.entry.FontHEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;
import diary.journal.daily.mood.diarywithlock.entry.StickerEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.DiaryTitleMDConverter;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Collectors;

public class DiaryManager {
    /**
     * Set by whichever of the three getInstance factories runs first; later calls return it
     * unchanged, whatever arguments they pass.
     */
    public static DiaryManager instance;
    /**
     * Used by restoreBackup to parse the backup JSON into a list of entries.
     */
    public static Gson gson = DiaryTitleMDConverter.getGson();
    /**
     * loadAllFromDb and queryPage replace this with a fresh DAO on API 28 and above, so read it
     * from the field each time instead of keeping a copy.
     */
    public DiaryEntryMDDao entryDao;
    private BackgroundEntryNew backgroundEntry;
    private DiaryEntry currentEntry;
    /**
     * In-memory cache, kept newest first by diaryTime; the loaders swap its contents while holding
     * its monitor so that parallel streams and readers don't interleave with a swap.
     */
    public List<DiaryEntry> entries = Collections.synchronizedList(new ArrayList<>());
    /**
     * Supplies the 0 to 99 suffix that buildFolderName appends.
     */
    public Random random = new Random();
    /**
     * Book folder under the diary root that new entries, stickers and draws are written into.
     */
    public String bookName = "default";
    /**
     * True from construction until the first load's success or error callback runs on the main
     * thread.
     */
    public boolean loading = false;
    /**
     * Set while a page load is in progress and cleared by onPageLoaded or onPageLoadFailed;
     * loadNextPageAsync ignores calls made while it is set.
     */
    private boolean saving = false;
    /**
     * Zero-based index of the ten-row page last requested by loadNextPageAsync.
     */
    private int pageIndex = 0;
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    /**
     * Set by the callback constructor, or lazily by queryPage; the BaseActivity constructor leaves
     * it null.
     */
    private ResourceMDManager resourceManager;
    private SyncConfig syncConfig;

    /**
     * Used by getInstance with null and by getInstanceForSplash. A SplashMDActivity gets a load
     * that reports progress and then calls completeLoading; any other caller, null included, gets
     * the plain load that ends with ThemeWidgetUpdater.updateWidgets. Both loads run on the io
     * scheduler and deliver their results on the main thread.
     */
    public DiaryManager(BaseActivity context) {
        ResourceMDManager manager = ResourceMDManager.getInstance();
        this.entryDao = manager.getDaoSession().getDiaryEntryDao();
        AchievementManager.getInstance();
        // Stays true until the load's success or error callback runs.
        loading = true;
        if (context != null && context instanceof SplashMDActivity) {
            WeakReference<SplashMDActivity> handler = new WeakReference<>((SplashMDActivity) context);
            Maybe.<Pair>create(emitter -> loadWithProgress(manager, context, handler, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onSplashLoaded(handler, result), error -> onSplashLoadFailed(error));
        } else {
            WeakReference<BaseActivity> handler = new WeakReference<>(context);
            Log.d("DiaryMDManager", "Robin: init use for widget update");
            Maybe.<List>create(emitter -> loadWidgetEntries(handler, manager, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entries -> onWidgetLoaded(handler, entries), error -> onWidgetLoadFailed(error));
        }
    }

    /**
     * Used by getInstanceWithCallback. Reads every row off the main thread, then fills the cache
     * on the main thread and calls callback.onReady; on error only loading is cleared and onReady
     * is never called.
     */
    public DiaryManager(Context context, final LoadCallback callback) {
        this.resourceManager = ResourceMDManager.getInstance();
        this.entryDao = resourceManager.getDaoSession().getDiaryEntryDao();
        AchievementManager.getInstance();
        loading = true;
        Maybe.<List>create(emitter -> loadAllAsync(context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entries -> onLoadedWithCallback(callback, entries), error -> onLoadFailedWithCallback(error));
    }

    /**
     * Creation is double-checked under the class lock. A first call made here passes a null
     * activity, which takes the widget-update load path of the BaseActivity constructor.
     */
    public static DiaryManager getInstance() {
        if (instance == null) {
            synchronized (DiaryManager.class) {
                if (instance == null) {
                    instance = new DiaryManager((BaseActivity) null);
                }
            }
        }
        return instance;
    }

    /**
     * The callback only fires if this call creates the instance; when one already exists, it is
     * returned and the callback is dropped. The application context, not the caller's, goes into
     * the load closure.
     */
    public static DiaryManager getInstanceWithCallback(final Context context, final LoadCallback callback) {
        if (instance == null) {
            synchronized (DiaryManager.class) {
                if (instance == null) {
                    instance = new DiaryManager(context.getApplicationContext(), callback);
                }
            }
        }
        return instance;
    }

    /**
     * This must be the first factory call for the splash to receive progress and completeLoading;
     * if another factory already built the instance, nothing is loaded and the splash is never
     * told.
     */
    public static DiaryManager getInstanceForSplash(BaseActivity context) {
        if (instance == null) {
            synchronized (DiaryManager.class) {
                if (instance == null) {
                    instance = new DiaryManager(context);
                }
            }
        }
        return instance;
    }

    private static boolean isNotDeleted(DiaryEntry entry) {
        return !entry.isDeleted();
    }

    private static DiaryEntry copyForActive(DiaryEntry entry) {
        return new DiaryEntry().copyEntry(entry);
    }

    /**
     * The cache is sorted newest first, so order 1 turns the copied list into oldest first; any
     * other value leaves it newest first.
     */
    private static List reverseIfNewestFirst(int order, List<DiaryEntry> result) {
        if (order == 1) {
            Collections.reverse(result);
        }
        return result;
    }

    private static boolean isSameTag(String tag, String tag2) {
        return tag.equals(tag2);
    }

    /**
     * Exact, case-sensitive match against each tag of a non-deleted entry; a null tag in the list
     * just fails tag.equals.
     */
    private static boolean hasTag(String tag, DiaryEntry entry) {
        return !entry.isDeleted() && entry.getTagList()
                .parallelStream()
                .map(info -> info.getTag())
                .anyMatch(matchTag -> isSameTag(tag, matchTag));
    }

    private static DiaryEntry copyForTag(DiaryEntry entry) {
        return new DiaryEntry().copyEntry(entry);
    }

    /**
     * Same reversal as reverseIfNewestFirst, applied to tag search results.
     */
    private static List reverseIfNewestFirstTag(int order, List<DiaryEntry> result) {
        if (order == 1) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * bookDir creates the folder if it is absent, and then the whole diary/<book>/<folder> tree is
     * deleted. Any failure is swallowed, so callers get no signal that files remain.
     */
    public static void deleteEntryFiles(DiaryEntry entry) {
        try {
            FileUtils.deleteFile(bookDir(entry.getBookName(), entry.getFolder()));
        } catch (Exception ignored) {
        }
    }

    private static boolean isSameTagText(String tag, String tagText) {
        return tag.equals(tagText);
    }

    private static boolean hasTagText(String tag, DiaryEntry entry) {
        return !entry.isDeleted() && entry.getTagList()
                .parallelStream()
                .map(diaryTagInfo -> diaryTagInfo.getTag())
                .anyMatch(matchTag -> isSameTagText(tag, matchTag));
    }

    public static void onEntryRemoved(DiaryEntry entry) {
    }

    private static void doNothing() {
    }

    /**
     * Submits one load task for each image or audio body to the cached pool, then posts onComplete
     * to the main looper straight away, so onComplete runs without waiting for those tasks to end.
     * Entries with a null body list are skipped.
     */
    private void loadMediaFiles(List<DiaryEntry> entries, Runnable onComplete) {
        for (DiaryEntry entry : entries) {
            List<DiaryBody> bodies = entry.getDiaryBodyList();
            if (bodies != null) {
                for (DiaryBody body : bodies) {
                    if (body instanceof DiaryBodyImage) {
                        ThreadPools.cachedExecutor.execute(new ImageLoadTask(this, body, entry));
                    } else if (body instanceof DiaryBodyAudio) {
                        ThreadPools.cachedExecutor.execute(new AudioLoadTask(this, body, entry));
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(onComplete);
    }

    /**
     * Titled entries get their spans initialised; untitled ones are collected for deletion. The
     * list is locked because this runs from a parallel stream.
     */
    private static void collectUntitled(Context context, List<DiaryEntry> untitledEntries, DiaryEntry entry) {
        if (entry.getDiaryTitle() != null) {
            entry.initSpanStringEntry(context);
            return;
        }
        synchronized (untitledEntries) {
            untitledEntries.add(entry);
        }
    }

    /**
     * Runs on the io scheduler. Loads the page at pageIndex, deletes rows without a title, appends
     * the rest to the cache and emits a Pair whose first holds the page, or null when the page is
     * empty.
     */
    private void loadPageAsync(Context context, MaybeEmitter emitter) throws Exception {
        this.saving = true;
        List<DiaryEntry> pageEntries = this.queryPage(this.pageIndex);
        Pair result;
        // An empty page marks the end, and stepping back lets the next call ask for the same index
        // again. Example: page 3 empty sets pageIndex to 2, so the next loadNextPageAsync asks for
        // 3 again.
        if (pageEntries.isEmpty()) {
            --this.pageIndex;
            result = new Pair((Object) null, (Object) null);
        } else {
            List<DiaryEntry> untitledEntries = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= 24) {
                pageEntries.parallelStream().forEach(entryItem -> collectUntitled(context, untitledEntries, entryItem));
            } else {
                for (DiaryEntry entry : pageEntries) {
                    if (entry.getDiaryTitle() != null) {
                        entry.initSpanStringEntry(context);
                    } else {
                        untitledEntries.add(entry);
                    }
                }
            }
            if (untitledEntries.size() > 0) {
                // Untitled rows leave the page and the table; a failed delete is ignored so the
                // rest still load.
                pageEntries.removeAll(untitledEntries);
                for (DiaryEntry entry : untitledEntries) {
                    try {
                        entryDao.delete(entry);
                    } catch (Exception failure) {
                    }
                }
            }
            // Appended without re-sorting the whole cache, so only the order inside this page is
            // by diaryTime.
            synchronized (entries) {
                entries.addAll(pageEntries);
            }

            result = new Pair(pageEntries, (Object) null);
        }

        emitter.onSuccess(result);
        emitter.onComplete();
    }

    /**
     * Both Pair fields null means an empty page, so no event or widget update is sent.
     */
    private void onPageLoaded(Pair pair) throws Exception {
        this.saving = false;
        if (pair.first != null || pair.second != null) {
            EventBus.getDefault().post(new EventMessage(1003));
            ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
        }
    }

    private void onPageLoadFailed(Throwable t) throws Exception {
        this.saving = false;
    }

    public static File backupDir() {
        return diaryRootDir("backup");
    }

    /**
     * Holds copied custom sticker images of one entry; buildEntry copies into it and
     * deleteOrphanStickers prunes it.
     */
    public static File customStickerDir(String bookName, String entryFolder) {
        return new File(bookDir(bookName, entryFolder), "customSticker");
    }

    private static void collectUntitledQuiet(Context context, List<DiaryEntry> untitledEntries, DiaryEntry entry) {
        if (entry.getDiaryTitle() != null) {
            entry.initSpanStringEntry(context);
            return;
        }
        synchronized (untitledEntries) {
            untitledEntries.add(entry);
        }
    }

    /**
     * Background half of the callback constructor's load. It does the same untitled filtering as
     * loadPageAsync, but over every row, and emits the remaining list without touching the cache;
     * onLoadedWithCallback fills the cache.
     */
    private void loadAllAsync(Context context, MaybeEmitter emitter) throws Exception {
        List<DiaryEntry> allEntries = this.loadAllFromDb(this.resourceManager);
        ArrayList<DiaryEntry> untitledEntries = new ArrayList<>();
        if (allEntries != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                allEntries.parallelStream().forEach(entry -> collectUntitledQuiet(context, untitledEntries, entry));
            } else {
                for (DiaryEntry entry : allEntries) {
                    if (entry.getDiaryTitle() != null) {
                        entry.initSpanStringEntry(context);
                    } else {
                        untitledEntries.add(entry);
                    }
                }
            }
        }
        allEntries.removeAll(untitledEntries);
        for (DiaryEntry entry : untitledEntries) {
            try {
                this.entryDao.delete(entry);
            } catch (Exception exception) {
            }
        }

        emitter.onSuccess(allEntries);
        emitter.onComplete();
    }

    /**
     * Main-thread end of the widget load: replaces the cache, posts EventMessage 1003 and updates
     * widgets through the application instance.
     */
    private void onWidgetLoaded(WeakReference<BaseActivity> handler, List<DiaryEntry> entries) throws Exception {
        this.loading = false;
        synchronized (this.entries) {
            this.entries.clear();
            this.entries.addAll(entries);
        }
        EventBus.getDefault().post(new EventMessage(1003));
        Activity activity = handler.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            MvpMDApp.getInstance();
        }
        ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
    }

    private void onWidgetLoadFailed(Throwable t) throws Exception {
        this.loading = false;
    }

    /**
     * The cache is filled before onReady so the callback can read it; the event is posted
     * afterwards.
     */
    private void onLoadedWithCallback(LoadCallback callback, List<DiaryEntry> entries) throws Exception {
        this.loading = false;
        synchronized (this.entries) {
            this.entries.clear();
            this.entries.addAll(entries);
        }

        if (callback != null) {
            callback.onReady();
        }
        EventBus.getDefault().post(new EventMessage(1003));
    }

    private void onLoadFailedWithCallback(Throwable t) throws Exception {
        this.loading = false;
    }

    /**
     * Parallel-stream step of the splash load. Each titled entry triggers updateProgress(-1,
     * total) on the splash while it is still reachable, and locking on the WeakReference
     * serialises these calls from the stream's threads.
     */
    private static void collectWithProgress(BaseActivity context, WeakReference<SplashMDActivity> handler, int totalCount, List<DiaryEntry> untitledEntries, DiaryEntry entry) {
        if (entry.getDiaryTitle() != null) {
            entry.initSpanStringEntry(context);
            synchronized (handler) {
                if (handler.get() != null) {
                    handler.get().updateProgress(-1, totalCount);
                }
            }
            return;
        }
        synchronized (untitledEntries) {
            untitledEntries.add(entry);
        }
    }

    /**
     * Background half of the splash load. Unlike the other loaders it fills the cache here on the
     * io thread, before updateProgress(99, total) and the emit, so the cache is ready when
     * onSplashLoaded calls completeLoading. Example: 40 rows with 2 untitled give 38 calls of
     * updateProgress(-1, 40), a cache of 38 and a final updateProgress(99, 40).
     */
    private void loadWithProgress(ResourceMDManager manager, BaseActivity context, WeakReference<SplashMDActivity> handler, MaybeEmitter emitter) throws Exception {
        List<DiaryEntry> allEntries = this.loadAllFromDb(manager);
        ArrayList<DiaryEntry> untitledEntries = new ArrayList<>();
        // The total is the row count before untitled rows are removed.
        int totalCount = 0;
        if (allEntries != null) {
            totalCount = allEntries.size();
            if (Build.VERSION.SDK_INT >= 24) {
                final int finalTotalCount = totalCount;
                allEntries.parallelStream().forEach(entry -> collectWithProgress(context, handler, finalTotalCount, untitledEntries, entry));
            } else {
                for (DiaryEntry entry : allEntries) {
                    if (entry.getDiaryTitle() != null) {
                        entry.initSpanStringEntry(context);
                        if (handler.get() != null) {
                            handler.get().updateProgress(-1, totalCount);
                        }
                    } else {
                        untitledEntries.add(entry);
                    }
                }
            }
        }
        if (untitledEntries.size() > 0) {
            allEntries.removeAll(untitledEntries);
            for (DiaryEntry entry : untitledEntries) {
                try {
                    this.entryDao.delete(entry);
                } catch (Exception exception) {
                }
            }
        }
        synchronized (this.entries) {
            this.entries.clear();
            this.entries.addAll(allEntries);
        }

        synchronized (handler) {
            if (handler.get() != null) {
                handler.get().updateProgress(99, totalCount);
            }
        }

        emitter.onSuccess(new Pair(allEntries, (Object) null));
        emitter.onComplete();
    }

    /**
     * A splash that is gone, finishing or destroyed gets EventMessage 1003 instead of
     * completeLoading; widgets are updated in every case.
     */
    private void onSplashLoaded(WeakReference<SplashMDActivity> handler, Pair result) throws Exception {
        this.loading = false;
        SplashMDActivity context = handler.get();
        if (context == null || context.isFinishing()) {
            EventBus.getDefault().post(new EventMessage(1003));
        } else if (context.isDestroyed()) {
            EventBus.getDefault().post(new EventMessage(1003));
        } else {
            context.completeLoading();
        }
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            MvpMDApp.getInstance();
        }
        ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
    }

    /**
     * A failed splash load only clears loading; completeLoading is not called and the cache keeps
     * what it had.
     */
    private void onSplashLoadFailed(Throwable t) throws Exception {
        this.loading = false;
    }

    /**
     * Created on demand at diary/<book>/draws, beside the entry folders of the current book.
     */
    public static File drawsDir() {
        File drawDir = bookDir(getInstance().getBookName(), "draws");
        if (!drawDir.exists()) {
            drawDir.mkdirs();
        }
        return drawDir;
    }

    private static void collectUntitledLayout(Context context, List<DiaryEntry> untitledEntries, DiaryEntry entry) {
        if (entry.getDiaryTitle() != null) {
            entry.initSpanStringEntry(context);
            return;
        }
        synchronized (untitledEntries) {
            untitledEntries.add(entry);
        }
    }

    /**
     * Builds <LocaleUtils.getFilesDir2()>/diary/<path> and creates it with its parents if it is
     * missing; every folder helper in this class goes through it.
     */
    public static File diaryRootDir(String path) {
        File rootDir = new File(LocaleUtils.getFilesDir2().getAbsolutePath() + "/diary/" + path);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return rootDir;
    }

    /**
     * Background half of the widget load. It falls back to the application context when the
     * activity is gone, since initSpanStringEntry is given a Context. It emits the filtered list,
     * and onWidgetLoaded replaces the cache.
     */
    private void loadWidgetEntries(WeakReference<BaseActivity> handler, ResourceMDManager manager, MaybeEmitter emitter) throws Exception {
        BaseActivity activity = handler.get();
        Context context = activity;
        if (context == null || activity.isFinishing() || activity.isDestroyed()) {
            context = MvpMDApp.getInstance();
        }

        List<DiaryEntry> allEntries = loadAllFromDb(manager);
        ArrayList<DiaryEntry> untitledEntries = new ArrayList<>();

        if (allEntries != null) {

            if (Build.VERSION.SDK_INT >= 24) {
                final Context finalContext = context;
                allEntries.parallelStream().forEach(entry ->
                        collectUntitledLayout(finalContext, untitledEntries, entry));
            } else {
                for (DiaryEntry entry : allEntries) {
                    if (entry.getDiaryTitle() != null) {
                        entry.initSpanStringEntry(context);
                    } else {
                        untitledEntries.add(entry);
                    }
                }
            }
        }
        allEntries.removeAll(untitledEntries);
        for (DiaryEntry entry : untitledEntries) {
            try {
                this.entryDao.delete(entry);
            } catch (Exception exception) {

            }
        }

        emitter.onSuccess(allEntries);
        emitter.onComplete();
    }

    public static File stickersDir() {
        File stickerDir = bookDir(getInstance().getBookName(), "stickers");
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        return stickerDir;
    }

    /**
     * Sorts in place, newest diaryTime first; see DiaryTimeComparator.
     */
    public static void sortByDiaryTime(List<DiaryEntry> entries) {
        Collections.sort(entries, new DiaryTimeComparator());
    }

    /**
     * The media subfolders of one entry are diary/<book>/<folder>/videos, audios and pics. Only
     * the entry folder is created here; the subfolder itself may not exist yet.
     */
    public static File videosDir(String path, String diaryFolder) {
        return new File(bookDir(path, diaryFolder), "videos");
    }

    public static File audiosDir(String path, String diaryFolder) {
        return new File(bookDir(path, diaryFolder), "audios");
    }

    public static File picsDir(String path, String diaryFolder) {
        return new File(bookDir(path, diaryFolder), "pics");
    }

    /**
     * Fixed folder that createPreview builds into; buildEntry compares against it to store
     * absolute sticker paths and to decide whether pictures are saved again.
     */
    public static String previewFolder() {
        return "dir_for_preview";
    }

    public static File restoreDir() {
        return diaryRootDir("restore");
    }

    /**
     * Returns "" for null media info. A non-positive create time is first replaced by now and
     * written back into mediaInfo, so later saves reuse the same time.
     */
    public static String formatCreateTime(SimpleDateFormat format, MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return "";
        }
        if (mediaInfo.getCreateTime() <= 0L) {
            mediaInfo.setCreateTime(System.currentTimeMillis());
        }
        return format.format(new Date(mediaInfo.getCreateTime()));
    }

    // newest backup on Drive, by creation time
    public static com.google.api.services.drive.model.File findLatestDriveBackup() throws IOException {
        // DriveFileCreatedComparator sorts oldest to newest, so the last element is the newest; an
        // empty listing returns null.
        List backupFiles = GoogleSignOutHelper.getInstance().listBackupFiles();
        Collections.sort(backupFiles, new DriveFileCreatedComparator());
        int size = backupFiles.size();
        if (size > 0) {
            return (com.google.api.services.drive.model.File) backupFiles.get(size - 1);
        }
        return null;
    }

    /**
     * Entry folder diary/<bookName>/<folder>, created with its parents if it is absent; the
     * book-level draws and stickers folders use it too.
     */
    public static File bookDir(String bookName, String folder) {
        File rootDir = diaryRootDir(bookName);
        File dir = new File(rootDir, folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Reached on the main thread through the post in loadMediaFiles. The cache swap happens there,
     * and the callback is posted once more, so it runs on a later turn of the main loop.
     */
    private void replaceEntriesAndNotify(List<DiaryEntry> entries, Runnable callback) {
        synchronized (this.entries) {
            this.entries.clear();
            this.entries.addAll(entries);
        }

        new Handler(Looper.getMainLooper()).post(callback);
    }

    /**
     * Delays that are zero or less post at once; positive ones wait that many milliseconds on the
     * main looper.
     */
    private void postOnMain(Runnable runnable, long delay) {
        if (delay > 0L) {
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Never returns null: a null entry, or one without a font, gets a fresh FontHEntry that is not
     * stored back in the entry.
     */
    public static FontHEntry fontOf(DiaryEntry entry) {
        FontHEntry mdEntry = entry != null ? entry.getFontHEntry() : null;
        if (mdEntry == null) {
            mdEntry = new FontHEntry();
        }
        return mdEntry;
    }

    /**
     * Reads ten rows at offset pageIndex*10 (page 2 covers rows 20 to 29) in table order, then
     * sorts only those ten newest first. On API 28 and above it first tries a fresh DAO over the
     * resource manager's database and keeps it as entryDao; if that throws, the older entryDao is
     * used.
     */
    private List<DiaryEntry> queryPage(int pageIndex) {
        ArrayList entries = new ArrayList();
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                if (this.resourceManager == null) {
                    this.resourceManager = ResourceMDManager.getInstance();
                }
                DiaryEntryMDDao dao = new DiaryEntryMDDao(new DaoConfig(this.resourceManager.getDataBase(), DiaryEntryMDDao.class));
                QueryBuilder<DiaryEntry> queryBuilder = dao.queryBuilder();
                queryBuilder.limit(10).offset(pageIndex * 10);
                LazyList<DiaryEntry> queryResult = queryBuilder.listLazy();
                entries.addAll(queryResult);
                // The lazy list is closed after its rows are copied, which releases its cursor;
                // the copied entries stay usable.
                queryResult.close();
                this.entryDao = dao;
                sortByDiaryTime(entries);
                return entries;
            } catch (Exception e) {
            }
        }

        QueryBuilder<DiaryEntry> queryBuilder = this.entryDao.queryBuilder();
        queryBuilder.limit(10).offset(pageIndex * 10);
        LazyList<DiaryEntry> queryResult = queryBuilder.listLazy();
        entries.addAll(queryResult);
        queryResult.close();
        sortByDiaryTime(entries);
        return entries;
    }

    public final DiaryEntry buildEntry(DiaryEntry entry, EditorMDLayer editor, final String bookName, String diaryFolder, boolean isSavePreview, boolean autoSave) throws Throwable {
        DiaryEntry diaryEntry = new DiaryEntry();
        long now = System.currentTimeMillis();
        SimpleDateFormat diaryDateFormat = new SimpleDateFormat("ddMMyyyy", Locale.US);
        // Folder choice runs in this order: the given name, then the base entry's folder, then a
        // new name from buildFolderName.
        if (diaryFolder == null) {
            diaryFolder = entry != null ? entry.getFolder() : this.buildFolderName(bookName, now);
        }

        diaryEntry.setId(entry != null ? entry.getId() : null);
        diaryEntry.setFolder(diaryFolder);
        diaryEntry.setCreateTime(entry != null ? entry.getCreateTime() : now);
        diaryEntry.setUpdateTime(now);
        // The version is copied, not raised; saveToDatabase decides whether it goes up.
        diaryEntry.setVersion(entry != null ? entry.getVersion() : 0L);
        diaryEntry.setBookName(bookName);
        // Page size is stored as width*height, for example 1080*1920.
        diaryEntry.setSize(editor.getPageWidth() + "*" + editor.getPageHeight());
        diaryEntry.setFontHEntry(editor.getFontHEntryToSave());

        // date and mood
        DiaryTitle diaryTitle = new DiaryTitle();
        DateMoodWidget dateAndMoodWidget = editor.getDateAndMoodWidget();
        diaryEntry.setDiaryTime(dateAndMoodWidget.getTimestamp());
        {
            DiaryBodyText diaryBodyText = new DiaryBodyText();
            diaryBodyText.setContent(dateAndMoodWidget.getKey());
            diaryBodyText.setContentHtml(dateAndMoodWidget.getDescription());
            diaryBodyText.setGravity(dateAndMoodWidget.getDateView().getGravity());
            Integer dateColor = dateAndMoodWidget.getTextColor2();
            diaryBodyText.setTextColor(dateColor != null ? ViewUtils.colorToHex(dateColor.intValue()) : "");

            TypefaceMDEntry entryTypeface = dateAndMoodWidget.getTypefaceEntry();
            if (entryTypeface != null) {
                diaryBodyText.setTypefaceName(entryTypeface.getFontName());
            }
            diaryTitle.setTimeText(diaryBodyText);
        }
        diaryTitle.setMoodEntry(dateAndMoodWidget.getMoodEntry());
        TitleWidget titleWidget = editor.getTitleWidget();
        DiaryBodyText diaryBodyText = new DiaryBodyText();
        diaryBodyText.spanInfor = titleWidget.getParsedText();
        diaryBodyText.setContent(titleWidget.getKey());
        // A non-empty title key is enough to count as content.
        if (diaryBodyText.getContent() != null && !diaryBodyText.getContent().isEmpty()) {
            diaryEntry.isHasContent = true;
        }
        diaryBodyText.setContentHtml(titleWidget.getHtml());
        diaryBodyText.setGravity(titleWidget.getGravity2());
        Integer titleColor = titleWidget.getTextColor2();
        diaryBodyText.setTextColor(titleColor != null ? ViewUtils.colorToHex(titleColor.intValue()) : "");
        TypefaceMDEntry entryTypeface = titleWidget.getTypefaceEntry();
        if (entryTypeface != null) {
            diaryBodyText.setTypefaceName(entryTypeface.getFontName());
        }
        diaryTitle.setTitleText(diaryBodyText);

        diaryEntry.setDiaryTitle(diaryTitle);

        List<DiaryBody> diaryBodies = new ArrayList<>();
        List<BaseListItem> inputWidgets = editor.getInputWidgets();
        File bookDir = bookDir(bookName, diaryFolder);
        File picDir = new File(bookDir, "pics");
        File videoDir = new File(bookDir, "videos");
        File audioDir = new File(bookDir, "audios");
        File stickerTempDir = new File(bookDir, "sticker_temp");
        // Bitmaps saved here use .png on API 24 and 25 and .webp on every other level.
        String webpOrPng = (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) ? ".png" : ".webp";
        // These counters start at 1 and only keep file names from one save apart; they are not
        // stored.
        int audioCount = 1;
        int videoCount = 1;
        int imageCount = 1;
        // also the fallback for text colors, extensions and names below
        String lastMediaName = "";
        for (BaseListItem item : inputWidgets) {
            if (item instanceof TodoWidget) {
                TodoWidget todoWidget = (TodoWidget) item;
                DiaryBodyText body = new DiaryBodyText();
                body.spanInfor = todoWidget.getParsedText();
                body.setContent(todoWidget.getKey());
                if (todoWidget.getKey() != null && !todoWidget.getKey().isEmpty()) {
                    diaryEntry.isHasContent = true;
                }
                body.setContentHtml(todoWidget.getHtml());
                body.setGravity(todoWidget.getGravity2());
                body.setFocusEditextID((Long) todoWidget.getEditText().getTag());
                Integer todoColor = todoWidget.getTextColor2();
                body.setTextColor(todoColor != null ? ViewUtils.colorToHex(todoColor.intValue()) : lastMediaName);
                TypefaceMDEntry diaryTypefaceEntry = todoWidget.getTypefaceEntry();
                if (diaryTypefaceEntry != null) {
                    body.setTypefaceName(diaryTypefaceEntry.getFontName());
                }
                diaryBodies.add(body);
            } else if (item instanceof ImageWidget) {
                diaryEntry.isHasContent = true;
                ImageWidget imageWidget = (ImageWidget) item;
                DiaryBodyImage imageBody = new DiaryBodyImage();
                List<MediaItem> mediaItems = imageWidget.getImageView().getImageInfoList();
                ArrayList<DiaryBodyImage.Info> imageList = new ArrayList<>();
                for (MediaItem mediaItem : mediaItems) {
                    MediaInfo mediaInfo = mediaItem.getMedia();
                    DiaryBodyImage.Info imageInfo = new DiaryBodyImage.Info();
                    // The local uri to save is preferred, with the parsed content uri as the
                    // fallback; the chosen uri is written back as the local uri.
                    Uri uri = mediaInfo.getLocalUriToSave();
                    if (uri == null) {
                        uri = mediaInfo.parseContentUri();
                    }
                    mediaInfo.setLocalUriAgain(uri.toString());
                    imageInfo.setMediaInfo(mediaInfo);
                    boolean isVideo = mediaInfo.isVideo();
                    // This is only set for videos outside previews. For pictures and previews
                    // mimeType stays null, the split below throws, and the extension falls back to
                    // lastMediaName.
                    String mimeType = null;
                    if (!isSavePreview && isVideo) {
                        if (!videoDir.exists()) {
                            videoDir.mkdirs();
                        }
                        mimeType = mediaInfo.mimeType;
                    }
                    String videoExtension;
                    try {
                        // Example: video/mp4 gives the extension mp4.
                        String[] parts = mimeType.split("/");
                        videoExtension = parts[1];
                    } catch (Exception e) {
                        videoExtension = lastMediaName;
                    }
                    if (!autoSave) {
                        String savedMediaTime = formatCreateTime(diaryDateFormat, mediaInfo);
                        long savedTime = System.currentTimeMillis();
                        // Video and cover names share the formatted create time and the same
                        // millis, but videoCount rises between them, so the first video of a save
                        // ends in _1.mp4 and its cover in _2 plus the bitmap extension.
                        String savedMediaName = "MyDiary_video_" + savedMediaTime + "_" + savedTime + "_" + videoCount + "." + videoExtension;
                        videoCount++;
                        String videoName = "MyDiary_video_cover_" + savedMediaTime + "_" + savedTime + "_" + videoCount + webpOrPng;

                        String coverUri = mediaInfo.getCoverUri();
                        Bitmap coverBitmap = mediaItem.bitmap;
                        boolean isSaveVideoOk = false;
                        // A cover is written only when none exists on disk, trying the widget's
                        // bitmap first and a BitmapManager thumbnail second. An existing cover
                        // file counts as success.
                        if (!isSavePreview && isVideo) {
                            if (coverUri == null || !new File(Uri.parse(coverUri).getPath()).exists()) {
                                isSaveVideoOk = BitmapUtils.saveBitmap(coverBitmap, new File(videoDir, videoName));
                                if (!isSaveVideoOk) {
                                    isSaveVideoOk = BitmapUtils.saveBitmap(BitmapManager.getInstance().getThumbnail(MvpMDApp.getInstance(), mediaInfo, true), new File(videoDir, videoName));
                                }
                                if (isSaveVideoOk) {
                                    File coverFile = new File(videosDir(bookName, diaryFolder), videoName);
                                    BitmapManager.getInstance().cacheBitmapByUri(Uri.fromFile(coverFile), coverBitmap);
                                    mediaInfo.setCoverUri(Uri.fromFile(coverFile).toString());
                                }
                            } else {
                                isSaveVideoOk = true;
                            }
                        }

                        // The video itself is copied only if the cover step succeeded and its
                        // current content uri has no file on disk. A failed copy from the chosen
                        // uri is retried once from the content uri, after the local uri is
                        // cleared.
                        if (isSaveVideoOk && !isSavePreview) {
                            File videoSavedFile = new File(videoDir, savedMediaName);
                            String _contentUri = mediaInfo.getContentUri();
                            String sentVideoUri = Uri.fromFile(new File(videosDir(bookName, diaryFolder), savedMediaName)).toString();
                            boolean copyOk = true;
                            if (_contentUri == null || !new File(Uri.parse(_contentUri).getPath()).exists()) {
                                copyOk = FileUtils.copyUriToFile(uri, videoSavedFile);
                                if (!copyOk) {
                                    mediaInfo.setLocalUri(null);
                                    uri = mediaInfo.parseContentUri();
                                    if (uri != null) {
                                        copyOk = FileUtils.copyUriToFile(uri, videoSavedFile);
                                    }
                                }
                                if (copyOk) {
                                    mediaInfo.setContentUri(sentVideoUri);
                                    imageInfo.setImageName(savedMediaName);
                                    imageInfo.setUri(sentVideoUri);
                                }
                            }
                        }
                        if (!isVideo) {
                            if (!picDir.exists()) {
                                picDir.mkdirs();
                            }
                            lastMediaName = formatCreateTime(diaryDateFormat, mediaInfo);
                            String autoSaveName = "MyDiary_pic_" + lastMediaName + "_" + System.currentTimeMillis() + "_" + imageCount + webpOrPng;
                            imageCount++;
                            String preContentUri = mediaInfo.getContentUri();
                            boolean copyImageOk = false;
                            String preFolder = previewFolder();
                            // A picture is saved again when it has no content uri, or its file is
                            // gone, or (outside the preview folder) its file lies outside this
                            // entry's pics folder or inside the preview folder. A picture already
                            // saved in this entry's pics folder gets no new file, name or uri
                            // here.
                            if (preContentUri == null || (!new File(Uri.parse(preContentUri).getPath()).exists() || !preFolder.equals(diaryFolder) && (!preContentUri.contains(picDir.getPath()) || preContentUri.contains(preFolder)))) {
                                Bitmap imageBitmap = mediaItem.bitmap;
                                // The widget bitmap is tried first, then a bitmap loaded again
                                // from the uri.
                                copyImageOk = BitmapUtils.saveBitmap(imageBitmap, new File(picDir, autoSaveName));
                                if (!copyImageOk) {
                                    copyImageOk = BitmapUtils.saveBitmap(BitmapManager.getInstance().loadUriBitmap(MvpMDApp.getInstance(), uri, true), new File(picDir, autoSaveName));
                                }
                                if (copyImageOk) {
                                    File picSavedFile = new File(picsDir(bookName, diaryFolder), autoSaveName);
                                    BitmapManager.getInstance().cacheBitmapByUri(Uri.fromFile(picSavedFile), imageBitmap);
                                    mediaInfo.setContentUri(Uri.fromFile(picSavedFile).toString());
                                    imageInfo.setImageName(autoSaveName);
                                    imageInfo.setUri(mediaInfo.getContentUri());
                                } else {
                                    imageInfo.setUri(uri != null ? uri.toString() : null);
                                    imageInfo.setImageName(lastMediaName);
                                }
                            }
                        }
                    } else {
                        // During autosave nothing is copied: the info points at the chosen uri and
                        // reuses lastMediaName, which stays empty unless an earlier picture in
                        // this save set it.
                        imageInfo.setUri(uri.toString());
                        imageInfo.setImageName(lastMediaName);
                    }
                    // Stores each item's layout: width, height, start offset and rotation, with
                    // the item's dirty flag stored as zoom.
                    imageInfo.setWidth((int) mediaItem.getInnerWidth());
                    imageInfo.setHeight((int) mediaItem.getBoxHeight());
                    imageInfo.setPaddingStart(mediaItem.getAnchorX());
                    imageInfo.setAngle(mediaItem.rotationDegrees);
                    imageInfo.setZoom(mediaItem.dirty);
                    imageList.add(imageInfo);
                }

                DiaryBody imageEntryBody;
                // When the built infos differ in count from the widget's mediaList, the stored
                // body at the same position in the base entry is reused. Example: with two bodies
                // built so far, position 2 of the base entry's list is taken. If that position is
                // missing or is not an image body, the whole build stops and the base entry is
                // returned unchanged.
                if (imageList.size() != imageWidget.mediaList.size() && entry != null) {
                    int indexOfList = -1;
                    if (entry.getDiaryBodyList().size() > diaryBodies.size()) {
                        indexOfList = diaryBodies.size();
                    }
                    if (indexOfList < 0) {
                        return entry;
                    }
                    imageEntryBody = entry.getDiaryBodyList().get(indexOfList);
                    if (!(imageEntryBody instanceof DiaryBodyImage)) {
                        return entry;
                    }
                } else {
                    imageEntryBody = imageBody;
                    imageBody.setImageList(imageList);
                }
                diaryBodies.add(imageEntryBody);
            } else if (item instanceof AudioWidget) {
                diaryEntry.isHasContent = true;
                // The audio body comes from the widget itself and is changed in place, not copied.
                DiaryBodyAudio audioBody = ((AudioWidget) item).getAudioItem();
                MediaInfo mediaInfo = audioBody.getMediaInfo();
                Uri uri = mediaInfo.parseContentUri();
                if (!autoSave) {
                    if (!isSavePreview) {
                        if (!audioDir.exists()) {
                            audioDir.mkdirs();
                        }
                        String savedAudioName = "";
                        File audioFile = null;
                        String sentAudioUri = "";
                        // Picked audio, as opposed to a recording, is copied only while it has no
                        // local uri to save. The copy keeps the body's audio name, and the content
                        // uri moves to the new file if the copy succeeds.
                        if (!mediaInfo.isRecord()) {
                            if (mediaInfo.getLocalUriToSave() == null) {
                                mediaInfo.setLocalUriAgain(mediaInfo.parseContentUri().toString());
                                savedAudioName = audioBody.getAudioName();
                                audioBody.setUri(null);
                                audioFile = new File(audioDir, savedAudioName);
                                sentAudioUri = Uri.fromFile(new File(audiosDir(bookName, diaryFolder), savedAudioName)).toString();
                                if (FileUtils.copyUriToFile(uri, audioFile)) {
                                    mediaInfo.setContentUri(sentAudioUri);
                                }
                            }
                        } else {
                            // A recording without a name becomes
                            // Voice_diary_<ddMMyyyy>_<millis>_<count>.aac. It is copied unless its
                            // content uri already names an existing .aac file, so a recording
                            // saved before is not copied again.
                            savedAudioName = audioBody.getAudioName();
                            if (savedAudioName == null || savedAudioName.isEmpty()) {
                                String modifyTime = formatCreateTime(diaryDateFormat, mediaInfo);
                                savedAudioName = "Voice_diary_" + modifyTime + "_" + System.currentTimeMillis() + "_" + audioCount + ".aac";
                            }
                            // audioCount rises for every recording, named or not.
                            audioCount++;

                            audioBody.setAudioName(savedAudioName);
                            audioBody.setUri(null);
                            audioFile = new File(audioDir, savedAudioName);
                            String _contentUri = mediaInfo.getContentUri();
                            sentAudioUri = Uri.fromFile(new File(audiosDir(bookName, diaryFolder), savedAudioName)).toString();
                            String contentPath;
                            if ((_contentUri == null || !new File(contentPath = Uri.parse(_contentUri).getPath()).exists() || !contentPath.endsWith(".aac")) && FileUtils.copyUriToFile(uri, audioFile)) {
                                mediaInfo.setContentUri(sentAudioUri);
                            }
                        }
                    } else {
                        // Preview: nothing is copied; the body points at the content uri, and an
                        // empty name is replaced by lastMediaName.
                        audioBody.setUri(uri != null ? uri.toString() : null);
                        String audioName = audioBody.getAudioName();
                        if (audioName == null || audioName.isEmpty())
                            audioBody.setAudioName(lastMediaName);

                    }
                } else {
                    audioBody.setUri(uri != null ? uri.toString() : null);
                    String audioName = audioBody.getAudioName();
                    if (audioName == null || audioName.isEmpty())
                        audioBody.setAudioName(lastMediaName);
                }
                diaryBodies.add(audioBody);
                Log.e("AudioPlayer", "diaryBodyAudio  " + audioBody);
            }

        }
        // Outside previews, the paths of every referenced cover, video, picture and audio file are
        // collected. Then, in each folder, unlisted files are deleted until the number deleted
        // reaches the file count minus the referenced count. Example: 5 files in pics with 3
        // referenced paths deletes at most 2 unlisted files.
        if (!isSavePreview) {
            List<String> fileVideos = new ArrayList<>();
            List<String> filePic = new ArrayList<>();
            List<String> fileAudio = new ArrayList<>();
            for (DiaryBody body : diaryBodies) {
                if (body instanceof DiaryBodyImage) {
                    List<DiaryBodyImage.Info> infoImageList = ((DiaryBodyImage) body).getImageList();
                    for (DiaryBodyImage.Info info : infoImageList) {
                        MediaInfo mediaInfo = info.getMediaInfo();
                        if (mediaInfo.isVideo()) {
                            if (mediaInfo.getCoverUri() != null)
                                fileVideos.add(Uri.parse(mediaInfo.getCoverUri()).getPath());
                            if (mediaInfo.getContentUri() != null)
                                fileVideos.add(Uri.parse(mediaInfo.getContentUri()).getPath());

                        } else {
                            if (mediaInfo.getContentUri() != null)
                                filePic.add(Uri.parse(mediaInfo.getContentUri()).getPath());
                        }
                    }
                } else if (body instanceof DiaryBodyAudio) {
                    DiaryBodyAudio bodyAudio = (DiaryBodyAudio) body;
                    MediaInfo mediaInfo = bodyAudio.getMediaInfo();
                    if (mediaInfo.getContentUri() != null)
                        fileAudio.add(Uri.parse(mediaInfo.getContentUri()).getPath());
                }
            }
            // listFiles returns null when the folder is missing, which leaves the count at zero
            // and skips deletion.
            File[] fileOfVideDirArray = videoDir.listFiles();
            int fileLengthDelete = 0;
            if (fileOfVideDirArray != null) {
                fileLengthDelete = fileOfVideDirArray.length - fileVideos.size();

            }
            if (fileLengthDelete > 0) {
                for (File f : fileOfVideDirArray) {
                    String pathOfFile = f.getPath();
                    if (fileVideos.indexOf(pathOfFile) >= 0) continue;
                    f.delete();
                    Log.d("KAILOG", "Save delete video: " + pathOfFile);
                    if (--fileLengthDelete <= 0) break;
                }
            }

            fileLengthDelete = 0;
            fileOfVideDirArray = picDir.listFiles();
            if (fileOfVideDirArray != null) {
                fileLengthDelete = fileOfVideDirArray.length - filePic.size();
            }
            if (fileLengthDelete > 0) {
                for (File f : fileOfVideDirArray) {
                    String pathOfFile = f.getPath();
                    if (filePic.indexOf(pathOfFile) >= 0) continue;
                    f.delete();
                    Log.d("KAILOG", "Save delete pic: " + pathOfFile);
                    if (--fileLengthDelete <= 0) break;
                }
            }


            fileLengthDelete = 0;
            fileOfVideDirArray = audioDir.listFiles();
            if (fileOfVideDirArray != null) {
                fileLengthDelete = fileOfVideDirArray.length - fileAudio.size();
            }
            if (fileLengthDelete > 0) {
                for (File f : fileOfVideDirArray) {
                    String pathOfFile = f.getPath();
                    if (fileAudio.indexOf(pathOfFile) >= 0) continue;
                    f.delete();
                    Log.d("KAILOG", "Save delete audio: " + pathOfFile);
                    if (--fileLengthDelete <= 0) break;
                }
            }

        }

        diaryEntry.setDiaryBodyList(diaryBodies);

        ArrayList<DiaryStickerInfo> stickerInfoList = new ArrayList<>();
        List<View> stickerViews = editor.getStickerViews();
        // file sticker name don't delete
        ArrayList<String> fileNames = new ArrayList<>();
        // Each sticker view keeps its kind in tag R.id.q3: a TextSticker, a StickerEntry or a
        // String file path.
        for (View stickerView : stickerViews) {
            DiaryStickerInfo stickerInfo = new DiaryStickerInfo();
            ImageView stickerImage = stickerView.findViewById(R.id.q1);
            Object stickerObject = stickerView.getTag(R.id.q3);
            if (stickerObject instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) stickerObject;
                // A text sticker with blank text has removeStickerInfo called, but it still gets a
                // DiaryStickerInfo with layout data below and still sets isHasContent.
                if (!textSticker.getStickerEntry().getTextString().trim().isEmpty()) {
                    stickerInfo.setStickerEntry(textSticker.getEffectiveEntry());
                    textSticker.addStickerInfo(stickerInfo);
                } else {
                    textSticker.removeStickerInfo();
                }
            } else if (stickerObject instanceof StickerEntry) {
                StickerEntry stickerEntry = (StickerEntry) stickerObject;
                // Outside previews, a StickerEntry whose file is missing from the book's stickers
                // folder is passed with the image view to BitmapUtils.loadImageInto.
                if (!isSavePreview) {
                    File stickerFile = new File(stickersDir(), stickerEntry.getStickerFileName());
                    if (!stickerFile.exists()) {
                        BitmapUtils.loadImageInto(stickerImage, stickerFile);
                    }
                }
                stickerInfo.setStickerEntry(stickerEntry);
            } else if (stickerObject instanceof String) {
                String stickerFilePath = (String) stickerObject;
                // Outside autosave, a custom image not yet named MyDiary_cSticker_ is copied into
                // the entry's customSticker folder under a name of millis plus 0 to 99. The view's
                // tag then switches to the copy, so the next save takes the else branch. Previews
                // store the absolute path, other entries the bare file name.
                if (!autoSave) {
                    File customStickerDir = customStickerDir(bookName, diaryFolder);
                    if (!customStickerDir.exists()) {
                        customStickerDir.mkdirs();
                    }
                    if (!stickerFilePath.contains("MyDiary_cSticker_")) {
                        File f = new File(stickerFilePath);
                        if (f.exists()) {
                            String stickerName = "MyDiary_cSticker_" + System.currentTimeMillis() + (int) (Math.random() * 100) + webpOrPng;
                            File spf = new File(customStickerDir, stickerName);
                            FileUtils.copyFile(f, spf);
                            stickerView.setTag(R.id.q3, spf.getAbsolutePath());
                            if (diaryFolder.equals(previewFolder())) {
                                stickerName = spf.getAbsolutePath();
                            }
                            stickerInfo.setFileNameOrPath(stickerName);
                        }
                    } else {
                        if (diaryFolder.equals(previewFolder())) {
                            stickerInfo.setFileNameOrPath(stickerFilePath);
                        } else {
                            File f = new File(stickerFilePath);
                            stickerInfo.setFileNameOrPath(f.getName());
                        }
                    }

                } else {
                    // Autosave stores only the file name, without copying.
                    File f = new File(stickerFilePath);
                    stickerInfo.setFileNameOrPath(f.getName());
                }
                // Every kept name goes into fileNames so that deleteOrphanStickers spares it.
                fileNames.add(stickerInfo.getFileNameOrPath());
            }
            // Mirroring comes from the sign of the inner image's scale and is stored as 1 or -1;
            // the view's own scale is stored separately.
            float mirrorX = stickerImage.getScaleX() > 0.0F ? 1.0F : -1.0F;
            float mirrorY = stickerImage.getScaleY() > 0.0F ? 1.0F : -1.0F;
            stickerInfo.setMirrorX(mirrorX);
            stickerInfo.setMirrorY(mirrorY);
            float scaleX = stickerView.getScaleX();
            float scaleY = stickerView.getScaleY();
            stickerInfo.setScaleX(scaleX);
            stickerInfo.setScaleY(scaleY);
            float rotae = stickerView.getRotation();
            stickerInfo.setRotate(rotae);
            float translationX = stickerView.getTranslationX();
            float translationY = stickerView.getTranslationY();
            stickerInfo.setTranslationX(translationX);
            stickerInfo.setTranslationY(translationY);
            float pivotX = stickerView.getPivotX();
            float pivotY = stickerView.getPivotY();
            stickerInfo.setPivotX(pivotX);
            stickerInfo.setPivotY(pivotY);
            int viewWidth = stickerView.getMeasuredWidth();
            int viewHeight = stickerView.getMeasuredHeight();
            stickerInfo.setViewWidth(viewWidth);
            stickerInfo.setViewHeight(viewHeight);
            Rect rect = new Rect();
            View tmpEditor = stickerView.findViewById(R.id.nt);
            // x and y add the view's translation to the left and top of R.id.nt and R.id.q1 inside
            // it; the title EditText's left and top are stored alongside.
            stickerInfo.x = stickerView.getTranslationX() + tmpEditor.getLeft();
            stickerInfo.y = stickerView.getTranslationY() + tmpEditor.getTop();
            View stickerInnerViewExceptLayoutParent = stickerView.findViewById(R.id.q1);
            stickerInfo.x += stickerInnerViewExceptLayoutParent.getLeft();
            stickerInfo.y += stickerInnerViewExceptLayoutParent.getTop();
            View titleView = titleWidget.getEditText();
            stickerInfo.xTitle = titleView.getLeft();
            stickerInfo.yTitle = titleView.getTop();
            // The sticker's child index in the editor; the sort below uses it to keep the stacking
            // order.
            stickerInfo.viewIndex = editor.indexOfChild(stickerView);
            stickerInfoList.add(stickerInfo);
            diaryEntry.isHasContent = true;
        }

        // sap xep
        Collections.sort(stickerInfoList, new Comparator<DiaryStickerInfo>() {
            @Override
            public int compare(DiaryStickerInfo sticker1, DiaryStickerInfo sticker2) {
                // Ascending viewIndex, so stickers lower in the editor's child order come first.
                return sticker1.viewIndex - sticker2.viewIndex;
            }
        });

        diaryEntry.setStickerList(stickerInfoList);
        // This runs even for previews but does nothing there, and nothing when no String sticker
        // was seen.
        deleteOrphanStickers(fileNames, bookName, diaryFolder, isSavePreview);


        BackgroundEntryNew backgroundEntry = editor.getBackgroundEntry();
        if (backgroundEntry != null) {
            diaryEntry.isHasContent = true;
        }

        diaryEntry.setBackgroundId(backgroundEntry != null ? backgroundEntry.getIdentify() : null);
        diaryEntry.setTagList(editor.getTagWidget().getDiaryTags());
        if (diaryEntry.getTagList().size() > 0) {
            diaryEntry.isHasContent = true;
        }
        return diaryEntry;
    }

    /**
     * Ids are cleared so that the database assigns new ones, then the table is wiped and the list
     * inserted in one transaction. The in-memory cache is left as it was.
     */
    public void replaceAllEntries(List<DiaryEntry> entries) {
        sortByDiaryTime(entries);
        for (DiaryEntry entry : entries) {
            entry.setId(null);
        }
        this.entryDao.deleteAll();
        entryDao.insertOrReplaceInTx(entries);
    }

    /**
     * Hard delete. The entry is found by equals in the cache, its row is deleted, it is removed
     * from the cache, and its folder is deleted on singleExecutor2. Returns null when it is not
     * cached or any step throws.
     */
    public DiaryEntry removeEntry(final DiaryEntry sourceEntry) {
        try {
            int index = entries.indexOf(sourceEntry);
            if (index == -1) {
                return null;
            }

            DiaryEntry entry = entries.get(index);
            entryDao.delete(entry);
            entries.remove(entry);
            ThreadPools.singleExecutor2.execute(new DeleteEntryFilesTask(sourceEntry));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    public interface ResultCallback {
        void onResult(DiaryEntry entry, String message);
    }

    /**
     * Includes deleted entries, newest first, as copies.
     */
    public List<DiaryEntry> getAllEntries() {
        return this.getEntries(true);
    }

    public BackgroundEntryNew getBackgroundEntry() {
        return this.backgroundEntry;
    }

    public String getBookName() {
        return this.bookName;
    }

    /**
     * Searches only the cache, under its lock. On API 24 and above deleted entries are skipped,
     * and findAny on a parallel stream returns any one match when folders repeat.
     */
    public DiaryEntry findByFolder(String folder) {
        synchronized (this.entries) {
            if (Build.VERSION.SDK_INT >= 24) {
                return (DiaryEntry) entries.parallelStream().filter(entry -> isInFolder(folder, entry)).findAny().orElse(null);
            }
            for (DiaryEntry entry : entries) {
                if (folder != null && folder.equals(entry.getFolder())) {
                    return entry;
                }
            }
            return null;
        }
    }

    /**
     * A null id returns null without searching; a match is the cached object itself, not a copy.
     */
    public DiaryEntry findById(Long id) {
        synchronized (this.entries) {
            if (id != null) {
                if (Build.VERSION.SDK_INT >= 24) {

                    return (DiaryEntry) entries.parallelStream().filter(entry -> hasId(id, entry)).findAny().orElse(null);
                }

                for (DiaryEntry entry : entries) {
                    if (entry.getId().equals(id)) {
                        return entry;
                    }
                }

            }
            return null;
        }
    }

    /**
     * The suffix is appended with no separator. Example: book default, time 5000 and random 7 give
     * default_diary_50007.
     */
    public String buildFolderName(String bookName, long time) {
        return bookName + "_diary_" + time + this.random.nextInt(100);
    }

    private static boolean isInFolder(String folder, DiaryEntry entry) {
        return !entry.isDeleted() && entry.getFolder().equals(folder);
    }

    private static boolean hasId(Long id, DiaryEntry entry) {
        return entry.getId().equals(id);
    }

    /**
     * Reads the row straight from the DAO, bypassing the cache; a null id or a failing load
     * returns null.
     */
    public DiaryEntry loadEntry(Long id) {
        if (id == null) {
            return null;
        }
        try {
            return this.entryDao.load(id);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean keepEntry(boolean includeDeleted, DiaryEntry entry) {
        return includeDeleted || !entry.isDeleted();
    }

    private static DiaryEntry copyForFolder(DiaryEntry entry) {
        return new DiaryEntry().copyEntry(entry);
    }

    private static List reverseIfNewestFirstAll(int order, List<DiaryEntry> result) {
        if (order == 1) {
            Collections.reverse(result);
        }
        return result;
    }

    /**
     * Returns copies, so callers can change them without touching the cache. includeDeleted keeps
     * soft-deleted entries; order 1 gives oldest first, any other value newest first. Holds both
     * this manager's lock and the cache's lock.
     */
    public final synchronized List<DiaryEntry> queryEntries(boolean includeDeleted, int order) {
        synchronized (this.entries) {
            if (Build.VERSION.SDK_INT >= 24) {
                return this.entries.stream()
                        .filter(entry -> keepEntry(includeDeleted, entry))
                        .map(entry -> copyForFolder(entry))
                        .collect(Collectors.collectingAndThen(Collectors.toList(), result -> reverseIfNewestFirstAll(order, result)));
            }
            List<DiaryEntry> result = new ArrayList<>();
            for (DiaryEntry entry : this.entries) {
                if (includeDeleted || !entry.isDeleted()) {
                    result.add(new DiaryEntry().copyEntry(entry));
                }
            }
            if (order == 1) {
                Collections.reverse(result);
            }
            return result;
        }
    }

    public final synchronized List<DiaryEntry> getEntries(boolean includeDeleted) {
        return this.queryEntries(includeDeleted, 0);
    }

    public DiaryEntry getCurrentEntry() {
        return this.currentEntry;
    }

    /**
     * The media loading runs on singleExecutor4; see loadMediaFiles for when onComplete runs.
     */
    public void loadMediaFilesAsync(List<DiaryEntry> entries, Runnable onComplete) {
        Log.d("DiaryMDManager", "Starting loadMediaFilesAsync with " + entries.size() + " entries");
        ThreadPools.singleExecutor4.execute(() -> this.loadMediaFiles(entries, onComplete));
    }


    /**
     * Ignored while a page is loading. pageIndex rises before the load starts, so the first call
     * reads page 1 and page 0 is never read here.
     */
    public void loadNextPageAsync(final Context context) {
        if (this.saving) {
            return;
        }
        ++this.pageIndex;
        Maybe.<Pair>create(emitter -> loadPageAsync(context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> onPageLoaded(pair), error -> onPageLoadFailed(error));
    }

    /**
     * Builds into the preview folder with isSavePreview true, so videos and audio are not copied
     * and nothing is pruned. Errors become the message, which is "none" on success. currentEntry
     * is set, and the result posted to the main thread, only when a callback is given.
     */
    public void createPreview(EditorMDLayer editor, final ResultCallback callback) {
        DiaryEntry entry = null;
        String message = "none";
        try {
            entry = buildEntry(null, editor, bookName, previewFolder(), true, false);
        } catch (Exception e) {
            message = e.getMessage();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            message = throwable.getMessage();
        }
        if (callback != null) {
            setCurrentEntry(entry);
            postOnMain(new PreviewResultTask(this, callback, entry, message), 0L);
        }
    }

    public void createPreviewAsync(EditorMDLayer editor, ResultCallback callback) {
        ThreadPools.singleExecutor2.execute(new PreviewEntryTask(this, editor, callback));
    }

    /**
     * Works on copies from getAllEntries and then swaps them into the cache. An entry with the
     * same id is overwritten and the search stops; entries sharing the folder that come before it
     * are overwritten too. With no match a copy goes first, then all are sorted newest first
     * again.
     */
    public synchronized void updateEntryInCache(final DiaryEntry entry) {
        synchronized (this.entries) {
            List<DiaryEntry> items = this.getAllEntries();
            DiaryEntry replacedById = null;
            DiaryEntry replacedByFolder = null;
            for (DiaryEntry item : items) {
                if (item.getId().equals(entry.getId())) {
                    item.copyEntry(entry);
                    replacedById = item;
                    break;
                } else if (item.getFolder().equals(entry.getFolder())) {
                    item.copyEntry(entry);
                    replacedByFolder = item;
                }
            }
            if (replacedById == null && replacedByFolder == null) {
                items.add(0, new DiaryEntry().copyEntry(entry));
            }
            sortByDiaryTime(items);
            this.entries.clear();
            this.entries.addAll(items);
        }
    }

    /**
     * Non-deleted entries, newest first.
     */
    public List<DiaryEntry> getRecentEntries() {
        return this.getEntriesPage(0);
    }

    /**
     * Body of SaveEntryTask. The save goes through getInstance, and any error becomes the message
     * handed to the callback.
     */
    public void saveEntryInternal(DiaryEntry entry, EditorMDLayer editor, boolean isDraft, boolean autoSave, ResultCallback callback, long startTime) {
        boolean isAutoCheck = entry != null && entry.isAutoCheckContentAndSave;
        DiaryEntry savedEntry = null;
        String message = "none";
        try {
            savedEntry = getInstance().saveEntryCore(entry, editor, isDraft, autoSave, isAutoCheck);
        } catch (Exception e) {
            message = e.getMessage();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            message = throwable.getMessage();
        }
        if (callback != null) {
            long delay = 0L;
            // keep at least one second between the start of the save and the callback
            if (autoSave || (delay = 1000L - (System.currentTimeMillis() - startTime)) < 0L) {
                delay = 0L;
            }
            postOnMain(new SaveResultTask(this, callback, savedEntry, message), isAutoCheck ? 0L : delay);
        }
    }

    public void saveEntry(DiaryEntry entry, EditorMDLayer editor, boolean isDraft, boolean autoSave, ResultCallback callback) {
        ThreadPools.singleExecutor2.execute(new SaveEntryTask(this, entry, editor, isDraft, autoSave, callback, System.currentTimeMillis()));
    }

    /**
     * When ids match, the cached copy of the entry wins over the one passed in. autoSave goes into
     * buildEntry as isSavePreview, and buildEntry's own autoSave is false, so an autosave copies
     * no video or audio and prunes nothing. An auto-check build without content is returned
     * unsaved, with isAutoCheckContentAndSave set.
     */
    public final DiaryEntry saveEntryCore(DiaryEntry entry, EditorMDLayer editor, boolean isDraft, boolean autoSave, boolean isAutoCheck) throws Throwable {
        DiaryEntry cachedEntry;
        if (entry != null) {
            cachedEntry = findById(entry.getId());
        } else {
            cachedEntry = null;
        }
        DiaryEntry baseEntry = cachedEntry == null && entry != null ? entry : cachedEntry;
        DiaryEntry builtEntry = buildEntry(baseEntry, editor, bookName, null, autoSave, false);
        if (isAutoCheck && !builtEntry.isHasContent) {
            builtEntry.isAutoCheckContentAndSave = true;
            return builtEntry;
        }
        builtEntry.setDraft(isDraft);
        // Carries over the stored entry's autosave flag so that saveToDatabase can compare it with
        // this save.
        builtEntry.setAutoSave(baseEntry != null && baseEntry.isAutoSave());
        boolean recorded = baseEntry != null && baseEntry.getDiaryTitle().isRecorded();
        // A non-draft save is stored as recorded, so a later save does not count it again.
        builtEntry.getDiaryTitle().setRecorded(recorded || !isDraft);
        saveToDatabase(builtEntry, autoSave);
        // Counted once per entry: only the first non-draft save updates achievements, the save
        // counter and the last mood.
        if (!isDraft && !recorded) {
            AchievementManager.getInstance().onNewDiaryCreated(builtEntry);
            AppPrefs.setDiarySaveCount(AppPrefs.getDiarySaveCount() + 1);
            updateLastMood(builtEntry);
        }
        if (!autoSave) {
            AppPrefs.setLastSaveTime(System.currentTimeMillis());
        }
        ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
        // Returns a copy, so the caller's result is separate from the entry queued for the cache
        // update.
        return new DiaryEntry().copyEntry(builtEntry);
    }

    /**
     * A manual save of an entry that is not autosaved adds 1 to the version; the first autosave
     * after that adds 1 and sets the flag; later autosaves leave it; a manual save after autosaves
     * only clears the flag. Example: version 3 becomes 4 on an autosave, stays 4 on another
     * autosave and on the next manual save, and becomes 5 on the manual save after that.
     */
    public void saveToDatabase(DiaryEntry entry, boolean autoSave) {
        boolean wasAutoSave = entry.isAutoSave();
        if (autoSave) {
            if (!wasAutoSave) {
                entry.setVersion(entry.getVersion() + 1L);
                entry.setAutoSave(true);
            }
        } else if (wasAutoSave) {
            entry.setAutoSave(false);
        } else {
            entry.setVersion(entry.getVersion() + 1L);
        }
        // insertOrReplace returns the row id, which becomes the id of a new entry. The cache
        // update is then posted to the main thread, and for non-autosaves it also starts auto
        // sync.
        entry.setId(entryDao.insertOrReplace(entry));
        postOnMain(new UpdateEntryCacheTask(entry, !autoSave), 0L);
    }

    /**
     * The mood level is read from the last three characters of the mood name, or -1 if they don't
     * parse. With no stored level (-1) the new one is stored; if both levels fall in 1 to 5, or
     * both in 6 to 10, the stored level is reset to -1; otherwise it stays. Example: stored 3 and
     * new 4 give -1; stored 3 and new 8 keep 3. Any exception, such as a name shorter than three
     * characters, is ignored.
     */
    public final void updateLastMood(DiaryEntry entry) {
        if (entry != null) {
            try {
                int lastMood = AppPrefs.getLastMoodLevel();
                String moodName = entry.getDiaryTitle().getMoodEntry().getMoodName();
                int mood = UiUtils.parseIntOr(moodName.substring(moodName.length() - 3), -1);
                if (lastMood == -1) {
                    AppPrefs.setLastMoodLevel(mood);
                    return;
                }
                if (mood >= 1 && mood <= 5 && lastMood >= 1 && lastMood <= 5) {
                    AppPrefs.setLastMoodLevel(-1);
                }
                if (mood >= 6 && mood <= 10 && lastMood >= 6 && lastMood <= 10) {
                    AppPrefs.setLastMoodLevel(-1);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Carries saveEntry's arguments and start time over to singleExecutor2.
     */
    public final class SaveEntryTask implements Runnable {
        private final DiaryManager manager;
        private final DiaryEntry entry;
        private final EditorMDLayer layer;
        private final boolean draft;
        private final boolean autoSave;
        private final ResultCallback callback;
        private final long startTime;

        public SaveEntryTask(DiaryManager manager, DiaryEntry entry, EditorMDLayer layer, boolean draft, boolean autoSave, ResultCallback callback, long startTime) {
            this.manager = manager;
            this.entry = entry;
            this.layer = layer;
            this.draft = draft;
            this.autoSave = autoSave;
            this.callback = callback;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            manager.saveEntryInternal(entry, layer, draft, autoSave, callback, startTime);
        }
    }

    public List<DiaryEntry> getEntriesPage(int order) {
        return this.queryEntries(false, order);
    }

    /**
     * On API 24 and above, returns copies of the non-deleted cached entries that match the tag
     * exactly, or all of them when the tag is null or empty, ordered as in queryEntries. Older
     * levels filter copies from getEntriesPage the same way.
     */
    public List<DiaryEntry> searchTagsEntries(String tag, int order) {
        if (Build.VERSION.SDK_INT >= 24) {
            synchronized (this.entries) {
                if (tag != null && !tag.isEmpty()) {

                    return entries.stream()
                            .filter(entry -> hasTag(tag, entry))
                            .map(entry -> copyForTag(entry))
                            .collect(Collectors.collectingAndThen(Collectors.toList(), result -> reverseIfNewestFirstTag(order, result)));
                }
                return entries.stream()
                        .filter(entry -> isNotDeleted(entry))
                        .map(entry -> copyForActive(entry))
                        .collect(Collectors.collectingAndThen(Collectors.toList(), result -> reverseIfNewestFirst(order, result)));
            }
        }
        List<DiaryEntry> entries = this.getEntriesPage(order);
        if (tag == null || tag.isEmpty()) {
            return entries;
        }
        ArrayList<DiaryEntry> filtered = new ArrayList<DiaryEntry>();
        for (DiaryEntry entry : entries) {
            List<DiaryTagInfo> tags = entry.getTagList();
            if (tags != null) {
                for (DiaryTagInfo info : tags) {
                    if (info.getTag() == null || !info.getTag().equals(tag)) continue;
                    filtered.add(new DiaryEntry().copyEntry(entry));
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * Deletes files in the entry's customSticker folder whose names are not in fileNames. It is
     * skipped for previews and when fileNames is empty, and errors are ignored.
     */
    public final void deleteOrphanStickers(List<String> fileNames, String bookName, String diaryFolder, boolean isSavePreview) {
        try {
            if (fileNames.size() > 0 && !isSavePreview) {
                File customStickerDir = customStickerDir(bookName, diaryFolder);
                if (customStickerDir.exists()) {
                    File[] files = customStickerDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (fileNames.contains(file.getName())) continue;
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike searchTagsEntries, the API 24 and above path returns the cached entries themselves,
     * not copies, in cache order; older levels filter copies from getRecentEntries.
     */
    public List<DiaryEntry> queryByTagList(String tagText) {
        if (Build.VERSION.SDK_INT >= 24) {
            synchronized (this.entries) {

                return entries.stream()
                        .filter(entry -> hasTagText(tagText, entry))
                        .collect(Collectors.toList());
            }
        }
        List<DiaryEntry> dataList = this.getRecentEntries();
        ArrayList<DiaryEntry> entryResultList = new ArrayList<DiaryEntry>();
        for (DiaryEntry diaryEntry : dataList) {
            for (DiaryTagInfo tag : diaryEntry.getTagList()) {
                if (!tagText.equals(tag.getTag())) continue;
                entryResultList.add(diaryEntry);
                break;
            }
        }
        return entryResultList;
    }

    /**
     * Soft delete: the cached entry is flagged deleted, its version goes up by one and its row is
     * rewritten, but its folder is still removed on singleExecutor2. Returns the cached entry, or
     * null when it is not cached or a step throws.
     */
    public DiaryEntry markDeleted(DiaryEntry sourceEntry) {
        try {
            int index = entries.indexOf(sourceEntry);
            if (index == -1) {
                return null;
            }

            DiaryEntry entry = entries.get(index);
            entry.setDeleted(true);
            entry.setVersion(1L + entry.getVersion());
            entryDao.insertOrReplace(entry);
            ThreadPools.singleExecutor2.execute(new DeleteEntryFilesTask(entry));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Groups the tags of non-deleted entries into one SearchTag per text, calling increment once
     * per occurrence. Returns at most ten, highest count first, or null when no entry has a tag.
     */
    public List<SearchTag> getTagStats() {
        HashMap<String, SearchTag> stats = new HashMap<String, SearchTag>();
        List<DiaryEntry> entries = this.getEntries(false);
        for (DiaryEntry entry : entries) {
            List<DiaryTagInfo> tags = entry.getTagList();
            if (tags == null) continue;
            for (DiaryTagInfo info : tags) {
                String tag = info.getTag();
                if (tag == null) continue;
                SearchTag searchTag = stats.get(tag);
                if (searchTag == null) {
                    searchTag = new SearchTag(info);
                    stats.put(tag, searchTag);
                }
                searchTag.increment();
            }
        }
        ArrayList<SearchTag> sortList = new ArrayList<SearchTag>(stats.values());
        Collections.sort(sortList, new TagCountComparator(this));
        if (sortList.size() > 0) {
            return sortList.subList(0, Math.min(10, sortList.size()));
        }
        return null;
    }

    /**
     * Downloads the newest Drive backup into the restore folder and unpacks it into <name>_temp.
     * Entries are read from data.json, or from the other file when it is missing. With an empty
     * cache, the book folder is replaced by the unpacked one and the table rewritten. Otherwise,
     * backup entries not already cached have their folders moved in and rows added. The restore
     * folder is deleted afterwards and the result posted to the main thread.
     */
    public void restoreBackup(SyncResultCallback callback) throws Throwable {
        boolean success = false;
        List<DiaryEntry> entryList = this.getRecentEntries();
        List<DiaryEntry> entryListResult = new ArrayList<DiaryEntry>();
        DiaryManager manager = DiaryManager.getInstance();
        String rootPath = manager.getBookName();
        try {
            com.google.api.services.drive.model.File file = DiaryManager.findLatestDriveBackup();
            if (file != null) {
                File fileRoot = DiaryManager.restoreDir();
                if (!fileRoot.exists()) {
                    fileRoot.mkdirs();
                }
                File fileZip = new File(fileRoot, file.getName());
                GoogleSignOutHelper.getInstance().downloadFile(file.getId(), fileZip);
                String name = fileZip.getName().replaceAll(".zip", "");
                File fileToZip = new File(fileRoot, name + "_temp");
                if (!fileToZip.exists()) {
                    fileToZip.mkdirs();
                }
                ZipUtils.unzip(fileZip, fileToZip);
                File fileJson = new File(fileToZip, "data.json");
                if (!fileJson.exists()) {
                    fileJson = new File(fileToZip, "open_page_anim.json");
                }
                List<DiaryEntry> typeToken = (List<DiaryEntry>) gson.fromJson(FileUtils.readFile(fileJson, false), new EntryListTypeToken(this).getType());
                if (typeToken != null) {
                    File bookRoot = DiaryManager.diaryRootDir(rootPath);
                    for (Iterator<DiaryEntry> it = typeToken.iterator(); it.hasNext(); ) {
                        DiaryEntry restored = it.next();
                        String folder = restored != null ? restored.getFolder() : null;
                        // Both checks use canonical paths, so an entry whose folder resolves
                        // outside the unpacked folder or the book folder is dropped; a null folder
                        // is kept.
                        if (!isInsideDir(fileToZip, folder) || !isInsideDir(bookRoot, folder)) {
                            it.remove();
                        }
                    }
                }
                if (typeToken != null && typeToken.size() > 0) {
                    // Empty cache: full replacement, with renameTo moving the unpacked tree into
                    // place as the book folder.
                    if (entryList.size() == 0) {
                        entryListResult.addAll(typeToken);
                        File newJsonFile = DiaryManager.diaryRootDir(rootPath);
                        FileUtils.deleteFile(newJsonFile);
                        fileToZip.renameTo(newJsonFile);
                        entryDao.deleteAll();
                        for (DiaryEntry entry : entryListResult) {
                            entryDao.insertOrReplace(entry);
                        }
                        success = true;
                    } else {
                        entryListResult.addAll(entryList);
                        ArrayList<DiaryEntry> missingList = new ArrayList<DiaryEntry>();
                        for (DiaryEntry item : typeToken) {
                            // contains relies on DiaryEntry.equals to decide which backup entries
                            // are already present.
                            boolean checkExist = entryList.contains(item);
                            if (checkExist) continue;
                            missingList.add(item);
                        }
                        File newEntry = DiaryManager.diaryRootDir(rootPath);
                        for (DiaryEntry item : missingList) {
                            File copyData = new File(fileToZip, item.getFolder());
                            File newData = new File(newEntry, item.getFolder());
                            // An existing folder of the same name is deleted before the backup's
                            // folder is moved there.
                            if (newData.exists())
                                FileUtils.deleteFile(newData);
                            copyData.renameTo(new File(newEntry, item.getFolder()));
                        }
                        if (missingList.size() > 0) {
                            entryListResult.addAll(missingList);
                            entryDao.insertOrReplaceInTx(missingList);
                        }
                        DiaryManager.sortByDiaryTime(entryListResult);
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            try {
                FileUtils.deleteFile(DiaryManager.restoreDir());
            } catch (Exception e) {
            }
            throw throwable;
        }
        try {
            FileUtils.deleteFile(DiaryManager.restoreDir());
        } catch (Exception e) {
        }
        if (callback == null) {
            return;
        }
        postOnMain(new RestoreResultTask(success, entryListResult, callback), 0L);
    }

    /**
     * Null names pass. Otherwise the name is resolved against baseDir, and its canonical path must
     * start with baseDir's canonical path plus a separator. Example: base /a/b and name ../c
     * resolve to /a/c, which fails; an empty name resolves to /a/b itself, which also fails for
     * lack of the separator.
     */
    private static boolean isInsideDir(File baseDir, String name) throws IOException {
        if (name == null) {
            return true;
        }
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return new File(baseDir, name).getCanonicalPath().startsWith(basePath);
    }

    public void setBackgroundEntry(BackgroundEntryNew backgroundMDEntry) {
        this.backgroundEntry = backgroundMDEntry;
    }

    /**
     * The Drive sync config last seen by SyncMDHelper; null when Drive holds none.
     */
    public void setSyncConfig(SyncConfig syncConfig) {
        this.syncConfig = syncConfig;
    }

    public SyncConfig getSyncConfig() {
        return this.syncConfig;
    }

    /**
     * Makes sure the entry's folder exists under the current book before it is written to and
     * zipped for backup; returns that folder.
     */
    public static File prepareEntryFiles(DiaryEntry entry) {
        return bookDir(getInstance().getBookName(), entry.getFolder());
    }

    public void setCurrentEntry(DiaryEntry entry) {
        this.currentEntry = entry;
    }

    /**
     * Case-insensitive substring search over the tags of non-deleted entries, then over the saved
     * tag list from AppPrefs. tagSet is filled before the match check, so each exact tag text is
     * weighed once, the first time it appears, and entry tags win over saved ones.
     */
    public List<DiaryTagInfo> searchTags(String tag) {
        String tagTemp = tag.toLowerCase();
        ArrayList<DiaryTagInfo> tagList = new ArrayList<DiaryTagInfo>();
        HashSet<String> tagSet = new HashSet<String>();
        List<DiaryEntry> entries = this.getEntries(false);
        for (DiaryEntry entry : entries) {
            List<DiaryTagInfo> tagListOld = entry.getTagList();
            if (tagListOld == null) continue;
            for (DiaryTagInfo tagClass : tagListOld) {
                String textTag = tagClass.getTag();
                if (textTag == null || !tagSet.add(textTag) || !textTag.toLowerCase().contains(tagTemp)) continue;
                tagList.add(tagClass);
            }
        }
        for (String savedTag : AppPrefs.getTagList()) {
            DiaryTagInfo tagClass = new DiaryTagInfo(savedTag);
            String textTag = tagClass.getTag();
            if (textTag == null || !tagSet.add(textTag) || !textTag.toLowerCase().contains(tagTemp)) continue;
            tagList.add(tagClass);
        }
        return tagList;
    }

    /**
     * Media loading starts first; the cache is replaced and onComplete posted once loadMediaFiles
     * has submitted its tasks, not once they finish.
     */
    public void loadEntriesThenRun(List<DiaryEntry> entries, Runnable onComplete) {
        this.loadMediaFilesAsync(entries, () -> replaceEntriesAndNotify(entries, onComplete));
    }

    /**
     * On API 28 and above, a fresh DAO over the resource manager's database is tried first and
     * kept as entryDao, with the old DAO as the fallback. Rows are sorted newest first, and media
     * loading is started for them before they are returned.
     */
    public List<DiaryEntry> loadAllFromDb(ResourceMDManager resourceManager) {
        List<DiaryEntry> entries;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                DiaryEntryMDDao dao = new DiaryEntryMDDao(new DaoConfig(resourceManager.getDataBase(), DiaryEntryMDDao.class));
                entries = dao.loadAll();
                this.entryDao = dao;
            } catch (Exception e) {
                entries = this.entryDao.loadAll();
            }
        } else {
            entries = this.entryDao.loadAll();
        }
        if (entries != null) {
            sortByDiaryTime(entries);
            this.loadMediaFilesAsync(entries, () -> doNothing());
        }
        return entries;
    }

    /**
     * Nulls and files without a creation time sort first; the rest compare by the string form of
     * their creation time. findLatestDriveBackup takes the last element, so this order must stay
     * ascending.
     */
    public static class DriveFileCreatedComparator implements Comparator<com.google.api.services.drive.model.File> {
        @Override
        public int compare(com.google.api.services.drive.model.File o1, com.google.api.services.drive.model.File o2) {
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            if (o1.getCreatedTime() == null) {
                return -1;
            }
            if (o2.getCreatedTime() == null) {
                return 1;
            }
            return o1.getCreatedTime().toString().compareTo(o2.getCreatedTime().toString());
        }
    }

    /**
     * Descending diaryTime: 200 sorts before 100, so lists come out newest first. Comparing
     * instead of subtracting keeps large time gaps from overflowing.
     */
    public static class DiaryTimeComparator implements Comparator<DiaryEntry> {
        @Override
        public int compare(DiaryEntry o1, DiaryEntry o2) {
            long l1 = o1.getDiaryTime();
            long l2 = o2.getDiaryTime();
            return l2 > l1 ? 1 : (l2 < l1 ? -1 : 0);
        }
    }

    /**
     * Runs deleteEntryFiles on singleExecutor2 after a hard or soft delete.
     */
    public final class DeleteEntryFilesTask implements Runnable {
        private final DiaryEntry entry;

        public DeleteEntryFilesTask(DiaryEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            DiaryManager.deleteEntryFiles(this.entry);
        }
    }

    /**
     * Moves createPreview off the caller's thread onto singleExecutor2.
     */
    private static final class PreviewEntryTask implements Runnable {
        private final DiaryManager manager;
        private final EditorMDLayer layer;
        private final ResultCallback callback;

        public PreviewEntryTask(DiaryManager manager, EditorMDLayer layer, ResultCallback callback) {
            this.manager = manager;
            this.layer = layer;
            this.callback = callback;
        }

        @Override
        public void run() {
            this.manager.createPreview(this.layer, this.callback);
        }
    }

    /**
     * Subclass that captures List<DiaryEntry> as a generic type, so that Gson can build the typed
     * list in restoreBackup.
     */
    public class EntryListTypeToken extends TypeToken<List<DiaryEntry>> {
        public EntryListTypeToken(DiaryManager manager) {
        }
    }

    /**
     * Posted to the main looper by saveEntryInternal so that the callback runs on the main thread,
     * possibly after the minimum delay.
     */
    public class SaveResultTask implements Runnable {
        public final ResultCallback callback;
        public final DiaryEntry entry;
        public final String message;

        public SaveResultTask(DiaryManager manager, ResultCallback callback, DiaryEntry entry, String string) {
            this.callback = callback;
            this.entry = entry;
            this.message = string;
        }

        @Override
        public void run() {
            this.callback.onResult(this.entry, this.message);
        }
    }

    /**
     * Posted to the main looper by createPreview so that the callback runs on the main thread.
     */
    public class PreviewResultTask implements Runnable {
        public final ResultCallback callback;
        public final DiaryEntry entry;
        public final String message;

        public PreviewResultTask(DiaryManager manager, ResultCallback callback, DiaryEntry entry, String string) {
            this.callback = callback;
            this.entry = entry;
            this.message = string;
        }

        @Override
        public void run() {
            this.callback.onResult(this.entry, this.message);
        }
    }

    /**
     * Main-thread step after a database write: updates the cache and, for non-autosaves, asks
     * SyncMDHelper to start auto sync if needed.
     */
    public class UpdateEntryCacheTask implements Runnable {
        public final DiaryEntry entry;
        public final boolean notifySync;

        public UpdateEntryCacheTask(DiaryEntry entry, boolean notifySync) {
            this.entry = entry;
            this.notifySync = notifySync;
        }

        @Override
        public void run() {
            DiaryManager.this.updateEntryInCache(entry);
            if (this.notifySync) {
                SyncMDHelper.getInstance().startAutoSyncIfNeeded(MvpMDApp.getInstance());
            }
        }
    }

    /**
     * On success the cache is replaced by the merged list; the callback gets code 300 on success
     * and 100 otherwise.
     */
    public class RestoreResultTask implements Runnable {
        public final SyncResultCallback callback;
        public final List entries;
        public final boolean loaded;

        public RestoreResultTask(boolean loaded, List entries, SyncResultCallback callback) {
            this.loaded = loaded;
            this.entries = entries;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (this.loaded) {
                try {
                    DiaryManager.this.entries.clear();
                    DiaryManager.this.entries.addAll(this.entries);
                } catch (Exception ignored) {
                }
            }
            SyncResultCallback callback = this.callback;
            if (callback != null) {
                callback.onRestoreResult(new RestoreResponse(this.loaded ? 300 : 100, ""));
            }
        }
    }

    /**
     * Higher count first: a tag counted 5 sorts before one counted 2.
     */
    public class TagCountComparator implements Comparator<SearchTag> {
        public TagCountComparator(DiaryManager manager) {
        }

        @Override
        public int compare(SearchTag t1, SearchTag t2) {
            return t2.getCount() - t1.getCount();
        }
    }

    /**
     * Called on the main thread once the callback constructor's load has filled the cache; it is
     * not called if that load fails.
     */
    public interface LoadCallback {
        void onReady();
    }
}
