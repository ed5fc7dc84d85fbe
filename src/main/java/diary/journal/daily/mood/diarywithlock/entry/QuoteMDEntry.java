/*
 * Holds one quote with its text, author and a key, plus a collected flag with collect and show
 * timestamps. QuoteEntryMDDao persists it through its getters, setters and seven-argument
 * constructor. Entries can also pass through a Parcel, written and read in the same field order.
 * Equality and hashing depend only on the key, compared without regard to case.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.UiUtils;

public class QuoteMDEntry implements Parcelable {
    /**
     * Database row id; it stays null until QuoteEntryMDDao inserts the entry and sets it.
     */
    private Long entryId;
    private String key;
    private String quote;
    private String author;
    private boolean collect;
    private long showTime;
    private long collectTime;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other corrupts every field that follows.
     */
    public QuoteMDEntry(Parcel in) {
        // readValue is used instead of readLong so that a null id survives the round trip.
        entryId = (Long) in.readValue(Long.class.getClassLoader());
        key = in.readString();
        quote = in.readString();
        author = in.readString();
        collect = in.readByte() != 0;
        showTime = in.readLong();
        collectTime = in.readLong();
    }

    public static final Creator<QuoteMDEntry> CREATOR = new QuoteMDEntryCreator();

    public QuoteMDEntry() {
    }

    public QuoteMDEntry(Long entryId, String key, String quote, String author, boolean collect, long showTime, long collectTime) {
        this.entryId = entryId;
        this.key = key;
        this.quote = quote;
        this.author = author;
        this.collect = collect;
        this.showTime = showTime;
        this.collectTime = collectTime;
    }

    public String getAuthor() {
        return this.author;
    }

    public boolean getCollect() {
        return this.collect;
    }

    public long getCollectTime() {
        return this.collectTime;
    }

    public Long getId() {
        return this.entryId;
    }

    public String getKey() {
        return this.key;
    }

    public String getQuote() {
        return this.quote;
    }

    public long getShowTime() {
        return this.showTime;
    }

    public boolean isCollect() {
        return this.collect;
    }

    /**
     * An entry counts as shown only when showTime is positive; the default of 0 means not yet
     * shown.
     */
    public boolean isShowed() {
        return this.showTime > 0;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setId(Long id) {
        this.entryId = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public String toString() {
        return "QuoteEntry{key='" + this.key + "', quote='" + this.quote + "', author='" + this.author + "', collect=" + this.collect + '}';
    }

    /**
     * Hashes only the key, so the hash stays consistent with equals, which compares keys ignoring
     * case.
     */
    public int hashCode() {
        return UiUtils.hashIgnoreCase(key);
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof QuoteMDEntry) {
            // A null key makes an entry equal only to itself; two different entries that both have
            // null keys are not equal.
            if (this.key != null && this.key.equalsIgnoreCase(((QuoteMDEntry) obj).key))
                return true;
            return false;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records nullness, matching the readValue call in the Parcel constructor.
        dest.writeValue(entryId);
        dest.writeString(key);
        dest.writeString(quote);
        dest.writeString(author);
        // Parcel has no boolean writer used here, so collect is written as byte 1 or 0 and read
        // back with != 0.
        dest.writeByte((byte) (collect ? 1 : 0));
        dest.writeLong(showTime);
        dest.writeLong(collectTime);
    }

    public static class QuoteMDEntryCreator implements Creator<QuoteMDEntry> {
        @Override
        public QuoteMDEntry createFromParcel(Parcel in) {
            return new QuoteMDEntry(in);
        }

        @Override
        public QuoteMDEntry[] newArray(int size) {
            return new QuoteMDEntry[size];
        }
    }
}
