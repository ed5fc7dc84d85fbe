/*
 * Builds paged MediaStore queries over the Files table, for one album or for all media, filtered
 * by media type, file extension or GIF MIME type, and runs them as a CursorLoader. createLoader
 * picks the selection and its argument array from the album's mode and the FilterSettings
 * singleton, and the private constructor stores them. On the loader thread, loadInBackground calls
 * queryCursor, which applies the album's offset and limit. cancelLoadInBackground can abort that
 * query, and the two share cancelSignal under the loader's lock. When capture is enabled, a
 * synthetic Capture row is placed ahead of the first page.
 */
package media.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import camera.CaptureHelper;

import entity.Album;
import entity.FilterSettings;

public class MediaCursorLoader extends CursorLoader {

    public static Uri filesUri = MediaStore.Files.getContentUri((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.VOLUME_EXTERNAL_PRIMARY : "external"));
    private final boolean includeCapture;
    /**
     * Column order here also fixes the order of values in the synthetic capture row built in
     * loadInBackground: id, name, MIME type, size, duration.
     */
    private static final String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DURATION};
    /**
     * One observer per loader, registered on every non-null cursor that queryCursor returns;
     * because onContentChanged is empty, its notifications cause no reload.
     */
    Loader<Cursor>.ForceLoadContentObserver contentObserver;
    androidx.core.os.CancellationSignal cancelSignal;
    /**
     * Kept here because queryCursor builds its own request from these fields rather than from the
     * values handed to the superclass.
     */
    Album query;
    String selection;
    String[] selectionArgs;

    private MediaCursorLoader(Context context, String selection, String[] selectionArgs, boolean includeCapture, Album query) {
        super(context, filesUri, projection, selection, selectionArgs, "datetaken DESC");
        this.includeCapture = includeCapture;
        this.query = query;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        if (contentObserver == null) {
            contentObserver = new ForceLoadContentObserver();
        }
    }

    /**
     * Values follow the placeholder order of the both-types album selection: 1 and 3 are
     * MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO, then the bucket id.
     */
    private static String[] bucketArgs(String bucket) {
        return new String[]{String.valueOf(1), String.valueOf(3), bucket};
    }

    private static final String[] mediaTypeArgs = new String[]{String.valueOf(1), String.valueOf(3)};

    /**
     * Order matches media_type=?, bucket_id=?, mime_type=? in the album GIF selection.
     */
    private static String[] typeBucketArgs(int type, String bucket) {
        return new String[]{String.valueOf(type), bucket, "image/gif"};
    }

    private static String[] typeAndBucketArgs(int type, String bucket) {
        return new String[]{String.valueOf(type), bucket};
    }

    private static String[] typeAndMimeArgs(int type) {
        return new String[]{String.valueOf(type), "image/gif"};
    }

    private static String[] typeArgs(int type) {
        return new String[]{String.valueOf(type)};
    }

    public static boolean hasCamera(Context context) {
        return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Tests run in a fixed order: GIF first, then image, then video, else both types. Either the
     * mode or the matching FilterSettings flag selects a branch, so a GIF-only setting wins over
     * any mode. For example, a single album with mode 1 and no filters fails the GIF test, passes
     * the image test, and gets args {"1", albumId} with the image extension selection. Every
     * selection requires _size>0; GIF ones match mime_type instead of extensions.
     */
    public static CursorLoader createLoader(Context context, Album query, boolean includeCapture) {
        String selection;
        String[] args;
        if (query.isAll()) {
            if (query.getMode() != 2 && !FilterSettings.getInstance().isGifOnly()) {
                if (query.getMode() != 1 && !FilterSettings.getInstance().isImageOnly()) {
                    if (query.getMode() != 0 && !FilterSettings.getInstance().isVideoOnly()) {
                        selection = "(media_type=? OR media_type=?) AND _size>0 AND (_data LIKE '%.3gp' OR _data LIKE '%.mp4' OR _data LIKE '%.mkv' OR _data LIKE '%.webm' OR _data LIKE '%.m4v' OR _data LIKE '%.f4v' OR _data LIKE '%.mov' OR _data LIKE '%.webp' OR _data LIKE '%.wbmp' OR _data LIKE '%.rw2' OR _data LIKE '%.raf' OR _data LIKE '%.png' OR _data LIKE '%.pef' OR _data LIKE '%.nrw' OR _data LIKE '%.nef' OR _data LIKE '%.jpg' OR _data LIKE '%.jpeg' OR _data LIKE '%.gif' OR _data LIKE '%.dng' OR _data LIKE '%.cr2' OR _data LIKE '%.bmp')";
                        args = mediaTypeArgs;
                    } else {
                        args = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        selection = "media_type=? AND _size>0 AND (_data LIKE '%.3gp' OR _data LIKE '%.mp4' OR _data LIKE '%.mkv' OR _data LIKE '%.webm' OR _data LIKE '%.m4v' OR _data LIKE '%.f4v' OR _data LIKE '%.mov')";
                    }
                } else {
                    args = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    selection = "media_type=? AND _size>0 AND (_data LIKE '%.webp' OR _data LIKE '%.wbmp' OR _data LIKE '%.rw2' OR _data LIKE '%.raf' OR _data LIKE '%.png' OR _data LIKE '%.pef' OR _data LIKE '%.nrw' OR _data LIKE '%.nef' OR _data LIKE '%.jpg' OR _data LIKE '%.jpeg' OR _data LIKE '%.gif' OR _data LIKE '%.dng' OR _data LIKE '%.cr2' OR _data LIKE '%.bmp')";
                }
            } else {
                args = typeAndMimeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                selection = "media_type=? AND mime_type=? AND _size>0";
            }
        } else if (query.getMode() != 2 && !FilterSettings.getInstance().isGifOnly()) {
            if (query.getMode() != 1 && !FilterSettings.getInstance().isImageOnly()) {
                if (query.getMode() != 0 && !FilterSettings.getInstance().isVideoOnly()) {
                    args = bucketArgs(query.getAlbumId());
                    selection = "(media_type=? OR media_type=?) AND  bucket_id=? AND _size>0 AND (_data LIKE '%.3gp' OR _data LIKE '%.mp4' OR _data LIKE '%.mkv' OR _data LIKE '%.webm' OR _data LIKE '%.m4v' OR _data LIKE '%.f4v' OR _data LIKE '%.mov' OR _data LIKE '%.webp' OR _data LIKE '%.wbmp' OR _data LIKE '%.rw2' OR _data LIKE '%.raf' OR _data LIKE '%.png' OR _data LIKE '%.pef' OR _data LIKE '%.nrw' OR _data LIKE '%.nef' OR _data LIKE '%.jpg' OR _data LIKE '%.jpeg' OR _data LIKE '%.gif' OR _data LIKE '%.dng' OR _data LIKE '%.cr2' OR _data LIKE '%.bmp')";
                } else {
                    args = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, query.getAlbumId());
                    selection = "media_type=? AND  bucket_id=? AND _size>0 AND (_data LIKE '%.3gp' OR _data LIKE '%.mp4' OR _data LIKE '%.mkv' OR _data LIKE '%.webm' OR _data LIKE '%.m4v' OR _data LIKE '%.f4v' OR _data LIKE '%.mov')";
                }
            } else {
                args = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, query.getAlbumId());
                selection = "media_type=? AND  bucket_id=? AND _size>0 AND (_data LIKE '%.webp' OR _data LIKE '%.wbmp' OR _data LIKE '%.rw2' OR _data LIKE '%.raf' OR _data LIKE '%.png' OR _data LIKE '%.pef' OR _data LIKE '%.nrw' OR _data LIKE '%.nef' OR _data LIKE '%.jpg' OR _data LIKE '%.jpeg' OR _data LIKE '%.gif' OR _data LIKE '%.dng' OR _data LIKE '%.cr2' OR _data LIKE '%.bmp')";
            }
        } else {
            args = typeBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, query.getAlbumId());
            selection = "media_type=? AND  bucket_id=? AND mime_type=? AND _size>0";
        }
        // Without any camera feature the capture row is never added, whatever the caller asked
        // for.
        if (!hasCamera(context)) {
            includeCapture = false;
        }
        return new MediaCursorLoader(context, selection, args, includeCapture, query);
    }

    /**
     * Empty body: changes reported to contentObserver do not reload the current page.
     */
    @Override
    public void onContentChanged() {

    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = queryCursor();
        // Returns the plain query result when capture is off for this loader or disabled by
        // CaptureHelper.
        if (!includeCapture || !CaptureHelper.isCaptureEnabled(getContext())) {
            return cursor;
        }
        MatrixCursor extras = new MatrixCursor(projection);
        // The capture entry is only added on the first page
        if (query.getOffset() == 0) {
            extras.addRow(new Object[]{-1L, "Capture", "", 0, 0});
        }
        // On later pages extras stays empty, so the merge yields just the query rows; on the first
        // page the row with id -1 comes before them.
        return new MergeCursor(new Cursor[]{extras, cursor});
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        // Takes the same lock queryCursor uses to create and clear cancelSignal, so a query in
        // flight receives the cancel; with none running there is nothing to signal.
        synchronized (this) {
            if (cancelSignal != null) {
                cancelSignal.cancel();
            }
        }
    }

    /**
     * Checks for cancellation and creates a fresh signal under the lock, runs the query with it,
     * and clears the signal in finally whether the query succeeds or throws. It throws the
     * androidx OperationCanceledException when canceled before or during the query, and returns
     * null if the resolver does.
     */
    public Cursor queryCursor() {
        Cursor cursor;
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new androidx.core.os.OperationCanceledException();
            }
            cancelSignal = new androidx.core.os.CancellationSignal();
        }
        try {
            try {
                CancellationSignal signal = (CancellationSignal) cancelSignal.getCancellationSignalObject();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // Before Android R, paging travels as a limit query parameter in the form
                    // offset,count: offset 40 and limit 20 give limit=40,20.
                    Uri uri = filesUri.buildUpon().encodedQuery("limit=" + query.getOffset() + "," + query.getLimit()).build();
                    cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, "datetaken DESC", signal);
                } else {
                    // From R on, offset, limit, selection and sort go in a Bundle of
                    // ContentResolver query args; a null selection or null args are left out of
                    // the Bundle.
                    Bundle args = new Bundle();
                    args.putInt(ContentResolver.QUERY_ARG_OFFSET, query.getOffset());
                    args.putInt(ContentResolver.QUERY_ARG_LIMIT, query.getLimit());
                    if (selection != null) {
                        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                    }
                    if (selectionArgs != null) {
                        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                    }
                    args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "datetaken DESC");

                    cursor = getContext().getContentResolver().query(filesUri, projection, args, signal);
                }
            } catch (Exception e) {
                // The platform cancellation exception becomes the androidx type, the same one
                // thrown for early cancellation above; other exceptions propagate unchanged.
                if (e instanceof OperationCanceledException) {
                    throw new androidx.core.os.OperationCanceledException();
                }
                throw e;
            }
            if (cursor != null) {
                try {
                    // Forces the cursor to fetch its rows here on the background thread; if that
                    // or observer registration fails, the cursor is closed before rethrowing.
                    cursor.getCount();
                    cursor.registerContentObserver(contentObserver);
                } catch (RuntimeException ex) {
                    cursor.close();
                    throw ex;
                }
            }
        } finally {
            synchronized (this) {
                cancelSignal = null;
            }
        }
        return cursor;
    }
}
