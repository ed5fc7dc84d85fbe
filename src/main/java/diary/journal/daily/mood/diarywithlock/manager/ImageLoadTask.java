/*
 * Starts the background file load for one image body of an entry. DiaryManager.loadMediaFiles
 * submits one such task for each image body to ThreadPools.cachedExecutor.
 */
package diary.journal.daily.mood.diarywithlock.manager;

import android.util.Log;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

class ImageLoadTask
        implements Runnable {
    final DiaryEntry entry;
    final DiaryBody body;
    final DiaryManager manager;

    ImageLoadTask(DiaryManager diaryManager, DiaryBody diaryBody, DiaryEntry diaryEntry) {
        this.manager = diaryManager;
        this.body = diaryBody;
        this.entry = diaryEntry;
    }

    private static void logFilesLoaded(DiaryEntry entry) {
        Log.d("DiaryMDManager", "Files loaded for DiaryBodyImage in entry ID: " + entry.getId());
    }

    /**
     * The body must be a DiaryBodyImage or the cast throws. The completion callback only writes a
     * debug log.
     */
    @Override
    public void run() {
        ((DiaryBodyImage) this.body).loadFilesAsync(this.entry, () -> ImageLoadTask.logFilesLoaded(this.entry), true);
    }
}
