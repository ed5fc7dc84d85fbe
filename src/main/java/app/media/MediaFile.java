package app.media;

import android.net.Uri;

/**
 * One picked media file (image, video or audio) as the picker hands it to the editor: its content
 * uri, MIME type, size in bytes and duration in milliseconds (0 for images). MediaInfo copies it.
 */
public class MediaFile {
    public final Uri uri;
    public final String mimeType;
    public final long size;
    public final long duration;

    public MediaFile(Uri uri, String mimeType, long size, long duration) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }
}
