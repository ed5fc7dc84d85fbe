package diary.journal.daily.mood.diarywithlock.activity.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import entity.Album;
import media.loader.MediaCursorLoader;

/**
 * Loads one page of an album's media through MediaCursorLoader (Matisse's AlbumMediaCollection).
 * A page at offset 0 replaces the list (onAlbumMediaLoaded); later pages are appended
 * (onAlbumMediaUpdated). Each instance has its own loader id, so the video and image pages of the
 * picker can load side by side in the activity's LoaderManager.
 */
public class AlbumLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final AtomicInteger NEXT_LOADER_ID = new AtomicInteger(1000);
    private static final String ARGS_ALBUM = "args_album";
    private static final String ARGS_ENABLE_CAPTURE = "args_enable_capture";

    private final int loaderId = NEXT_LOADER_ID.getAndIncrement();
    private WeakReference<Context> context;
    private LoaderManager loaderManager;
    private AlbumCallbacks callbacks;
    private boolean appending;
    /** Album, mode and offset of the last page asked for; a repeated request for the same next page is dropped. */
    private String lastPageKey;

    public void initLoader(FragmentActivity activity, AlbumCallbacks callbacks) {
        this.context = new WeakReference<>(activity);
        this.loaderManager = LoaderManager.getInstance(activity);
        this.callbacks = callbacks;
    }

    /**
     * Loads the page of album given by its offset and limit. The capture row is asked for only
     * when enableCapture is set and the album is "All" or was selected for capture.
     */
    public void load(Album album, boolean enableCapture, boolean restart) {
        if (loaderManager == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, album);
        args.putBoolean(ARGS_ENABLE_CAPTURE, enableCapture);
        String pageKey = album.getAlbumId() + "/" + album.getMode() + "/" + album.getOffset();
        if (album.getOffset() > 0 && pageKey.equals(lastPageKey)) {
            return;
        }
        lastPageKey = pageKey;
        appending = album.getOffset() > 0;
        if (restart) {
            loaderManager.restartLoader(loaderId, args, this);
        } else {
            loaderManager.initLoader(loaderId, args, this);
        }
    }

    public void destroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(loaderId);
        }
        callbacks = null;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context ctx = context.get();
        Album album = args.getParcelable(ARGS_ALBUM);
        boolean capture = args.getBoolean(ARGS_ENABLE_CAPTURE, false) && (album.isAll() || album.isSelected());
        return MediaCursorLoader.createLoader(ctx, album, capture);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (callbacks == null || context.get() == null) {
            return;
        }
        if (appending) {
            callbacks.onAlbumMediaUpdated(data);
        } else {
            callbacks.onAlbumMediaLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (callbacks != null && context.get() != null) {
            callbacks.onLoaderReset();
        }
    }

    public interface AlbumCallbacks {
        void onAlbumMediaLoaded(Cursor cursor);

        void onAlbumMediaUpdated(Cursor cursor);

        void onLoaderReset();
    }
}
