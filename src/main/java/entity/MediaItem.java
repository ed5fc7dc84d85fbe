/*
 * Describes one media row, built either from a cursor row by valueOf or from a Parcel. The
 * constructor derives the content URI from the MIME type, so images, videos and other files point
 * into different MediaStore collections. The type checks all ask MimeTypeUtils about the stored
 * MIME string, and equality and hashing use the id together with that URI.
 */
package entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import mime.MimeTypeUtils;

/**
 * One photo or video row of the picker's media cursor (Matisse's Item). id -1 is the capture
 * row that MediaCursorLoader puts at the head of the first page.
 */
public class MediaItem implements Parcelable {
    /**
     * isCapture only compares the id with this value.
     */
    public static final long ITEM_ID_CAPTURE = -1;

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public final long id;
    public final String mimeType;
    public final Uri uri;
    public final long sizeBytes;
    /** Milliseconds; 0 for images. */
    public final long duration;

    public MediaItem(long id, String mimeType, long sizeBytes, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        Uri contentUri;
        // The collection follows the MIME type: an image row with id 42 becomes the external
        // Images URI with 42 appended as its last path segment, and a video goes to the Video
        // collection instead.
        if (MimeTypeUtils.isImageType(mimeType)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (MimeTypeUtils.isVideoType(mimeType)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            // Anything that is neither image nor video falls back to the generic external Files
            // collection.
            contentUri = MediaStore.Files.getContentUri("external");
        }
        this.uri = ContentUris.withAppendedId(contentUri, id);
        this.sizeBytes = sizeBytes;
        this.duration = duration;
    }

    /**
     * Fields are read in the order writeToParcel writes them; the URI is restored as it was
     * stored, not rebuilt from the MIME type.
     */
    private MediaItem(Parcel source) {
        id = source.readLong();
        mimeType = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
        sizeBytes = source.readLong();
        duration = source.readLong();
    }

    /** Reads the row at the cursor's position (columns _id, mime_type, _size, duration). */
    public static MediaItem valueOf(Cursor cursor) {
        // getColumnIndex returns -1 when the cursor has no duration column, and the duration then
        // becomes 0; the other three columns are required.
        int durationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
        return new MediaItem(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                durationIndex < 0 ? 0 : cursor.getLong(durationIndex));
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isCapture() {
        return id == ITEM_ID_CAPTURE;
    }

    public boolean isImage() {
        return MimeTypeUtils.isImageType(mimeType);
    }

    public boolean isVideo() {
        return MimeTypeUtils.isVideoType(mimeType);
    }

    public boolean isGif() {
        return MimeTypeUtils.isGifType(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(sizeBytes);
        dest.writeLong(duration);
    }

    @Override
    public boolean equals(Object o) {
        // Two items match when their ids match and their URIs match, with two null URIs counting
        // as equal. The same id in two collections therefore gives two different items.
        return o instanceof MediaItem && ((MediaItem) o).id == id
                && (uri == null ? ((MediaItem) o).uri == null : uri.equals(((MediaItem) o).uri));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items always hash alike.
        return Long.valueOf(id).hashCode() * 31 + (uri == null ? 0 : uri.hashCode());
    }
}
