/*
 * Writes a key-value string pair into a Parcel and rebuilds it from one. writeToParcel and CREATOR
 * must use the same field order.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key-value string pair of a LanStringsEntry; stored as JSON by StringKVListConverter and
 * parcelled inside the entry's list.
 */
public class StringKVEntry implements Parcelable {
    public static final Creator<StringKVEntry> CREATOR = new Creator<StringKVEntry>() {
        @Override
        public StringKVEntry createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read becomes the key,
            // matching the write order below.
            return new StringKVEntry(in.readString(), in.readString());
        }

        @Override
        public StringKVEntry[] newArray(int size) {
            return new StringKVEntry[size];
        }
    };

    private String key;
    private String value;

    public StringKVEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The key must be written before the value, because createFromParcel reads them back in
        // this order.
        dest.writeString(key);
        dest.writeString(value);
    }
}
