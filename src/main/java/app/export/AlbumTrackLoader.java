/*
 * Loads a page of audio tracks from the media store and hands the result to a TrackListCallbacks
 * receiver through the androidx loader framework. attach must run first to supply the activity,
 * loader manager and callbacks; loadAlbum then starts or reuses loader 3. Its TrackCursorLoader
 * queries matching file ids, expands each with queryTrackRow, sorts the rows by title and returns
 * them as an in-memory cursor. Whether a finished load replaces the list or extends it depends on
 * the album's offset. The activity is held weakly, and each loader callback returns early once it
 * has been collected.
 */
package app.export;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.MediaStore;

import entity.Album;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumTrackLoader implements LoaderManager.LoaderCallbacks<Cursor>{

    private WeakReference<Context> contextRef;

    private TrackListCallbacks callbacks;
    private LoaderManager loaderManager;

    public Album album;

    /**
     * A different Album instance (compared by reference) or a screen change restarts the loader so
     * the new arguments are used; otherwise initLoader reuses an existing loader with id 3 and its
     * last result.
     */
    public void loadAlbum(Album album, boolean hasCapture, boolean isScreenChange) {
        Bundle args = new Bundle();
        // Only args_album is read back, in onCreateLoader.
        args.putParcelable("args_album", album);
        args.putBoolean("args_enable_capture", hasCapture);
        final int tag = 3;

        if (album == this.album && !isScreenChange) {
            this.loaderManager.initLoader(tag, args, this);
            return;
        }

        this.album = album;
        this.loaderManager.restartLoader(tag, args, this);
    }

    public void attach(FragmentActivity context, TrackListCallbacks trackListCallbacks) {
        this.contextRef = new WeakReference<>(context);
        this.loaderManager = LoaderManager.getInstance(context);
        this.callbacks = trackListCallbacks;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (this.contextRef.get() == null) {
            return;
        }

        // Offset 0 marks the first page, so the list is replaced; any other offset delivers a
        // later page to append. This reads the album last passed to loadAlbum, not the one stored
        // in the loader.
        if (album.getOffset() == 0) {
            callbacks.showCursor(cursor);
        } else {
            callbacks.updateCursor(cursor);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        Context context = this.contextRef.get();
        if (context == null) {
            return null;
        }

        Album album = args.getParcelable("args_album");
        if (album == null) {
            return null;
        }

        return TrackCursorLoader.create(context, album, false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (this.contextRef.get() == null) {
            return;
        }

        callbacks.clearCursor();
    }

    /**
     * Reads one track by media id and returns its values in the column order of
     * TrackCursorLoader.projection: id, mime type, content uri, file path, album id, album,
     * artist, title, size, duration. The title lands in the slot named DISPLAY_NAME, index 7,
     * which TitleComparator sorts on. The query cursor is closed in finally even when a column
     * lookup throws.
     */
    public static Object[] queryTrackRow(Context context, long id, String mime_type, Cursor cursor) {

        Uri uri = audioUri(id);
        Cursor trackCursor = null;
        try {
            final String[] projection = {"_data", "album_id", "album", "artist", "title", "_size", "duration", "mime_type"};

            trackCursor = context.getContentResolver().query(uri, projection, null, null, null);
            int dataIndex = trackCursor.getColumnIndexOrThrow("_data");
            trackCursor.moveToFirst();
            String data = trackCursor.getString(dataIndex);

            return new Object[]{id, mime_type, uri.toString(), data, trackCursor.getLong(trackCursor.getColumnIndex("album_id")),
                    trackCursor.getString(trackCursor.getColumnIndex("album")), trackCursor.getString(trackCursor.getColumnIndex("artist")), trackCursor.getString(trackCursor.getColumnIndex("title")),
                    trackCursor.getLong(trackCursor.getColumnIndex("_size")), trackCursor.getLong(trackCursor.getColumnIndex("duration"))};
        } finally {
            if (trackCursor != null) {
                trackCursor.close();
            }
        }

    }

    /**
     * Appends the id to the external audio collection uri, e.g. id 42 gives that collection's uri
     * ending in /42.
     */
    private static Uri audioUri(final long n) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, n);
    }

    public static class TrackCursorLoader extends CursorLoader{

        /**
         * API 29 and later name the primary external volume; older releases use the generic
         * external volume.
         */
        public static Uri filesUri = MediaStore.Files.getContentUri(Build.VERSION.SDK_INT >= 29
                ? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL);

        /**
         * Columns of the cursor handed to the callbacks; queryTrackRow fills rows in this exact
         * order, so both must change together.
         */
        public final static String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.MediaColumns.MIME_TYPE,
                "uri",
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DURATION,
        };

        /**
         * The paged query fetches only id, mime type, size and duration; the remaining columns
         * come from one extra query per row.
         */
        private static final String[] filesProjection = new String[]{
                MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.Audio.AudioColumns.DURATION
        };

        /**
         * Locale-aware collator for the final in-memory title sort, which can order titles
         * differently from the SQL COLLATE NOCASE used for paging.
         */
        final Collator collator = Collator.getInstance();
        /**
         * Bound to the single ? placeholder in selection, which compares the media type column.
         */
        private static final String[] captureSelectionArgs = new String[]{String.valueOf(2)};

        /**
         * Keeps files of the bound media type with a positive size, and drops paths ending in .wma
         * or .ape.
         */
        private final static String selection =
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" +
                    " AND " + MediaStore.Files.FileColumns.SIZE + ">0" +
                    " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.wma'" +
                    " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.ape'";

        Album album;
        androidx.core.os.CancellationSignal cancellationSignal;
        Loader<Cursor>.ForceLoadContentObserver observer;

        private final boolean includeCapture;
        /**
         * Copies of the selection and its arguments; query2 builds the real query from these,
         * since loadInBackground replaces the base class query.
         */
        String selection2;
        String[] selectionArgs;

        private TrackCursorLoader(Context context, String sel, String[] selArgs, boolean hasCapture, Album album) {
            super(context, filesUri, filesProjection, sel,
                    selArgs, MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE ASC");

            this.includeCapture = hasCapture;
            this.album = album;
            selection2 = sel;
            selectionArgs = selArgs;

            if (observer == null) {
                observer = new ForceLoadContentObserver();
            }
        }

        public static CursorLoader create(Context context, Album album, boolean hasCapture) {
            return new TrackCursorLoader(context, selection, captureSelectionArgs, false, album);
        }

        /**
         * Left empty, so changes reported through the observer registered in query2 do not trigger
         * a reload; new data arrives only when loadAlbum asks.
         */
        @Override
        public void onContentChanged() {

        }

        @Override
        public Cursor loadInBackground() {
            // Two stages: query2 returns one page of file ids, then each id becomes a full row
            // through its own audio query, and the rows are sorted before being copied into a
            // MatrixCursor.
            Cursor cursor = this.query2();
            MatrixCursor result = new MatrixCursor(TrackCursorLoader.projection);

            // A synthetic first row with id -1 is added only on the first page and only when
            // capture was requested.
            if (this.album.getOffset() == 0 && this.includeCapture) {
                result.addRow(new Object[]{-1L, "Capture", "", 0, 0});
            }

            List<Object[]> rows = new ArrayList<>();
            // An empty or missing result still returns the cursor built so far, after closing the
            // query cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return result;
            }

            try {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String mime_type = cursor.getString(cursor.getColumnIndex("mime_type"));

                    Object[] obj = AlbumTrackLoader.queryTrackRow(this.getContext(), id, mime_type, cursor);
                    if (obj != null) {
                        rows.add(obj);
                    }

                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }

            // Sorting covers only this page, so order across pages follows the SQL sort.
            Collections.sort(rows, new TitleComparator());

            for (Object[] obj : rows) {
                result.addRow(obj);
            }

            rows.clear();
            return result;
        }

        @Override
        public void cancelLoadInBackground() {
            // Runs under the same lock as query2's setup, so a cancel either reaches the signal
            // query2 created or comes before it, in which case query2 sees
            // isLoadInBackgroundCanceled and throws.
            super.cancelLoadInBackground();
            synchronized (this) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }
        }

        /**
         * Orders rows by the title at index 7 using the loader's collator.
         */
        public class TitleComparator implements Comparator<Object[]> {
            @Override
            public int compare(Object[] ao, Object[] ap) {
                return collator.compare(ao[7], ap[7]);
            }

        }

        public Cursor query2() {
            synchronized (TrackCursorLoader.this) {
                if (this.isLoadInBackgroundCanceled()) {
                    throw new androidx.core.os.OperationCanceledException();
                }

                this.cancellationSignal = new androidx.core.os.CancellationSignal();
            }

            String s = this.selection2;
            String[] args = this.selectionArgs;
            // Example: base args ["2"] and keyword " rain " give the selection plus " AND title
            // LIKE ?" with args ["2", "%rain%"], matching titles that contain rain.
            String keyword = this.album.getKeyword().trim();
            if (!keyword.isEmpty()) {
                // The keyword is bound as a selection argument instead of being spliced into the SQL
                s = s + " AND title LIKE ?";
                int argCount = args != null ? args.length : 0;
                String[] withKeyword = new String[argCount + 1];
                if (args != null) {
                    System.arraycopy(args, 0, withKeyword, 0, argCount);
                }
                withKeyword[argCount] = "%" + keyword + "%";
                args = withKeyword;
            }

            final String[] projection = TrackCursorLoader.filesProjection;
            Cursor cursor;
            try {
                try {
                    CancellationSignal cancellationSignal = null;
                    if (this.cancellationSignal != null) {
                        cancellationSignal = (CancellationSignal) this.cancellationSignal.getCancellationSignalObject();
                    }

                    // 0xFFFFFFFF is the int -1; that limit means one unpaged query over all
                    // matching files.
                    if (this.album.getLimit() == 0xFFFFFFFF) {
                        cursor = getContext().getContentResolver().query(filesUri, projection, s, args,
                                MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE ASC", cancellationSignal);
                    } else {
                        final String soundOrderBy = MediaStore.Audio.AudioColumns.TITLE + " COLLATE NOCASE ASC";
                        if (Build.VERSION.SDK_INT < 30) {
                            // Before API 30 paging rides on a limit query parameter of the uri:
                            // offset 40 and limit 20 give limit=40,20.
                            final String limitUri = "limit=" + this.album.getOffset() + "," + this.album.getLimit();
                            cursor = getContext().getContentResolver().query(filesUri.buildUpon().encodedQuery(limitUri).build(), projection, s, args,
                                    soundOrderBy, cancellationSignal);
                        } else {
                            // From API 30 the limit, offset, selection and sort order travel in a
                            // query-args Bundle instead.
                            Bundle queryArgs = new Bundle();
                            queryArgs.putInt("android:query-arg-limit", this.album.getLimit());
                            queryArgs.putInt("android:query-arg-offset", this.album.getOffset());
                            if (s != null) {
                                queryArgs.putString("android:query-arg-sql-selection", s);
                            }
                            if (args != null) {
                                queryArgs.putStringArray("android:query-arg-sql-selection-args", args);
                            }

                            queryArgs.putString("android:query-arg-sql-sort-order", soundOrderBy);
                            cursor = getContext().getContentResolver().query(filesUri, projection, queryArgs, cancellationSignal);
                        }

                    }
                } catch(Exception ex) {
                    // The framework's cancellation is rethrown as the androidx type that the
                    // loader machinery handles.
                    if(ex instanceof OperationCanceledException) {
                        throw new androidx.core.os.OperationCanceledException();
                    }
                    throw ex;
                }
                if (cursor != null) {
                    try {
                        // getCount makes the query run now, on the loader thread; if it or
                        // registering the observer fails, the cursor is closed before rethrowing.
                        cursor.getCount();
                        cursor.registerContentObserver(this.observer);
                    }
                    catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
            } catch (Throwable ex) {
                // The signal is dropped on failure as well as on success, so a later cancel does
                // not act on a finished query.
                synchronized (this) {
                    this.cancellationSignal = null;
                }
                throw ex;
            }
            synchronized (this) {
                this.cancellationSignal = null;
                return cursor;
            }
        }
    }

    /**
     * Receives loaded cursors: showCursor for the first page, updateCursor for later pages,
     * clearCursor when the loader is reset.
     */
    public static interface TrackListCallbacks {
        void updateCursor(Cursor cursor);
        void clearCursor();
        void showCursor(Cursor cursor);

    }

}
