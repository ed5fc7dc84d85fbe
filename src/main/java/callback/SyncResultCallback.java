package callback;

import diary.journal.daily.mood.diarywithlock.drivesync.BackupResponse;
import diary.journal.daily.mood.diarywithlock.drivesync.RestoreResponse;

/**
 * Receives the progress and results of a Drive backup or restore run by SyncMDHelper (and of the
 * legacy DiaryManager.restoreBackup).
 */
public interface SyncResultCallback {
    /** messageRes is a string resource for the result text, or 0 for the default one. */
    void onBackupResult(BackupResponse response, int messageRes);

    void onBackupProgress(int progress);

    /** True while the screen that started the run is still there to show the result. */
    boolean isAttached();

    void onRestoreResult(RestoreResponse response);

    void onRestoreProgress(int progress);
}
