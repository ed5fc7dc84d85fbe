package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

/**
 * Background companion that DaemonMDService starts (API 24 and below): brings the downloadable
 * resources (sticker and mood packs) up to date through ResourceMDManager, then stops itself.
 */
public class StickerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // updateResource runs its network check on a worker thread and returns at once.
        ResourceMDManager.getInstance().updateResource();
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
