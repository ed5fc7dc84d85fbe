/*
 * Drives a LoaderManager cursor loader that scans MediaStore photos and videos and turns them into
 * album rows for a picker. Call attach before load, since load and onCreateLoader use the
 * LoaderManager and context that attach stores. Release destroys the loader and drops the
 * callbacks, so later results go nowhere. Results reach the LoaderCallbacks only while the
 * activity is still reachable through the weak reference. The selected album index is plain state
 * that the caller sets and reads, and it is saved and restored through a Bundle.
 */
package model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import entity.Album;
import media.MediaArgs;

/**
 * Loads the list of albums (MediaStore buckets holding photos or videos) for the picker's album
 * spinner, with an "All" row first (Matisse's AlbumCollection). The chosen index survives
 * save/restore.
 */
public class AlbumLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    /**
     * A weak reference, so the loader does not hold a finished activity in memory; onCreateLoader
     * and both result callbacks read it.
     */
    private WeakReference<Context> context;
    private LoaderManager loaderManager;
    private LoaderCallbacks callbacks;
    /**
     * The caller's chosen row in the album cursor. It is 0, the All row, unless set or restored.
     */
    private int currentIndex;

    public void attach(FragmentActivity activity, LoaderCallbacks callbacks) {
        this.context = new WeakReference<>(activity);
        this.loaderManager = LoaderManager.getInstance(activity);
        this.callbacks = callbacks;
    }

    public void restore(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A bundle without the key yields 0, which selects the All row.
            currentIndex = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void save(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, currentIndex);
    }

    public void load() {
        if (loaderManager != null) {
            // If a loader with this id already exists, initLoader reuses it, and a second call may
            // deliver its cached cursor instead of querying again.
            loaderManager.initLoader(LOADER_ID, null, this);
        }
    }

    public void release() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        // Cleared so that onLoadFinished and onLoaderReset ignore anything delivered after
        // release.
        callbacks = null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Fails if attach was never called, because the context field is still null then.
        return new AlbumCursorLoader(context.get());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The cursor is passed on only when both the callbacks object and the activity are still
        // alive.
        if (callbacks != null && context.get() != null) {
            callbacks.onAlbumCursorLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (callbacks != null && context.get() != null) {
            callbacks.resetAlbumCursor();
        }
    }

    public interface LoaderCallbacks {
        void onAlbumCursorLoaded(Cursor cursor);

        void resetAlbumCursor();
    }

    /**
     * Groups the photos and videos of the files table by bucket in newest-first order; each
     * album's cover is its newest item. The files uri is MediaArgs.contentUri, which MvpMDApp moves
     * to the device's volume. Rows: _id (for CursorAdapter), bucket_id, bucket_display_name, uri, count.
     */
    static class AlbumCursorLoader extends CursorLoader {
        /**
         * Read by position in loadInBackground: 0 id, 1 bucket id, 2 bucket name, 3 media type.
         */
        private static final String[] PROJECTION = {MediaStore.Files.FileColumns._ID, "bucket_id",
                "bucket_display_name", MediaStore.Files.FileColumns.MEDIA_TYPE};
        private static final String[] COLUMNS = {"_id", Album.COLUMN_BUCKET_ID, Album.COLUMN_BUCKET_DISPLAY_NAME,
                Album.COLUMN_URI, Album.COLUMN_COUNT};

        AlbumCursorLoader(Context context) {
            // Keeps only image and video rows with a positive size, newest taken first, so the
            // first row seen for each bucket is its newest item.
            super(context, MediaArgs.contentUri, PROJECTION, "(media_type=? OR media_type=?) AND _size>0",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, "datetaken DESC");
        }

        @Override
        public Cursor loadInBackground() {
            Cursor files = super.loadInBackground();
            MatrixCursor albums = new MatrixCursor(COLUMNS);
            // Insertion order keeps the albums sorted by their newest item.
            Map<String, Object[]> buckets = new LinkedHashMap<>();
            int total = 0;
            String allCover = null;
            if (files != null) {
                try {
                    while (files.moveToNext()) {
                        long id = files.getLong(0);
                        String bucketId = files.getString(1);
                        String name = files.getString(2);
                        // The item URI is built on the images or videos collection, chosen by
                        // media type, rather than on the files URI that was queried.
                        Uri base = files.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        String uri = ContentUris.withAppendedId(base, id).toString();
                        // The first row is the newest overall, so it becomes the All cover.
                        if (allCover == null) {
                            allCover = uri;
                        }
                        // Counted before the null-bucket check, so All also includes files that
                        // belong to no bucket.
                        total++;
                        if (bucketId == null) {
                            continue;
                        }
                        Object[] row = buckets.get(bucketId);
                        if (row == null) {
                            // A new album row takes its name and cover from its first, newest
                            // file, and its count starts at 1. Its _id is its position after All,
                            // so the second distinct bucket gets _id 2.
                            buckets.put(bucketId, new Object[]{(long) buckets.size() + 1, bucketId, name, uri, 1L});
                        } else {
                            // The count sits in column 4 as a boxed Long.
                            row[4] = (Long) row[4] + 1;
                        }
                    }
                } finally {
                    files.close();
                }
            }
            // The All row is always added first. With no files, its cover is null and its count is
            // 0.
            albums.addRow(new Object[]{0L, Album.ALBUM_ID_ALL, "All", allCover, (long) total});
            for (Object[] row : buckets.values()) {
                albums.addRow(row);
            }
            return albums;
        }
    }
}
