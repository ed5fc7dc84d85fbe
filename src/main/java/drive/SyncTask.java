package drive;

import java.io.File;

import diary.journal.daily.mood.diarywithlock.drivesync.SyncDiaryInfo;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

/**
 * One diary in a Drive backup or restore run (SyncMDHelper): its sync_config.json info, the local
 * entry, the zip made for upload or the folder it was downloaded/unpacked to, and the Drive file.
 * Upload and download states: 1 queued, 2 running, 3 done, 4 failed, 5 check failed.
 */
public class SyncTask {
    public static final int STATE_QUEUED = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CHECK_FAILED = 5;

    private final SyncDiaryInfo info;
    private DiaryEntry entry;
    private final boolean isNew;
    private volatile int uploadState;
    private volatile int downloadState;
    private File zipFile;
    private File downloadedFile;
    private com.google.api.services.drive.model.File driveFile;

    public SyncTask(SyncDiaryInfo info, DiaryEntry entry, boolean isNew) {
        this.info = info;
        this.entry = entry;
        this.isNew = isNew;
    }

    public SyncDiaryInfo getInfo() {
        return info;
    }

    /** True when the diary is not yet in sync_config.json. */
    public boolean isNew() {
        return isNew;
    }

    public DiaryEntry getEntry() {
        return entry;
    }

    public void setEntry(DiaryEntry entry) {
        this.entry = entry;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public File getZipFile() {
        return zipFile;
    }

    public void setZipFile(File zipFile) {
        this.zipFile = zipFile;
    }

    public File getDownloadedFile() {
        return downloadedFile;
    }

    public void setDownloadedFile(File downloadedFile) {
        this.downloadedFile = downloadedFile;
    }

    public com.google.api.services.drive.model.File getDriveFile() {
        return driveFile;
    }

    public void setDriveFile(com.google.api.services.drive.model.File driveFile) {
        this.driveFile = driveFile;
    }
}
