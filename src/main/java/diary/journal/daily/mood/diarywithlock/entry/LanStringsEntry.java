/*
 * Stores a language code and its list of StringKVEntry key/value pairs, plus a Long id that
 * LanStringsEntryMDDao uses as the row key. Equality and hashCode depend on lan alone with case
 * ignored, so entries for "EN" and "en" are equal whatever their ids or strings. A Parcel carries
 * lan and the list but not id.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.util.UiUtils;

/**
 * Entity mapped to table "LAN_STRINGS_ENTRY".
 */
public class LanStringsEntry implements Parcelable {

    public static final Parcelable.Creator<LanStringsEntry> CREATOR = new LanStringsEntryCreator();
    public Long id;
    public String lan;
    public List<StringKVEntry> stringKVEntryList;

    public LanStringsEntry() {

    }

    /**
     * id is not in the Parcel, so an unparceled entry has a null id and the DAO's hasKey reports
     * it as having no key. The list is always non-null afterwards.
     */
    public LanStringsEntry(Parcel in) {
        lan = in.readString();
        stringKVEntryList = new ArrayList<>();
        in.readList(stringKVEntryList, StringKVEntry.class.getClassLoader());
    }

    /**
     * Deep copy of the pairs: each becomes a new StringKVEntry, so changing the copy's entries
     * leaves the source alone. A null list becomes an empty one, and id is not copied.
     */
    public LanStringsEntry(LanStringsEntry lanStringsEntry) {
        this.lan = lanStringsEntry.lan;
        if (lanStringsEntry.stringKVEntryList != null) {
            List<StringKVEntry> strings = new ArrayList<>();
            for (StringKVEntry entry : lanStringsEntry.stringKVEntryList) {
                strings.add(new StringKVEntry(entry.getKey(), entry.getValue()));
            }
            stringKVEntryList = strings;
        } else {
            this.stringKVEntryList = new ArrayList<>();
        }
    }

    public LanStringsEntry(Long id, String lan, List<StringKVEntry> stringKVEntryList) {
        this.id = id;
        this.lan = lan;
        this.stringKVEntryList = stringKVEntryList;
    }

    public LanStringsEntry(String lan, List<StringKVEntry> stringKVEntryList) {
        this.lan = lan;
        this.stringKVEntryList = stringKVEntryList;
    }

    /**
     * Leaves the list null, so the DAO binds nothing to the list column and the row stores NULL
     * there.
     */
    public LanStringsEntry(String lan) {
        this.lan = lan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // An entry whose lan is null equals only itself. hashCode uses a case-ignoring hash to
        // stay consistent with the case-ignoring comparison here.
        if (obj instanceof LanStringsEntry) {
            if (lan != null && lan.equalsIgnoreCase(((LanStringsEntry) obj).lan)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return UiUtils.hashIgnoreCase(lan);
    }

    public Long getId() {
        return id;
    }

    public String getLan() {
        return lan;
    }

    public List<StringKVEntry> getStringKVEntryList() {
        return stringKVEntryList;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public void setStringKVEntryList(List<StringKVEntry> stringKVEntryList) {
        this.stringKVEntryList = stringKVEntryList;
    }

    @Override
    public String toString() {
        return "LanStringsEntry{" +
                "lan='" + lan + '\'' +
                ", stringKVEntryList=" + stringKVEntryList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lan);
        // writeList order must match the readList call in the Parcel constructor.
        dest.writeList(stringKVEntryList);
    }

    public static class LanStringsEntryCreator implements Parcelable.Creator<LanStringsEntry> {

        @Override
        public LanStringsEntry createFromParcel(Parcel source) {
            return new LanStringsEntry(source);
        }

        @Override
        public LanStringsEntry[] newArray(int size) {
            return new LanStringsEntry[size];
        }
    }
}
