/*
 * Carries one picker album between screens as a Parcelable and reads it from a loader cursor row.
 * The bucket id, cover and name are fixed at construction. The count, paging fields, position,
 * keyword and selected flag can change later, and all of them travel through the parcel, so
 * writeToParcel and the Parcel constructor must list the same fields in the same order.
 */
package entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore bucket (or the "All" pseudo-album) shown by the in-app picker, plus the paging
 * state of the query that lists its media: mode (0 videos, 1 images, -1 both), limit and offset.
 * Album cursors come from model.AlbumLoader with the columns read by fromCursor.
 */
public class Album implements Parcelable {
    /**
     * isAll compares the id with this string, so the All album is recognised by its id alone, not
     * by its name or count.
     */
    public static final String ALBUM_ID_ALL = "-1";
    public static final String COLUMN_BUCKET_ID = "bucket_id";
    public static final String COLUMN_BUCKET_DISPLAY_NAME = "bucket_display_name";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_COUNT = "count";

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    private final String id;
    private final Uri coverUri;
    private final String displayName;
    private long count;
    /**
     * Defaults that hold before any setter runs: -1 asks for both videos and images, 40 rows per
     * page, starting at offset 0.
     */
    private int mode = -1;
    private int limit = 40;
    private int offset;
    private int position;
    /**
     * setKeyword may store null; getKeyword turns that back into an empty string for callers.
     */
    private String keyword = "";
    /** Set by select(): the capture row may be shown at the head of this album. */
    private boolean selected;

    public Album(String id, Uri coverUri, String displayName, long count) {
        this.id = id;
        this.coverUri = coverUri;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * Reads in writeToParcel's order; the selected flag comes back from an int, and any non-zero
     * value means true.
     */
    private Album(Parcel source) {
        id = source.readString();
        coverUri = source.readParcelable(Uri.class.getClassLoader());
        displayName = source.readString();
        count = source.readLong();
        mode = source.readInt();
        limit = source.readInt();
        offset = source.readInt();
        position = source.readInt();
        keyword = source.readString();
        selected = source.readInt() != 0;
    }

    /** Reads the album at the cursor's current row. */
    public static Album fromCursor(Cursor cursor) {
        // A null uri column leaves the cover null instead of parsing it. Every column is looked up
        // with getColumnIndexOrThrow, so a cursor that lacks one throws IllegalArgumentException.
        String uri = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URI));
        return new Album(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BUCKET_ID)),
                uri == null ? null : Uri.parse(uri),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BUCKET_DISPLAY_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COUNT)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Flags 0 writes the Uri as a plain parcelable, which the Parcel constructor reads back
        // with Uri's class loader.
        dest.writeParcelable(coverUri, 0);
        dest.writeString(displayName);
        dest.writeLong(count);
        dest.writeInt(mode);
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeInt(position);
        dest.writeString(keyword);
        dest.writeInt(selected ? 1 : 0);
    }

    public String getAlbumId() {
        return id;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public long count() {
        return count;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public String getDisplayName(Context context) {
        // The All album, and any bucket whose name is null, show the literal "All"; other buckets
        // keep their stored name.
        return isAll() || displayName == null ? "All" : displayName;
    }

    public void select() {
        selected = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getKeyword() {
        return keyword == null ? "" : keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
