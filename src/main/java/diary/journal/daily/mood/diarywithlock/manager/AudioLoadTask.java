/*
 * Starts the background file load for one audio body of an entry. DiaryManager.loadMediaFiles
 * submits one such task for each audio body to ThreadPools.cachedExecutor.
 */
package diary.journal.daily.mood.diarywithlock.manager;

import android.util.Log;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

class AudioLoadTask implements Runnable {
    final DiaryEntry entry;
    final DiaryBody body;
    final DiaryManager manager;

    AudioLoadTask(DiaryManager diaryManager, DiaryBody diaryBody, DiaryEntry diaryEntry) {
        this.manager = diaryManager;
        this.body = diaryBody;
        this.entry = diaryEntry;
    }

    private static void logFilesLoaded(DiaryEntry entry) {
        Log.d("DiaryMDManager", "Files loaded for DiaryBodyImage in entry ID: " + entry.getId());
    }

    /**
     * The body must be a DiaryBodyAudio or the cast throws. The completion callback only writes a
     * debug log.
     */
    @Override
    public void run() {
        ((DiaryBodyAudio) this.body).loadFilesAsync(this.entry, () -> logFilesLoaded(this.entry), true);
    }
}
