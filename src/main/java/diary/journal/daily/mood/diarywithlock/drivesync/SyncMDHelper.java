/*
 * Backs up diary entries to Google Drive and restores them from it, using a remote JSON config
 * that lists each diary folder with its version and the Drive id of its zip. A backup
 * (performBackup, run by BackupTask) zips new or changed entries, uploads them on pooled threads
 * while a polling loop drives a progress bar, then writes achievement data and the config and
 * deletes superseded zips. A restore (performRestore, run by RestoreTask) reads the config,
 * downloads and unzips archives that are newer than the local copy, and merges them into
 * DiaryManager's entries. Each operation takes an int flag: 0 selects the main path with its own
 * progress and busy fields, and any other value selects the sub path on separate executors. Worker
 * threads and ticker runnables share float progress fields, which reach listeners as posts to the
 * main-thread Handler when their whole-number part rises.
 */
package diary.journal.daily.mood.diarywithlock.drivesync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.api.client.util.DateTime;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.backup.BackupMainSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.achievement.AchievementManager;
import app.achievement.AchievementSet;
import callback.SyncResultCallback;
import auth.GoogleAuthHelper;
import drive.GoogleSignOutHelper;
import drive.SyncTask;
import app.event.EventMessage;
import network.NetworkUtils;
import app.util.AppPrefs;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.UiUtils;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;
import app.util.ZipUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

public class SyncMDHelper {
    /**
     * Before upload, the config and achievement JSON are written under these names in
     * DiaryManager.backupDir(). DIARY_FILE_NAME is the per-entry JSON written into each diary
     * folder and read back from each extracted zip.
     */
    public static String CONFIG_FILE_NAME = "sync_config.json";
    public static String ACHIEVE_FILE_NAME = "sync_achievements.json";
    public static String DIARY_FILE_NAME = "diary.json";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile SyncMDHelper instance;
    /**
     * Per-mode download failure markers that DiaryZipTask reads and writes; downloadDiaryFiles
     * resets both at the start of each run.
     */
    public boolean mainDownloadFailed;
    public boolean subDownloadFailed;
    /**
     * Used for most reads and writes; its only custom rule rebuilds List<DiaryBody> fields
     * polymorphically from each element's "type" string.
     */
    public Gson gsonBody = new GsonBuilder().registerTypeAdapter(new EntryFragment().getType(), new JsonDeserializer<List<DiaryBody>>() {
        @Override
        public List<DiaryBody> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            List<DiaryBody> list = new ArrayList<>();
            // Each array element must be a JSON object carrying a "type" string; an element
            // without one makes the lookup below throw.
            JsonArray jsonArray = json.getAsJsonArray();
            if (jsonArray != null) {
                for (JsonElement element : jsonArray) {
                    JsonObject object = element.getAsJsonObject();
                    String type = object.get("type").getAsString();
                    Class<?> entryClass = null;
                    if ("image".equals(type)) {
                        entryClass = DiaryBodyImage.class;
                    } else if ("text".equals(type)) {
                        entryClass = DiaryBodyText.class;
                    } else if ("audio".equals(type)) {
                        entryClass = DiaryBodyAudio.class;
                    }
                    // Elements whose type is not image, text or audio are dropped silently, so the
                    // list can come back shorter than the JSON array.
                    if (entryClass != null) {
                        DiaryBody body = context.deserialize(element, entryClass);
                        list.add(body);
                    }
                }
            }
            return list;
        }
    }).create();
    /**
     * Same body deserializer as gsonBody, plus a DiaryEntry serializer that writes an explicit
     * field list; zipDiaryFiles uses it only when gsonBody.toJson throws.
     */
    public Gson gsonFull = new GsonBuilder().registerTypeAdapter(new EntryFragment().getType(), new JsonDeserializer<List<DiaryBody>>() {
        @Override
        public List<DiaryBody> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            List<DiaryBody> list = new ArrayList<>();
            JsonArray jsonArray = json.getAsJsonArray();
            if (jsonArray != null) {
                for (JsonElement element : jsonArray) {
                    JsonObject object = element.getAsJsonObject();
                    String type = object.get("type").getAsString();
                    Class<?> entryClass = null;
                    if ("image".equals(type)) {
                        entryClass = DiaryBodyImage.class;
                    } else if ("text".equals(type)) {
                        entryClass = DiaryBodyText.class;
                    } else if ("audio".equals(type)) {
                        entryClass = DiaryBodyAudio.class;
                    }
                    if (entryClass != null) {
                        DiaryBody body = context.deserialize(element, entryClass);
                        list.add(body);
                    }
                }
            }
            return list;
        }
    }).registerTypeAdapter(DiaryEntry.class, new JsonSerializer<DiaryEntry>() {
        @Override
        public JsonElement serialize(DiaryEntry diaryEntry, Type typeOfSrc, JsonSerializationContext context) {
            // Only the fields named here reach the JSON, so any other field on DiaryEntry is left
            // out of entries written by this Gson.
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("autoSave", context.serialize(diaryEntry.autoSave));
            jsonObject.add("backgroundEntry", context.serialize(diaryEntry.backgroundEntry));
            jsonObject.add("backgroundId", context.serialize(diaryEntry.backgroundId));
            jsonObject.add("bookName", context.serialize(diaryEntry.bookName));
            jsonObject.add("createTime", context.serialize(diaryEntry.createTime));
            jsonObject.add("deleted", context.serialize(diaryEntry.deleted));
            jsonObject.add("diaryBodyList", context.serialize(diaryEntry.diaryBodyList));
            jsonObject.add("diaryTime", context.serialize(diaryEntry.diaryTime));
            jsonObject.add("diaryTitle", context.serialize(diaryEntry.diaryTitle));
            jsonObject.add("draft", context.serialize(diaryEntry.draft));
            jsonObject.add("folder", context.serialize(diaryEntry.folder));
            jsonObject.add("fontHEntry", context.serialize(diaryEntry.fontHEntry));
            jsonObject.add("id", context.serialize(diaryEntry.id));
            jsonObject.add("size", context.serialize(diaryEntry.size));
            jsonObject.add("stickerList", context.serialize(diaryEntry.stickerList));
            jsonObject.add("tagList", context.serialize(diaryEntry.tagList));
            jsonObject.add("updateTime", context.serialize(diaryEntry.updateTime));
            jsonObject.add("version", context.serialize(diaryEntry.version));
            return jsonObject;
        }
    }).create();
    /**
     * Bound to the main looper, so every progress reporter and result runnable posted through it
     * runs on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static flags read by isSyncing; setSyncActive always writes both together.
     */
    public static boolean mainSyncActive;
    /**
     * Keep MainProgressTicker looping; startProgressTicker sets them, and performBackup clears
     * them once the config has been read.
     */
    public boolean subPhaseActive = false;
    public boolean mainPhaseActive = false;
    public static boolean subSyncActive;
    /**
     * Backup phase progress per mode, roughly 0 to 100. Only postPhaseProgress with store=true
     * raises them, and performBackup polls them to decide when it is finished.
     */
    public float mainProgress = 0;
    public float subProgress = 0;
    /**
     * tickProgress state: the finished count seen on the last poll and the number of polls since
     * that count last changed.
     */
    public float mainTickCount = 0;
    public int mainFinishedCount = 0;
    public float subTicks = 0;
    public int subFinishedCount = 0;
    /**
     * Restore stage progress per mode. postStageProgress stores into these, and performRestore
     * polls them until they reach 99.
     */
    public float mainStageProgress;
    public float subStageProgress;
    /**
     * updateDownloadProgress state: the finished-download count from the previous poll, reset by
     * downloadDiaryFiles.
     */
    public float mainStageTicks;
    public int mainStageFinished;
    public float subProgressBase;
    public int subFinishedCount2;
    /**
     * Adds jitter to the starting progress jump of backups and restores.
     */
    public Random random = new Random();
    /**
     * Guard so that only one backup per mode runs at a time; startSync sets them and
     * BackupTask.run clears them.
     */
    public boolean mainSyncBusy;
    public boolean subSyncBusy;

    /**
     * Synchronized set of callers waiting for the running backup; DefaultListener fans results and
     * progress out to it.
     */
    public Set<SyncResultCallback> listenerSet;
    public SyncResultCallback defaultListener;
    /**
     * Restore listener wrapper, kept across restores so a new screen can reattach and receive the
     * last progress.
     */
    ProgressCallback progressListener;

    /**
     * Clears both active flags and posts event 1006 on the default EventBus.
     */
    private static void resetSync() {
        getInstance().setSyncActive(false);
        EventBus.getDefault().post(new EventMessage(1006));
    }

    public static void setSyncActive(boolean active) {
        mainSyncActive = active;
        subSyncActive = active;
    }

    /**
     * The constructor builds the listener set first, because the DefaultListener created next
     * iterates it.
     */
    public SyncMDHelper() {
        listenerSet = Collections.synchronizedSet(new HashSet<SyncResultCallback>());
        defaultListener = new DefaultListener();
        progressListener = new ProgressCallback(null);
    }

    /**
     * Thin static wrappers over GoogleSignOutHelper's singleton, so the backup and restore code
     * does not touch it directly.
     */
    public static com.google.api.services.drive.model.File updateRemoteFile(String fileId, File contentFile, String mimeType) throws IOException {
        return GoogleSignOutHelper.getInstance().updateFile(fileId, contentFile, mimeType);
    }
    public static void clearRemoteCache() {
        GoogleSignOutHelper.getInstance().clearCache();
    }
    public static com.google.api.services.drive.model.File uploadRemoteFile(File contentFile, String mimeType) throws IOException {
        return GoogleSignOutHelper.getInstance().createFile(contentFile, mimeType);
    }
    /**
     * Exceptions are printed and swallowed, so a failure deleting one stale zip does not stop the
     * loop over the remaining ids.
     */
    public static void deleteRemoteFile(String id) {
        try {
            GoogleSignOutHelper.getInstance().deleteFile(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadSubFile(String id, File file) throws Exception {
    }

    public static void downloadFile(String fileId, File file) throws IOException {
        GoogleSignOutHelper.getInstance().downloadFile(fileId, file);
    }
    /**
     * UploadTask calls this on the local zip before each main-mode upload; false marks the task
     * with state 5.
     */
    public static boolean verifyRemoteFile(File file) {
        return GoogleSignOutHelper.getInstance().checkFile(file);
    }
    /**
     * Returns null both when no config file exists and when the lookup throws.
     */
    public static com.google.api.services.drive.model.File getConfigFile() {
        com.google.api.services.drive.model.File file = null;
        try {
            file = GoogleSignOutHelper.findFile(CONFIG_FILE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Result contract: the config's Drive id if found, null if none exists, and "-1" if the lookup
     * threw. Callers treat "-1" as a hard failure and null as a first backup or an empty restore.
     */
    public static String queryConfigId(StringBuilder stringBuilder) {
        try {
            com.google.api.services.drive.model.File configFile = GoogleSignOutHelper.findFile(CONFIG_FILE_NAME);
            if (configFile != null) {
                return configFile.getId();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Without a builder the caller only gets "-1" and no detail.
            if (stringBuilder == null) return "-1";
            stringBuilder.append("queryConfig: ");
            String msg = e.getMessage();
            // When the exception has no message, up to the top two stack frames are recorded so
            // the report still points somewhere.
            if (UiUtils.isBlank(msg)) {
                StackTraceElement[] stes = e.getStackTrace();
                if (stes.length > 0) {
                    stringBuilder.append(stes[0]).append("\n");
                }
                if (stes.length <= 1) {
                    return "-1";
                }
                stringBuilder.append(stes[1]);
            } else {
                stringBuilder.append(msg);
            }
            stringBuilder.append("\n");
            return "-1";
        }
    }


    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * from both constructing one.
     */
    public static SyncMDHelper getInstance() {
        if (instance == null) {
            synchronized (SyncMDHelper.class) {
                if (instance == null) {
                    instance = new SyncMDHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only 0 counts as main; every other value uses the sub fields and executors.
     */
    public static boolean isMainMode(int flag) {
        return flag == 0;
    }

    /**
     * Called once per second by uploadDiaryFiles; returns true once no task is in state 1 or 2.
     * Each newly finished task group moves stored progress by totalStep/size, and polls in between
     * nudge the display without storing.
     */
    public final boolean tickProgress(final List<SyncTask> tasks, final SyncResultCallback listener, int flag) {
        final boolean isMainMode = isMainMode(flag);
        boolean result = true;
        int finishedCount = 0;
        for (SyncTask task : tasks) {
            // 1 = waiting, 2 = uploading
            if (task.getUploadState() == 1 || task.getUploadState() == 2) {
                result = false;
            } else {
                finishedCount++;
            }
        }
        // With no tasks, progress is left alone and result stays true.
        if (tasks.size() > 0) {
            int maxProgress = 45;
            // Example: 3 tasks give totalStep = min(45, 15) = 15, a share of 5 per task; 20 tasks
            // are capped at 45, a share of 2.25.
            float totalStep = Math.min(maxProgress, tasks.size() * 5);
            int finishedCount2 = isMainMode ? mainFinishedCount : subFinishedCount;
            // When the count changed, progress moves from the stored base by one share, however
            // many tasks finished since the last poll, and the tick counter restarts.
            if (finishedCount2 != finishedCount) {
                if (isMainMode) {
                    mainFinishedCount = finishedCount;
                } else {
                    subFinishedCount = finishedCount;
                }
                float baseProgress = isMainMode ? mainProgress : subProgress;
                reportPhaseProgress(listener, baseProgress + totalStep / tasks.size(), flag);
                if (isMainMode) {
                    mainTickCount = 0;
                } else {
                    subTicks = 0;
                }
            } else {
                float tickCount = isMainMode ? mainTickCount : subTicks;
                // Between finishes, the display creeps to base + ticks (with a share of 5: base+1
                // through base+4). store=false keeps the base intact, so the next real finish
                // still adds a full share.
                if (tickCount > 0 && tickCount < totalStep / tasks.size()) {
                    float baseProgress = isMainMode ? mainProgress : subProgress;
                    float curProgress = isMainMode ? mainTickCount : subTicks;
                    postPhaseProgress(listener, baseProgress + curProgress, false, flag);
                }
                if (isMainMode) {
                    mainTickCount++;
                } else {
                    subTicks++;
                }
            }
        }
        return result;
    }

    /**
     * Each mode starts on its own, needing that mode's sign-in, network, both backup prefs and no
     * backup already running. Results go to a SyncOnSuccessListener.
     */
    public void startAutoSyncIfNeeded(Context context) {
        if (GoogleAuthHelper.isSignedIn(0, context)
            && NetworkUtils.isNetworkAvailable(context)
            && AppPrefs.isAutoBackupEnabled() && AppPrefs.isAlwaysEnabled()
            && !mainSyncBusy) {
            startSync(context, true, new SyncOnSuccessListener(), 0);
        }
        if (GoogleAuthHelper.isSignedIn(1, context)
            && NetworkUtils.isNetworkAvailable(context)
            && AppPrefs.isAutoBackupEnabled() && AppPrefs.isAlwaysEnabled()
            && !subSyncBusy) {
            startSync(context, true, new SyncOnSuccessListener(), 1);
        }
    }

    /**
     * Returns null when the config has no achievement file id or when reading or parsing throws.
     */
    public final AchievementSet readAchievementSet(SyncConfig syncConfig) {
        AchievementSet achievementSet = null;
        try {
            String fileId = syncConfig.getAchieveFileId();
            if (UiUtils.isBlank(fileId)) {
                return achievementSet;
            }
            InputStream inputStream = GoogleSignOutHelper.getInstance().openFile(fileId);
            String json = FileUtils.readStream(inputStream);
            achievementSet = gsonBody.fromJson(json, AchievementSet.class);
            try {
                syncConfig.setAchieveFileId(fileId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return achievementSet;
    }

    /**
     * Runs a restore for the given mode on a background executor; the outcome arrives through
     * progressListener, which wraps callback.
     */
    public void startRestoreSync(final Context context, SyncResultCallback callback, int flag) {
        // setCallback also replays the wrapper's last progress to the new callback.
        if (progressListener == null) {
            progressListener = new ProgressCallback(callback);
        } else {
            progressListener.setCallback(callback);
        }
        // Without network the callback gets a result with code 100 at once, and nothing is
        // started.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onRestoreResult(new RestoreResponse(100, ""));
            }
            return;
        }
        long startTime = System.currentTimeMillis();
        // Marked active before dispatch, so isSyncing is true by the time the task runs.
        setSyncActive(true);
        if (isMainMode(flag)) {
            ThreadPools.singleExecutor3.execute(new RestoreTask(DiaryManager.getInstance().getAllEntries(), progressListener, startTime, flag));
        } else {
            ThreadPools.getDropboxSyncExecutor().execute(new RestoreTask(DiaryManager.getInstance().getAllEntries(), progressListener, startTime, flag));
        }
    }

    public void setProgressCallback(SyncResultCallback callback) {
        progressListener.setCallback(callback);
    }

    /**
     * Stores the value, so later reports must exceed it to be shown.
     */
    public final void reportPhaseProgress(SyncResultCallback listener, float progress, int flag) {
        postPhaseProgress(listener, progress, true, flag);
    }

    /**
     * Posts a backup progress update only when the whole-number part rises above the stored value
     * for this mode; with store=false the stored value stays put, so the bar can move ahead of it
     * temporarily.
     */
    public final void postPhaseProgress(SyncResultCallback listener, float progress, boolean store, int flag) {
        int newWhole = (int) progress;
        final boolean isMainMode = isMainMode(flag);
        int oldWhole = (int) (isMainMode ? mainProgress : subProgress);
        // Example: stored 30.4 and new 30.9 give no post; new 31.2 posts 31, and with store=true
        // 31.2 becomes the new stored value.
        if (newWhole > oldWhole) {
            if (store) {
                if (isMainMode) {
                    mainProgress = progress;
                } else {
                    subProgress = progress;
                }
            }
            ProgressReporter reporter = new ProgressReporter(listener, progress);
            mainHandler.post(reporter);
        }
    }

    /**
     * Jumps stage progress to 100 and then hands the response to progressListener, which resets
     * its own last progress.
     */
    public void completeProgress(int flag, RestoreResponse response) {
        reportStageProgress(progressListener, 100, flag);
        progressListener.onRestoreResult(response);
    }

    public final void reportStageProgress(SyncResultCallback listener, float progress, int flag) {
        postStageProgress(listener, progress, true, flag);
    }

    /**
     * Restore counterpart of postPhaseProgress, but with store=true the value is stored even when
     * nothing was posted, so a lower value can replace a higher one.
     */
    public final void postStageProgress(SyncResultCallback listener, float progress, boolean store, int flag) {
        int newWhole = (int) progress;
        final boolean isMainMode = isMainMode(flag);
        int oldWhole = (int) (isMainMode ? mainStageProgress : subStageProgress);
        if (newWhole > oldWhole) {
            StageProgressReporter reporter = new StageProgressReporter(listener, progress);
            mainHandler.post(reporter);
        }
        if (store) {
            if (isMainMode) {
                mainStageProgress = progress;
            } else {
                subStageProgress = progress;
            }
        }
    }

    /**
     * Extracts each downloaded zip into restoreDir and parses its diary JSON into the task's
     * entry; returns false if any task threw, and the loop still runs through every task.
     */
    public final boolean unzipDiaryFiles(List<SyncTask> tasks, StringBuilder stringBuilder) {
        boolean result = true;
        boolean erred = false;
        for (SyncTask task : tasks) {
            try {
                File zipFile = task.getDownloadedFile();
                SyncDiaryInfo remoteInfo = task.getInfo();
                String diaryId = remoteInfo.getDiaryId();
                // Tasks that were not downloaded, or whose info has no diary id, keep their
                // existing entry.
                if (zipFile != null && !UiUtils.isBlank(diaryId)) {
                    File saveDir = DiaryManager.restoreDir();
                    // Example: a download named abc_7.zip is extracted into
                    // restoreDir/abc_7.zip_temp, the folder performRestore later moves into place.
                    File extractDir = new File(saveDir, zipFile.getName() + "_temp");
                    if (!extractDir.exists()) {
                        extractDir.mkdirs();
                    }
                    ZipUtils.unzip(zipFile, extractDir);
                    File diaryJsonFile = new File(extractDir, DIARY_FILE_NAME);
                    String content = FileUtils.readFile(diaryJsonFile, false);
                    DiaryEntry newEntry = gsonBody.fromJson(content, DiaryEntry.class);
                    task.setEntry(newEntry);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
                // Only the first error of a call is written to the builder.
                if (!erred && stringBuilder != null) {
                    stringBuilder.append("unzip: ").append(e.getMessage()).append("\n");
                    erred = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                result = false;
                if (!erred && stringBuilder != null) {
                    stringBuilder.append("unzip: ").append(e.getMessage()).append("\n");
                    erred = true;
                }
            }
        }
        return result;
    }

    /**
     * Queues one UploadTask per task, then blocks the calling thread, polling once a second until
     * none is in state 1 or 2. Returns true only if every task ended in state 3.
     */
    public final boolean uploadDiaryFiles(List<SyncTask> tasks, StringBuilder stringBuilder, SyncResultCallback listener, int flag) {
        boolean uploadOk = true;
        boolean main = isMainMode(flag);
        if (main) {
            // Main mode clears GoogleSignOutHelper's cache before a new batch of uploads.
            clearRemoteCache();
        }
        for (SyncTask task : tasks) {
            // State 1 is set before the task is queued, so the first poll already counts it as
            // pending even if its thread has not started.
            task.setUploadState(1);
            task.setDriveFile(null);
            if (main) {
                ThreadPools.getFixedExecutor().execute(new UploadTask(task, stringBuilder, flag));
            } else {
                ThreadPools.getDropboxTaskExecutor().execute(new UploadTask(task, stringBuilder, flag));
            }
        }
        // Counters are reset here, after queuing and before the first poll.
        if (main) {
            mainTickCount = 0;
            mainFinishedCount = 0;
        } else {
            subTicks = 0;
            subFinishedCount = 0;
        }
        while (!tickProgress(tasks, listener, flag)) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // eat
            }
        }
        uploadOk = allSucceeded(tasks);
        return uploadOk;
    }

    /**
     * Writes the achievement set to a temp JSON file and updates the known Drive file, or creates
     * one; returns null if the set is null, older than the config's version, or anything throws.
     */
    public final com.google.api.services.drive.model.File uploadAchievements(SyncConfig syncConfig, AchievementSet set) {
        if (set == null) {
            return null;
        }
        com.google.api.services.drive.model.File file = null;
        try {
            // Example: config version 12 and set total 10 skip the upload, so a smaller local set
            // never overwrites a larger remote one.
            if (syncConfig.getAchieveDataVersion() > set.getTotal()) {
                return null;
            }
            String achievementFileId = syncConfig.getAchieveFileId();
            String achievementJson = gsonBody.toJson(set, AchievementSet.class);
            File achievementDir = DiaryManager.backupDir();
            File achievementTempFile = new File(achievementDir, ACHIEVE_FILE_NAME);
            FileUtils.writeStringToFile(achievementJson, achievementTempFile);
            if (!UiUtils.isBlank(achievementFileId)) {
                file = updateRemoteFile(achievementFileId, achievementTempFile, "application/json");
            } else {
                file = uploadRemoteFile(achievementTempFile, "application/json");
                // The new id is stored in the config, so the next backup updates this file instead
                // of creating another.
                syncConfig.setAchieveFileId(file.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Serializes the config to a temp file and updates the existing Drive file, or creates one
     * when the config has no id yet. On failure it records "uconfig:" with the message and returns
     * null.
     */
    public com.google.api.services.drive.model.File uploadConfig(SyncConfig syncConfig, StringBuilder stringBuilder) {
        com.google.api.services.drive.model.File configFile = null;
        Throwable tr = null;
        try {
            String oldConfigFileId = syncConfig.getConfigFileId();
            String configJson = gsonBody.toJson(syncConfig, SyncConfig.class);
            File configDir = DiaryManager.backupDir();
            File configTempFile = new File(configDir, CONFIG_FILE_NAME);
            // store this config's contents in file
            FileUtils.writeStringToFile(configJson, configTempFile);
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                // eat
            }
            if (!UiUtils.isBlank(oldConfigFileId)) {
                configFile = updateRemoteFile(oldConfigFileId, configTempFile, "application/json");
            } else {
                configFile = uploadRemoteFile(configTempFile, "application/json");
            }
        } catch (Exception e) {
            tr = e;
        } catch (Throwable t) {
            tr = t;
        }
        if (tr == null) {
            return configFile;
        }
        tr.printStackTrace();
        if (stringBuilder != null) {
            stringBuilder
                    .append("uconfig: ")
                    .append(tr.getMessage())
                    .append("\n");
        }
        return null;
    }

    /**
     * Uploads the task's zip as a new application/zip Drive file; returns null on error, so
     * UploadTask then records a null drive file.
     */
    public final com.google.api.services.drive.model.File downloadZip(SyncTask task) {
        com.google.api.services.drive.model.File retval = null;
        try {
            File uploadFile = task.getZipFile();
            retval = uploadRemoteFile(uploadFile, "application/zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }
    /**
     * Writes each changed entry's JSON into its diary folder and zips the folder into backupDir;
     * only tasks that get a zip are uploaded later. Stops at the first failure and returns false.
     */
    public final boolean zipDiaryFiles(List<SyncTask> tasks, StringBuilder stringBuilder) {
        String rootPath = DiaryManager.getInstance().getBookName();
        File backUpFolder = DiaryManager.backupDir();
        boolean zippingOk = true;
        for (SyncTask task : tasks) {
            DiaryEntry entry = task.getEntry();
            // Deleted entries are never zipped, so they get no zip file and are filtered out of
            // the upload list.
            if (entry.isDeleted()) {
                continue;
            }
            // Known entries whose version is not above the remote version are unchanged and are
            // skipped; new tasks are always zipped.
            if (!task.isNew() && entry.getVersion() <= task.getInfo().getVersion()) {
                continue;
            }
            try {
                // Preparation errors are ignored, so zipping goes ahead with whatever files the
                // folder already has.
                DiaryManager.prepareEntryFiles(entry);
            } catch (Exception e) {
                // eat
            }
            String backupPrefix = "backup";
            // Example: folder "abc" at version 7 becomes backupDir/backup_abc_7.zip.
            File outputZip = new File(backUpFolder, backupPrefix + "_" + entry.getFolder() + "_" + entry.getVersion() + ".zip");
            File entryFolder = DiaryManager.bookDir(rootPath, entry.getFolder());
            File jsonFile = new File(entryFolder, DIARY_FILE_NAME);
            String zipName = outputZip.toString();
            // The id is cleared on the live entry before writing, so the JSON in the zip carries
            // no id.
            entry.setId(null);
            try {
                // If gsonBody throws, the entry is written again through gsonFull's explicit field
                // list; a false result from either write stops the loop.
                if (!FileUtils.writeStringToFile(gsonBody.toJson(entry), jsonFile)) {
                    zippingOk = false;
                    break;
                }
            } catch (Throwable t) {
                try {
                    if (!FileUtils.writeStringToFile(gsonFull.toJson(entry), jsonFile)) {
                        zippingOk = false;
                        break;
                    }
                } catch (Throwable tt) {
                    tt.printStackTrace();
                    zippingOk = false;
                    break;
                }
            }
            try {
                zippingOk = ZipUtils.zip(entryFolder, outputZip);
            } catch (Exception e) {
                e.printStackTrace();
                zippingOk = false;
                if (stringBuilder != null) {
                    stringBuilder.append("zipList: ").append(e.getMessage()).append("\n");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                zippingOk = false;
            }
            if (!zippingOk) {
                break;
            }
            // Set only after a successful zip; performBackup uses a non-null zip file to decide
            // what to upload and record.
            task.setZipFile(outputZip);
        }
        return zippingOk;
    }

    /**
     * Null listeners are ignored; the set does not hold duplicates.
     */
    public void addListener(SyncResultCallback listener) {
        if (listener != null) {
            listenerSet.add(listener);
        }
    }

    /**
     * Starts a backup for mode 0 or 1 on that mode's executor; the result is broadcast through
     * defaultListener to every registered listener.
     */
    public void startSync(final Context context, boolean force, SyncResultCallback listener, int flag) {
        // The listener is registered before the busy check, so a caller arriving while a backup
        // already runs still receives that backup's result.
        addListener(listener);
        // Flags other than 0 and 1, and modes already busy, return here without starting anything.
        if (!mainSyncBusy && isMainMode(flag)) {
            mainSyncBusy = true;
        } else if (!subSyncBusy && flag == 1) {
            subSyncBusy = true;
        } else {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ViewUtils.showToastSafe(context, R.string.mn);
            // The failure goes through defaultListener, which notifies and then clears every
            // registered listener, and the busy flag is released so a later call can start.
            if (defaultListener != null) defaultListener.onBackupResult(new BackupResponse(false, ""), 0);
            if (isMainMode(flag)) {
                mainSyncBusy = false;
            } else {
                subSyncBusy = false;
            }
            return;
        }
        long startTime = System.currentTimeMillis();
        // The achievement copy and the entry list are taken on the calling thread, so the backup
        // works from the state at the time of the call.
        AchievementSet achievementSet = AchievementManager.getInstance().getAchievementCopy();
        if (isMainMode(flag)) {
            ThreadPools.singleExecutor3.execute(new BackupTask(achievementSet, DiaryManager.getInstance().getAllEntries(), startTime, force, flag));
        } else {
            ThreadPools.getDropboxSyncExecutor().execute(new BackupTask(achievementSet, DiaryManager.getInstance().getAllEntries(), startTime, force, flag));
        }
    }

    public void clearTempDir() {
        try {
            FileUtils.deleteFile(DiaryManager.backupDir());
        } catch (Exception e) {
        }
    }

    public void clearRestoreTemp() {
        try {
            FileUtils.deleteFile(DiaryManager.restoreDir());
        } catch (Exception e) {
        }
    }

    /**
     * Initializes the Drive helper on the main-mode executor and reports success or an IOException
     * through onBackupResult with flag 0.
     */
    public void initDriveSession(final SyncResultCallback callback) {
        ThreadPools.singleExecutor3.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleSignOutHelper.getInstance().init(callback);
                    if (callback != null) callback.onBackupResult(new BackupResponse(true, ""), 0);
                } catch (IOException e) {
                    if (callback != null) callback.onBackupResult(new BackupResponse(false, ""), 0);
                }
            }
        });
    }

    /**
     * Runs a full backup on the calling worker thread and returns the response; it blocks while
     * uploads and the closing ticker run. Errors go into the builder, which becomes the response
     * message.
     */
    public final BackupResponse performBackup(AchievementSet achievementSet, List<DiaryEntry> entryList, SyncResultCallback listener, int flag) {
        StringBuilder stringBuilder = new StringBuilder();
        BackupResponse response = null;
        // progress init
        int baseProgress = random.nextInt(4) + 22;
        startProgressTicker(baseProgress, listener, flag);
        boolean isMainMode = isMainMode(flag);
        String configFileId = null;
        SyncConfig syncConfig = null;
        if (isMainMode) {
            mainProgress = 0;
            // "-1" means the lookup failed, so the backup stops instead of creating a second
            // config.
            configFileId = queryConfigId(stringBuilder);
            if ("-1".equals(configFileId)) {
                response = new BackupResponse(false, stringBuilder.toString());
                return response;
            }
            syncConfig = readConfig(configFileId, stringBuilder, flag);
            // Stops the opening ticker now that the config read is done.
            mainPhaseActive = false;
        } else {
            subProgress = 0;
            // readConfig returns null for a null id, so sub mode always starts from a new, empty
            // config.
            syncConfig = readConfig(null, stringBuilder, flag);
            subPhaseActive = false;
        }
        reportPhaseProgress(listener, (isMainMode ? mainProgress : subProgress) + baseProgress, flag);

        com.google.api.services.drive.model.File configFile = null;
        List<SyncTask> tasks = new ArrayList<>();
        // A config id that exists but could not be read fails the backup, so an empty config never
        // replaces the remote one; with no id a fresh config is made.
        if (syncConfig == null) {
            stringBuilder.append("syncConfig: null").append("\n");
            if (!UiUtils.isBlank(configFileId)) {
                response = new BackupResponse(false, stringBuilder.toString());
                return response;
            }
            syncConfig = new SyncConfig(configFileId);
        }
        List<SyncDiaryInfo> diaryInfos = syncConfig.getDiaryBackupInfoList();
        if (diaryInfos == null) {
            diaryInfos = new ArrayList<>();
        }
        // Drive ids of zips that become obsolete in this run, deleted at the end.
        List<String> bread = new ArrayList<>();
        for (DiaryEntry e : entryList) {
            SyncDiaryInfo info = null;
            // Entries match infos by folder name, and entries without a folder never match.
            for (SyncDiaryInfo i : diaryInfos) {
                if (e.getFolder() == null || !e.getFolder().equals(i.getDiaryId())) {
                    continue;
                }
                info = i;
                break;
            }
            if (info != null) {
                // A deleted entry newer than its remote record drops the record and queues its zip
                // for deletion, so it disappears from the backup.
                if (e.isDeleted() && e.getVersion() > info.getVersion()) {
                    diaryInfos.remove(info);
                    if (!UiUtils.isBlank(info.getZipDriveId())) {
                        bread.add(info.getZipDriveId());
                    }
                    continue;
                }
            }
            // Entries with no record get a fresh info at the entry's version and no Drive id, and
            // are zipped unconditionally.
            boolean mustZip = info == null;
            if (mustZip) {
                info = new SyncDiaryInfo(e.getFolder(), e.getVersion(), null);
            }
            tasks.add(new SyncTask(info, e, mustZip));
        }

        // zip the new or changed diaries
        boolean isOk = zipDiaryFiles(tasks, stringBuilder);
        reportPhaseProgress(listener, (isMainMode ? mainProgress : subProgress) + 1, flag);
        // bail out when we had errors
        if (!isOk) {
            clearTempDir();
            response = new BackupResponse(false, stringBuilder.toString());
            return response;
        }
        // upload zip files

        // filter what really changed
        List<SyncTask> needSyncList = new ArrayList<>();
        // Only tasks that received a zip are uploaded.
        for (SyncTask task : tasks) {
            if (task.getZipFile() != null) {
                needSyncList.add(task);
            }
        }

        int needSyncSize = needSyncList.size();
        // With nothing to upload the step counts as successful and still moves the bar by 5.
        boolean synced = needSyncSize > 0 ? uploadDiaryFiles(needSyncList, stringBuilder, listener, flag) : true;
        if (needSyncSize <= 0) {
            reportPhaseProgress(listener, (isMainMode ? mainProgress : subProgress) + 5, flag);
        }

        // recollect backup's drive id and diary's version, set back in config.
        boolean downFailTerminated = false;
        // Writes each uploaded zip's Drive id and the entry's version back into its info, which is
        // how the next backup knows the entry is unchanged.
        for (SyncTask st :tasks) {
            if (st.getZipFile() == null) {
                continue;
            }
            com.google.api.services.drive.model.File uploadFile = st.getDriveFile();
            if (uploadFile != null) {
                SyncDiaryInfo info = st.getInfo();
                String oldZipDriveId = info.getZipDriveId();
                // An upload that produced a new Drive id leaves the old zip orphaned, so that id
                // is queued for deletion.
                if (!UiUtils.isBlank(oldZipDriveId) && !oldZipDriveId.equals(uploadFile.getId())) {
                    bread.add(oldZipDriveId);
                }
                info.setZipDriveId(uploadFile.getId());
                info.setVersion(st.getEntry().getVersion());
                // Infos created for new entries are added to the config list only now, once their
                // upload has succeeded.
                if (diaryInfos.indexOf(info) == -1) {
                    diaryInfos.add(info);
                }
            } else {
                // 5 = local zip failed the check before upload
                if (st.getUploadState() == 5) {
                    // This becomes zipCheckFailed on the response.
                    downFailTerminated = true;
                }
                synced = false;
            }
        }
        syncConfig.setDiaryBackupInfoList(diaryInfos);
        reportPhaseProgress(listener, (isMainMode ? mainProgress : subProgress) + 5, flag);

        // upload achievement-data set json
        if (isMainMode) {
            uploadAchievements(syncConfig, achievementSet);
        }

        // upload config
        reportPhaseProgress(listener, (isMainMode ? mainProgress : subProgress) + 3, flag);
        if (isMainMode) {
            configFile = uploadConfig(syncConfig, stringBuilder);
            if (configFile != null) {
                configFileId = configFile.getId();
            }
        }

        final com.google.api.services.drive.model.File finalFile = configFile;
        if (finalFile != null) {
            configFileId = finalFile.getId();
        }

        // clear temp dir
        clearTempDir();

        // clear useless zip files
        if (finalFile != null) {
            for (String id : bread) {
                deleteRemoteFile(id);
            }
        }

        // ticking to complete
        if ((isMainMode ? mainProgress : subProgress) < 89) {
            if (isMainMode) {
                ThreadPools.getFixedExecutor().execute(new SubProgressTicker(listener, flag));
            } else {
                ThreadPools.getDropboxTaskExecutor().execute(new SubProgressTicker(listener, flag));
            }
        } else {
            reportPhaseProgress(listener, 100, flag);
        }

        // wait ticker
        while ((isMainMode ? mainProgress : subProgress) < 99) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // eat
            }
        }
        // store the remote modified time of the uploaded config
        mainHandler.post(new PostRefresh(finalFile));
        // Success needs both a written config and every zip upload to have gone through.
        boolean success = finalFile != null && synced;
        response = new BackupResponse(success, stringBuilder.toString());
        response.setZipCheckFailed(downFailTerminated);

        return response;
    }

    /**
     * Downloads, in parallel, every task whose local entry is missing or older than the remote
     * version, blocking until each leaves states 1 and 2. Returns only the tasks it attempted.
     */
    public final List<SyncTask> downloadDiaryFiles(List<SyncTask> tasks, StringBuilder errorRecord, SyncResultCallback listener, int flag) {
        boolean main = isMainMode(flag);
        if (main) {
            mainDownloadFailed = false;
        } else {
            subDownloadFailed = false;
        }

        List<SyncTask> diaryTasks = new ArrayList<>();
        for (SyncTask task : tasks) {
            DiaryEntry entry = task.getEntry();
            // Example: local version 4 against remote 5 is downloaded; equal versions are not.
            if (entry == null || entry.getVersion() < task.getInfo().getVersion()) {
                diaryTasks.add(task);
            }
        }
        File saveDir = DiaryManager.restoreDir();
        for (SyncTask task : diaryTasks) {
            // State 1 is set before queuing, so updateDownloadProgress counts the task as pending
            // from the first poll.
            task.setDownloadState(1);
            task.setDriveFile(null);
            if (main) {
                ThreadPools.getFixedExecutor().execute(new DiaryZipTask(task, saveDir, errorRecord, flag));
            } else {
                ThreadPools.getDropboxTaskExecutor().execute(new DiaryZipTask(task, saveDir, errorRecord, flag));
            }
        }
        if (main) {
            mainStageTicks = 0;
            mainStageFinished = 0;
        } else {
            subProgressBase = 0;
            subFinishedCount2 = 0;
        }

        // ratio is chosen so that all downloads together fill the rest of the bar. Example: stage
        // progress 10 gives base 13; with 4 tasks, ratio = 400 / 87 ≈ 4.6, so each finished
        // download adds about 21.75, 87 in all.
        float base = 3 + (main ? mainStageProgress : subStageProgress);
        float ratio = 100 * diaryTasks.size() / (100 - base);
        while (!updateDownloadProgress(ratio, diaryTasks, listener, flag)) {
            // Keeps both active flags set for as long as downloads are running.
            if (!isSyncing()) {
                setSyncActive(true);
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // eat
            }
        }
        return diaryTasks;
    }

    /**
     * True while either mode's active flag is set.
     */
    public static boolean isSyncing() {
        return mainSyncActive || subSyncActive;
    }

    /**
     * Runs a full restore on the calling worker thread. The returned response is null when the
     * merge was handed to the main thread because no listener was attached, and finishRestore
     * reports the result in that case.
     */
    public final RestoreResponse performRestore(List<DiaryEntry> localList, SyncResultCallback listener, int flag) throws Throwable {
        StringBuilder stringBuilder = new StringBuilder();
        RestoreResponse restoreResponse = null;
        // Example: nextInt(4) gives a first stage jump of 2 to 5 points.
        int base = random.nextInt(4) + 2;
        String configFileId = null;
        boolean main = isMainMode(flag);
        if (main) {
            mainStageProgress = 0;
            configFileId = queryConfigId(stringBuilder);
            // A failed lookup returns code 100 with the error text; no remote config clears the
            // local sync config and returns code 300 with nothing restored.
            if ("-1".equals(configFileId)) {
                return new RestoreResponse(100, stringBuilder.toString());
            } else if (configFileId == null) {
                DiaryManager.getInstance().setSyncConfig(null);
                return new RestoreResponse(300, "");
            }
        } else {
            subStageProgress = 0;
            // Sub mode passes a null id, so readConfig returns null and the restore proceeds with
            // an empty info list.
            subSyncActive = false;
        }
        reportStageProgress(listener, (main ? mainStageProgress : subStageProgress) + base, flag);
        SyncConfig config = readConfig(configFileId, stringBuilder, flag);
        if (config == null) {
            config = new SyncConfig(configFileId);
            stringBuilder.append("syncConfig: null").append("\n");
        }
        List<SyncDiaryInfo> diaryInfoList = config.getDiaryBackupInfoList();
        if (diaryInfoList == null) {
            diaryInfoList = new ArrayList<>();
        }
        List<SyncTask> missionList = new ArrayList<>();
        List<DiaryEntry> overLappedDiaries = new ArrayList<>();
        // Each remote info becomes exactly one task, paired with the local entry of the same
        // folder when one exists.
        for (SyncDiaryInfo info : diaryInfoList) {
            DiaryEntry local = null;
            for (DiaryEntry e : localList) {
                if (e.getFolder() == null || !e.getFolder().equals(info.getDiaryId())) {
                    continue;
                }
                local = e;
                // A locally deleted entry is set one version below the remote copy, which makes
                // downloadDiaryFiles fetch it again.
                if (local.isDeleted()) {
                    local.setVersion(info.getVersion() - 1);
                }
                overLappedDiaries.add(local);
                break;
            }
            if (info != null) {
                info.getDiaryId();
                info.getVersion();
            }
            if (local != null) {
                local.getFolder();
                local.getVersion();
            }
            missionList.add(new SyncTask(info, local, false));
        }
        // Local entries the config does not list are kept unchanged and added back to the final
        // list.
        List<DiaryEntry> outOfControl = new ArrayList<>();
        for (DiaryEntry de : localList) {
            if (!overLappedDiaries.contains(de)) {
                outOfControl.add(de);
            }
        }
        reportStageProgress(listener, (main ? mainStageProgress : subStageProgress) + base, flag);
        // Despite the variable's name, this is the count from countSucceeded, the tasks not in
        // download state 3.
        int failDowns = countSucceeded(downloadDiaryFiles(missionList, stringBuilder, listener, flag));
        // The first unzip pass records nothing; only a failing retry writes its error into the
        // report, and a second failure ends the restore with code 200.
        boolean unzipOk = unzipDiaryFiles(missionList, null);
        if (!isSyncing()) {
            setSyncActive(true);
        }
        if (!unzipOk) {
            unzipOk = unzipDiaryFiles(missionList, stringBuilder);
        }
        // bail out when encountering unzip error
        if (!unzipOk) {
            restoreResponse = new RestoreResponse(200, failDowns, diaryInfoList.size(), stringBuilder.toString());
            return restoreResponse;
        }

        // Each extracted folder replaces the local diary folder of the same name, so downloaded
        // files overwrite the existing ones.
        File diaryRootDir = DiaryManager.diaryRootDir(DiaryManager.getInstance().getBookName());
        File tempRootDir = DiaryManager.restoreDir();
        List<DiaryEntry> remoteList = new ArrayList<>();
        for (SyncTask st : missionList) {
            String oldDiaryFolder = st.getInfo().getDiaryId();
            DiaryEntry diaryEntry = st.getEntry();
            if (st.getDownloadedFile() != null && !UiUtils.isBlank(oldDiaryFolder)) {
                st.toString();
                File tempDiaryDir = st.getDownloadedFile();
                File tempDiaryTemp = new File(tempRootDir, tempDiaryDir.getName() + "_temp");
                File backupTo = new File(diaryRootDir, oldDiaryFolder);
                if (backupTo.exists()) {
                    FileUtils.deleteFile(backupTo);
                }
                tempDiaryTemp.renameTo(backupTo);
            }
            if (diaryEntry != null) {
                remoteList.add(diaryEntry);
            }
        }
        reportStageProgress(listener, (main ? mainStageProgress : subStageProgress) + 3, flag);
        Iterator<DiaryEntry> it = remoteList.iterator();
        while (it.hasNext()) {
            DiaryEntry entry = it.next();
            // Restored entries without a title are dropped from the new list.
            if (entry.getDiaryTitle() == null) {
                it.remove();
            }
        }
        // With an attached listener, local-only entries go first, the list replaces DiaryManager's
        // entries on this thread, and resetSync runs after loading.
        if (listener.isAttached()) {
            remoteList.addAll(0, outOfControl);
            DiaryManager.getInstance().replaceAllEntries(remoteList);
            DiaryManager.getInstance().loadEntriesThenRun(remoteList, () -> resetSync());
            restoreResponse = new RestoreResponse(300, failDowns, diaryInfoList.size(), stringBuilder.toString());
        } else {
            // Without an attached listener, the merge is posted to the main thread; this task
            // returns null and finishRestore delivers the result later.
            final RestoreResponse pendingResponse = new RestoreResponse(300, failDowns, diaryInfoList.size(), stringBuilder.toString());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EventMessage(1005));
                    // The merge runs on an io thread and the load on the main thread, and event
                    // 1005 is posted first.
                    Observable.<List<DiaryEntry>>create(emitter -> {
                        // merge the restored diaries into the current local list, replacing same folders
                        List<DiaryEntry> localEntries = DiaryManager.getInstance().getAllEntries();
                        if (localEntries != null) {
                            for (DiaryEntry entry : remoteList) {
                                Iterator<DiaryEntry> localIterator = localEntries.iterator();
                                while (localIterator.hasNext()) {
                                    DiaryEntry localEntry = localIterator.next();
                                    if (localEntry.getFolder() != null && localEntry.getFolder().equals(entry.getFolder())) {
                                        localIterator.remove();
                                        break;
                                    }
                                }
                            }
                            // Current local entries without a matching folder are placed ahead of
                            // the restored ones.
                            remoteList.addAll(0, localEntries);
                        }
                        DiaryManager.getInstance().replaceAllEntries(remoteList);
                        emitter.onNext(remoteList);
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(list -> DiaryManager.getInstance().loadEntriesThenRun(list, () -> {
                                EventBus.getDefault().post(new EventMessage(1006));
                                finishRestore(flag, pendingResponse);
                            }), error -> {
                                // On error the message is appended to the response and the restore
                                // is still finished, so the active flags are cleared.
                                EventBus.getDefault().post(new EventMessage(1006));
                                pendingResponse.message = pendingResponse.message + " " + error.getMessage();
                                finishRestore(flag, pendingResponse);
                            });
                }
            });
            restoreResponse = null;
        }
        // restoreDir is cleared after extraction, and the remaining steps do not read it.
        clearRestoreTemp();
        try {
            // Remote achievements are merged with the local entry count; failures here are ignored
            // and do not affect the response.
            AchievementSet set = readAchievementSet(config);
            AchievementManager.getInstance().mergeAchievementData(set, localList.size());
        } catch (Exception e) {
        }
        // Only the returning path runs the closing ticker and waits for 99, so RestoreTask posts
        // its result after the bar is nearly full.
        if (restoreResponse != null) {
            if ((main ? mainStageProgress : subStageProgress) < 90) {
                if (main) {
                    ThreadPools.getFixedExecutor().execute(new StageProgressTicker(listener, flag));
                } else {
                    ThreadPools.getDropboxTaskExecutor().execute(new StageProgressTicker(listener, flag));
                }
            } else {
                reportStageProgress(listener, 100, flag);
            }
            while ((main ? mainStageProgress : subStageProgress) < 99) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // eat
                }
            }
        } else {
            // The handed-off path only reaches 99; completeProgress in finishRestore later sets
            // 100.
            reportStageProgress(listener, 99, flag);
        }
        return restoreResponse;
    }

    /**
     * Delivers a restore result that was handed to the main thread: through progressListener when
     * a screen is attached, otherwise as a toast with the wrapper's progress reset. Clears the
     * active flags in both cases.
     */
    private static void finishRestore(int flag, RestoreResponse response) {
        if (SyncMDHelper.getInstance().progressListener.isAttached()) {
            SyncMDHelper.getInstance().completeProgress(flag, response);
        } else {
            SyncMDHelper.getInstance().progressListener.lastProgress = 0;
            BackupMainSettingMDMDActivity.BackupSyncCallback.showRestoreResultToast(MvpMDApp.getInstance(), response);
        }
        SyncMDHelper.getInstance().setSyncActive(false);
    }

    /**
     * Starts the opening ticker on the mode's task executor; it runs until the mode's phase flag
     * is cleared or its target is reached.
     */
    public final void startProgressTicker(int baseProgress, SyncResultCallback listener, int flag) {
        if (isMainMode(flag)) {
            mainPhaseActive = true;
            ThreadPools.getFixedExecutor().execute(new MainProgressTicker(baseProgress, listener, flag));
        } else {
            subPhaseActive = true;
            ThreadPools.getDropboxTaskExecutor().execute(new MainProgressTicker(baseProgress, listener, flag));
        }
    }

    /**
     * Counts tasks whose download state is anything other than 3.
     */
    public final int countSucceeded(List<SyncTask> downloadedTasks) {
        int success = 0;
        for (SyncTask t : downloadedTasks) {
            if (t.getDownloadState() != 3) {
                success++;
            }
        }
        return success;
    }

    public ProgressCallback getProgressCallback() {
        return progressListener;
    }

    /**
     * Returns null for a blank id or any read or parse error; on success the config remembers the
     * id it was read from, which makes uploadConfig update that same file.
     */
    public SyncConfig readConfig(String configFileId, StringBuilder stringBuilder, int flag) {
        if (UiUtils.isBlank(configFileId)) {
            return null;
        }
        SyncConfig syncConfig = null;
        try (InputStream stream = GoogleSignOutHelper.getInstance().openFile(configFileId)) {
            String jsonStr = FileUtils.readStream(stream);
            syncConfig = gsonBody.fromJson(jsonStr, SyncConfig.class);
            try {
                syncConfig.setConfigFileId(configFileId);
            } catch (Exception e) {
                e.printStackTrace();
                if (stringBuilder != null) {
                    stringBuilder.append("readDbConfigJson: ").append(e.getMessage()).append("\n");
                }
                syncConfig = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            }
            // A null builder is replaced by a local one, so that error text does not reach the
            // caller.
            stringBuilder.append("e = ").append(e.getMessage());
            syncConfig = null;
        }
        return syncConfig;
    }

    /**
     * Each task must end in state 3, the state UploadTask sets when it finishes without an
     * exception.
     */
    public final boolean allSucceeded(List<SyncTask> tasks) {
        boolean allOK = true;
        for (SyncTask t : tasks) {
            if (t.getUploadState() != 3) {
                allOK = false;
            }
        }
        return allOK;
    }

    /**
     * Restore counterpart of tickProgress: returns true once no download is in state 1 or 2, and
     * adds gap/ratio*100 stage progress for each newly finished download.
     */
    public final boolean updateDownloadProgress(float ratio, List<SyncTask> tasks, SyncResultCallback listener, int flag) {
        int maxProgress = 45;
        boolean allDone = true;
        boolean main = isMainMode(flag);
        int waitingCount = 0;
        for (SyncTask t : tasks) {
            // 1 = waiting, 2 = downloading
            if (t.getDownloadState() == 1 || t.getDownloadState() == 2) {
                allDone = false;
            } else {
                waitingCount++;
            }
        }
        int total = tasks.size();
        if (tasks.size() > 0) {
            float totalStep = Math.min(maxProgress, total * 5);
            int lastCount = main ? mainStageFinished : subFinishedCount2;
            if (lastCount != waitingCount) {
                float gap = waitingCount - (main ? mainStageFinished : subFinishedCount2);
                // Example: with ratio 4.6 and two downloads finishing between polls, gap is 2 and
                // the stage advances by about 43.5.
                float toAdd = gap / ratio * 100;
                if (main) {
                    mainStageFinished = waitingCount;
                } else {
                    subFinishedCount2 = waitingCount;
                }

                reportStageProgress(listener, (main ? mainStageProgress : subStageProgress) + toAdd, flag);

            }
        }
        return allDone;
    }

    /**
     * A TypeToken subclass that keeps the List<DiaryBody> generic type at runtime, which Gson
     * needs in order to match the custom deserializer to diaryBodyList fields.
     */
    public class EntryFragment extends TypeToken<List<DiaryBody>> {
        public EntryFragment() {
        }
    }

    /**
     * Wraps the current restore screen's callback so it can be swapped without losing progress.
     * Restore progress is never allowed to go backwards, and results are always forwarded.
     */
    public class ProgressCallback implements SyncResultCallback {
        SyncResultCallback callback;
        int lastProgress;

        public ProgressCallback(SyncResultCallback callback) {
            this.callback = callback;
            // A newly attached callback immediately gets the last known restore progress.
            if (this.callback != null) {
                this.callback.onRestoreProgress(lastProgress);
            }
        }

        @Override
        public void onBackupResult(BackupResponse response, int flag) {
            if (callback != null) {
                callback.onBackupResult(response, flag);
            }
        }

        @Override
        public void onBackupProgress(int progress) {
            // Progress is forwarded only while the wrapped callback reports itself attached.
            if (callback != null && isAttached()) {
                callback.onBackupProgress(progress);
            }
        }

        @Override
        public boolean isAttached() {
            return callback != null
                    ? callback.isAttached()
                    : false;
        }

        @Override
        public void onRestoreResult(RestoreResponse restoreResponse) {
            if (callback != null) {
                callback.onRestoreResult(restoreResponse);
            }
            // Reset after each result, so the next restore can start again from 0.
            lastProgress = 0;
        }

        @Override
        public void onRestoreProgress(int progress) {
            // Lower values are dropped, so the bar never moves backwards; a value of 100 resets
            // the floor for the next restore.
            if (progress < lastProgress) {
                return;
            }
            lastProgress = progress;
            if (callback != null && isAttached()) {
                callback.onRestoreProgress(progress);
            }
            if (progress == 100) {
                lastProgress = 0;
            }
        }

        public int getLastProgress() {
            return lastProgress;
        }

        /**
         * Reattaching replays lastProgress so a recreated screen resumes where the bar was.
         */
        public void setCallback(SyncResultCallback callback) {
            this.callback = callback;
            if (this.callback != null) {
                this.callback.onRestoreProgress(lastProgress);
            }
        }
    }

    /**
     * Opening animation of a backup: raises phase progress from its current value toward current +
     * baseProgress in ten steps while the mode's phase flag stays set.
     */
    public class MainProgressTicker implements Runnable {
        public final int baseProgress;
        public final SyncResultCallback listener;
        int flag;

        public MainProgressTicker(int baseProgress, SyncResultCallback listener, int flag) {
            this.baseProgress = baseProgress;
            this.listener = listener;
            this.flag = flag;
        }

        @Override
        public void run() {
            int interval = 1000 / 4;
            boolean main = isMainMode(flag);
            float current = main ? mainProgress: subProgress;
            // Example: baseProgress 24 from 0 gives a step of 2.4 every 250 ms, reaching 24 in
            // about 2.5 s unless performBackup clears the flag first.
            float target = baseProgress + current;
            float step = target / 10;
            for (; (main ? mainPhaseActive : subPhaseActive) && current < target; ) {
                try {
                    Thread.sleep(interval);
                } catch (Exception e) {
                    // eat
                }
                current += step;
                // Overshooting reports the target exactly and ends the loop.
                if (current > target) {
                    reportPhaseProgress(listener, target, flag);
                    break;
                } else {
                    reportPhaseProgress(listener, current, flag);
                }
            }
        }
    }

    /**
     * Closing animation of a backup: walks phase progress to 99 in about ten 120 ms steps, and
     * reports 100 if a step overshoots.
     */
    public class SubProgressTicker implements Runnable {
        public final SyncResultCallback listener;
        int flag;

        public SubProgressTicker(SyncResultCallback listener, int flag) {
            this.listener = listener;
            this.flag = flag;
        }

        @Override
        public void run() {
            int interval = 120;
            boolean main = isMainMode(flag);
            float current = main ? mainProgress : subProgress;
            float target = 99;
            // Example: from 60 the step is 3.9, so about ten steps take the bar to 99, which
            // releases performBackup's wait loop.
            float step = (target - (main ? mainProgress : subProgress)) / 10;
            for (; current < target; ) {
                try {
                    Thread.sleep(interval);
                } catch (Exception e) {
                    // eat
                }
                current += step;
                if (current > target) {
                    reportPhaseProgress(listener, 100, flag);
                    break;
                } else {
                    reportPhaseProgress(listener, current, flag);
                }
            }
        }
    }

    /**
     * Main-thread runnable that saves the uploaded config's Drive modified time as the last backup
     * time; it does nothing for a null file.
     */
    public class PostRefresh implements Runnable {
        public final com.google.api.services.drive.model.File file;

        public PostRefresh(com.google.api.services.drive.model.File file) {
            super();
            this.file = file;
        }

        @Override
        public void run() {
            if (file != null) {
                applyRemoteModified(file);
            }
        }
    }

    /**
     * Delivers one restore progress value on the main thread, truncated to int.
     */
    public class StageProgressReporter implements Runnable {
        public final SyncResultCallback listener;
        public final float progress;

        public StageProgressReporter(SyncResultCallback listener, float progress) {
            this.listener = listener;
            this.progress = progress;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onRestoreProgress((int) progress);
            }
        }
    }

    /**
     * Delivers one backup progress value on the main thread, truncated to int.
     */
    public class ProgressReporter implements Runnable {
        public final SyncResultCallback listener;
        public final float progress;

        public ProgressReporter(SyncResultCallback listener, float progress) {
            this.listener = listener;
            this.progress = progress;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onBackupProgress((int) progress);
            }
        }
    }

    /**
     * Closing animation of a restore: the same ten-step walk to 99 as SubProgressTicker, applied
     * to the stage fields.
     */
    public class StageProgressTicker implements Runnable {
        public final SyncResultCallback listener;
        int flag;

        public StageProgressTicker(SyncResultCallback listener, int flag) {
            this.listener = listener;
            this.flag = flag;
        }

        @Override
        public void run() {
            int interval = 120;
            boolean main = isMainMode(flag);
            float current = main ? mainStageProgress : subStageProgress;
            float target = 99;
            float step = (target - (main ? mainStageProgress : subStageProgress)) / 10;
            for (; current < target; ) {
                try {
                    Thread.sleep(interval);
                } catch (Exception e) {
                    // eat
                }
                current += step;
                if (current > target) {
                    reportStageProgress(listener, 100, flag);
                    break;
                } else {
                    reportStageProgress(listener, current, flag);
                }
            }
        }
    }

    /**
     * Downloads one diary zip into saveDir and records the file on the task; the download state it
     * sets ends that task's wait in updateDownloadProgress.
     */
    public class DiaryZipTask implements Runnable {
        public final SyncTask task;
        public final File saveDir;
        public final StringBuilder stringBuilder;
        int flag;

        public DiaryZipTask(SyncTask task, File saveDir, StringBuilder stringBuilder, int flag) {
            super();
            this.task = task;
            this.saveDir = saveDir;
            this.stringBuilder = stringBuilder;
            this.flag = flag;
        }

        @Override
        public void run() {
            String priorFileId;
            File zipFile;
            boolean isMainMode;
            try {
                // State 2 marks the download as running; updateDownloadProgress counts both 1 and
                // 2 as unfinished.
                this.task.setDownloadState(2);
                SyncDiaryInfo info = this.task.getInfo();
                String diaryId = info.getDiaryId();
                priorFileId = info.getZipDriveId();
                // Example: diary id "abc" at version 7 is saved as abc_7.zip, the name
                // unzipDiaryFiles later turns into abc_7.zip_temp.
                String fileName = diaryId + "_" + info.getVersion() + ".zip";
                zipFile = new File(saveDir, fileName);
                isMainMode = isMainMode(flag);
            } catch (Exception e1) {
                this.task.setDownloadState(3);
                return;
            }
            try {
                if (isMainMode) {
                    downloadFile(priorFileId, zipFile);
                } else {
                    downloadSubFile(priorFileId, zipFile);
                }
                this.task.setDownloadedFile(zipFile);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    e.getMessage();
                    try {
                        // The partial file is removed after a failed download.
                        zipFile.delete();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        e2.getMessage();
                    }
                    // Once a failure has been marked for this mode, later failing tasks end in
                    // state 4 without writing to the report.
                    if ((isMainMode && mainDownloadFailed) || (!isMainMode && subDownloadFailed)) {
                        this.task.setDownloadState(4);
                        return;
                    }
                    // With no builder the first failure only sets the mode's marker; with one,
                    // each failure's message is appended.
                    if (stringBuilder == null) {
                        if (isMainMode) {
                            mainDownloadFailed = true;
                        } else {
                            subDownloadFailed = true;
                        }
                    } else {
                        stringBuilder.append("zipList: ")
                                .append(e.getMessage())
                                .append("\n");
                    }
                } catch (Exception e3) {
                    this.task.setDownloadState(4);
                }
            }
            // The downloaded file is set only on success, so unzip and the folder move skip a task
            // that reaches state 3 after a failure.
            this.task.setDownloadState(3);
        }
    }

    /**
     * Listener for automatic backups: calls markSecondFlag on the AchievementManager after a
     * successful backup and ignores all other callbacks. It always reports itself attached.
     */
    public class SyncOnSuccessListener implements SyncResultCallback {

        public SyncOnSuccessListener() {
            super();
        }

        @Override
        public void onBackupResult(BackupResponse response, int flag) {
            if (response.success) {
                AchievementManager.getInstance().markSecondFlag();
            }
        }

        @Override
        public void onBackupProgress(int progress) {

        }

        @Override
        public boolean isAttached() {
            return true;
        }

        @Override
        public void onRestoreResult(RestoreResponse response) {

        }

        @Override
        public void onRestoreProgress(int progress) {

        }
    }

    /**
     * Runs performBackup on a worker thread, then posts the result to the main thread and releases
     * the mode's busy flag. Progress goes through defaultListener, which fans out to every
     * registered listener.
     */
    public class BackupTask implements Runnable {

        public final List<DiaryEntry> diaryList;
        public final AchievementSet achievementSet;
        public final long startTime;
        public final boolean activated;
        int flag;

        public BackupTask(AchievementSet achievementSet, List<DiaryEntry> diaryList, long startTime, boolean activated, int flag) {
            super();
            this.achievementSet = achievementSet;
            this.diaryList = diaryList;
            this.startTime = startTime;
            this.activated = activated;
            this.flag = flag;
        }

        @Override
        public void run() {
            BackupResponse response = new BackupResponse(false, "");
            try {
                response = performBackup(achievementSet, diaryList, defaultListener, flag);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception keeps the default failed response and appends its message.
                response.message += " " + e.getMessage();
            }
            mainPhaseActive = false;
            // A successful backup always finishes the bar at 100.
            if (response.success) {
                reportPhaseProgress(defaultListener, 100, flag);
            }
            mainHandler.post(new PostBackupResult(response));
            // The busy flag is cleared after the result is posted, so a new startSync for this
            // mode can begin.
            if (isMainMode(flag)) {
                mainSyncBusy = false;
            } else {
                subSyncBusy = false;
            }
        }

        /**
         * Main-thread delivery of a backup result to defaultListener, always with flag 0.
         */
        public class PostBackupResult implements Runnable {
            public final BackupResponse response;

            public PostBackupResult(BackupResponse response) {
                super();
                this.response = response;
            }

            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= 5000L && elapsed >= 10000L && elapsed >= 15000L && elapsed >= 20000L
                        && elapsed >= 25000L && elapsed >= 30000L && elapsed >= 40000L) {
                    int compare = elapsed < 50000L ? -1 : elapsed == 50000L ? 0 : 1;
                }
                boolean success = response.success;
                if (defaultListener != null) defaultListener.onBackupResult(response, 0);
            }
        }
    }

    /**
     * Runs one upload and records its outcome in the task's upload state: 5 when the local zip
     * fails verifyRemoteFile, 3 after the work completes, 4 on an exception. Only main mode
     * uploads; other flags go straight to state 3 with no drive file.
     */
    public class UploadTask implements Runnable {
        public final SyncTask task;
        public final StringBuilder stringBuilder;
        int flag;

        public UploadTask(SyncTask task, StringBuilder stringBuilder, int flag) {
            super();
            this.task = task;
            this.stringBuilder = stringBuilder;
            this.flag = flag;
        }

        @Override
        public void run() {
            try {
                // State 2 marks the upload as running; tickProgress counts 1 and 2 as unfinished.
                this.task.setUploadState(2);
                if (isMainMode(flag)) {
                    boolean verified = verifyRemoteFile(this.task.getZipFile());
                    if (!verified) {
                        this.task.setDriveFile(null);
                        this.task.setUploadState(5);
                        return;
                    }
                    com.google.api.services.drive.model.File file = downloadZip(this.task);
                    this.task.setDriveFile(file);
                }
                this.task.setUploadState(3);
            } catch (Exception e) {
                e.printStackTrace();
                this.task.setDriveFile(null);
                this.task.setUploadState(4);
                // Upload threads share the builder, so the check and append are done under its
                // lock and only the first error message is kept.
                synchronized (this.stringBuilder) {
                    String str = this.stringBuilder.toString();
                    if (UiUtils.isBlank(str)) {
                        stringBuilder.append("udiary: ").append(e.getMessage()).append("\n");
                    }
                }
            }
        }
    }

    /**
     * Fans backup callbacks out to every registered listener; after a result the set is cleared,
     * so each listener receives one result per registration.
     */
    public class DefaultListener implements SyncResultCallback {

        public DefaultListener() {
            super();
        }

        @Override
        public void onBackupResult(BackupResponse restoreResponse, int progress) {
            for (SyncResultCallback l : listenerSet) {
                l.onBackupResult(restoreResponse, progress);
            }
            listenerSet.clear();
        }

        @Override
        public void onBackupProgress(int progress) {
            for (SyncResultCallback l : listenerSet) {
                l.onBackupProgress(progress);
            }
        }

        @Override
        public boolean isAttached() {
            return true;
        }

        @Override
        public void onRestoreResult(RestoreResponse response) {
        }

        @Override
        public void onRestoreProgress(int progress) {
        }
    }

    /**
     * Runs performRestore on a worker thread and posts its response to the main thread, unless
     * that response is null because the merge was handed to the main thread.
     */
    public class RestoreTask implements Runnable {

        public final List<DiaryEntry> diaryList;
        public final long startTime;
        public final SyncResultCallback listener;
        int flag;

        public RestoreTask(List<DiaryEntry> diaryList, SyncResultCallback listener, long startTime, int flag) {
            super();
            this.diaryList = diaryList;
            this.listener = listener;
            this.startTime = startTime;
            this.flag = flag;
        }

        @Override
        public void run() {
            // Fallback response with code 200; an exception leaves this in place with its message
            // appended.
            RestoreResponse response = new RestoreResponse(200, "");
            try {
                response = performRestore(diaryList, listener, flag);
            } catch (Exception e) {
                e.printStackTrace();
                response.message = response.message + " " + e.getMessage();
            } catch (Throwable e) {
                e.printStackTrace();
                response.message = response.message + " " + e.getMessage();
            }

            if (response != null) {
                // Clears both active flags before the result is posted.
                getInstance().setSyncActive(false);
                SyncMDHelper.getInstance().mainHandler.post(new PostRestoreResult(response));
            }
        }

        /**
         * Main-thread delivery of a restore result: a failed response is marked failed first. A
         * listener that is missing or not attached falls back to a toast.
         */
        public class PostRestoreResult implements Runnable {
            public final RestoreResponse response;

            public PostRestoreResult(RestoreResponse response) {
                super();
                this.response = response;
            }

            @Override
            public void run() {
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= 5000L && elapsed >= 10000L && elapsed >= 15000L && elapsed >= 20000L
                        && elapsed >= 25000L && elapsed >= 30000L && elapsed >= 40000L) {
                    int compare = elapsed < 50000L ? -1 : elapsed == 50000L ? 0 : 1;
                }
                if (response != null && response.isSuccess()) {
                } else {
                    if (response != null) {
                        response.markFailed();
                    }
                }
                if (!(listener != null && listener.isAttached())) {
                    BackupMainSettingMDMDActivity.BackupSyncCallback.showRestoreResultToast(MvpMDApp.getInstance(), response);
                } else {
                    listener.onRestoreResult(response);
                }
            }
        }
    }

    /**
     * Converts the Drive file's modified time to RFC 3339 text and then to milliseconds, and
     * stores it as the last backup time only when the result is positive. Any parse error leaves
     * the prefs unchanged.
     */
    public final void applyRemoteModified(com.google.api.services.drive.model.File bind) {
        if (bind != null) {
            try {
                DateTime mt = bind.getModifiedTime();
                String str = mt.toStringRfc3339();
                Long time = DateUtils.parseUtcToMillis(str);
                if (time != null && time > 0) {
                    AppPrefs.setLastBackupTime(time);
                    AppPrefs.setLastBackupChecked(true);
                }
            } catch (Exception e) {
            }
        }
    }

}
