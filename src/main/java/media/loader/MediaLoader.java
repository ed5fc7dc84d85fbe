package media.loader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

/**
 * Read-access checks for picker albums. With partial media access (Android 14 "selected photos")
 * some buckets list rows whose files cannot be opened; the capture row and paging offset only
 * apply to albums that can be read.
 */
public final class MediaLoader {
    private MediaLoader() {
    }

    /** True when the album's cover file can be opened for reading. */
    public static boolean canReadAlbum(Context context, Uri coverUri) {
        if (context == null || coverUri == null) {
            return false;
        }
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(coverUri, "r")) {
            return fd != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the newest file of bucket albumId can be opened for reading. */
    public static boolean canAccess(Context context, String albumId) {
        if (context == null || albumId == null) {
            return false;
        }
        Uri filesUri = MediaCursorLoader.filesUri;
        try (Cursor cursor = context.getContentResolver().query(filesUri, new String[]{MediaStore.MediaColumns._ID},
                "bucket_id=?", new String[]{albumId}, "datetaken DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            return canReadAlbum(context, ContentUris.withAppendedId(filesUri, cursor.getLong(0)));
        } catch (Exception e) {
            return false;
        }
    }
}
