/*
 * Carries one media reference (URI, name, duration, byte length and an enabled flag) and lets it
 * travel through a Parcel. The two-argument constructor zeroes the numbers and disables the item,
 * while the four-argument one takes a duration and the flag. equals and hashCode use start time,
 * name, URI, duration and length, and leave the enabled flag out.
 */
package app.export;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaUriItem implements Parcelable {
    public static final Creator<MediaUriItem> CREATOR = new Creator<MediaUriItem>() {
        public MediaUriItem createFromParcel(Parcel source) {
            return new MediaUriItem(source);
        }

        public MediaUriItem[] newArray(int size) {
            return new MediaUriItem[size];
        }
    };

    public final long startTime;
    public final String name;
    public final Uri uri;
    public final long durationMillis;
    public final long lengthBytes;
    public final boolean enabled;

    public MediaUriItem(Uri u, String n) {
        startTime = 0;
        name = n;
        uri = u;
        durationMillis = 0;
        lengthBytes = 0;
        enabled = false;
    }

    public MediaUriItem(Uri u, String n, long lengthMillis, boolean enabled) {
        startTime = 0;
        name = n;
        uri = u;
        durationMillis = lengthMillis;
        lengthBytes = 0;
        this.enabled = enabled;
    }

    /**
     * Reads fields in the order writeToParcel writes them; enabled is never written, so a restored
     * item always comes back disabled.
     */
    public MediaUriItem(Parcel source) {
        startTime = source.readLong();
        name = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
        durationMillis = source.readLong();
        lengthBytes = source.readLong();
        enabled = false;
    }

    public Uri getUri() {
        return uri;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MediaUriItem)) {
            return false;
        } else {
            MediaUriItem other = (MediaUriItem) o;
            // A null name or URI matches only another null.
            return startTime == other.startTime && ((name != null && name.equals(other.name)) || (name == null && other.name == null)) && ((uri != null && uri.equals(other.uri)) || (uri == null && other.uri == null)) && durationMillis == other.durationMillis && lengthBytes == other.lengthBytes;
        }
    }

    public int hashCode() {
        // Folds each field in with the multiply-by-31 scheme and skips a null name or URI, so
        // items that are equal produce the same hash.
        int val = Long.valueOf(startTime).hashCode() + 31;
        if (name != null) {
            val = 31 * val + name.hashCode();
        }

        if (uri != null) {
            val = 31 * val + uri.hashCode();
        }
        val = 31 * val + Long.valueOf(durationMillis).hashCode();
        val = 31 * val + Long.valueOf(lengthBytes).hashCode();
        return val;
    }

    /**
     * Field order here must match the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeString(name);
        dest.writeParcelable(uri, 0);
        dest.writeLong(durationMillis);
        dest.writeLong(lengthBytes);
    }
}
