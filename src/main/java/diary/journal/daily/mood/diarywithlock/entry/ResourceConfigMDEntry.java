/*
 * Holds one resource configuration record: a main version with refresh and expiry strings, and for
 * each of five resource kinds (sticker, strings, font, background, quote) a current version, a
 * pending "New" version and an update flag. update merges an incoming record into this one: a
 * higher main version replaces version, newExpire and refresh, while a higher resource version is
 * stored only as the pending version and sets that kind's flag, leaving the current version as it
 * was. The matching *NeedUpdate method then reports true until the current version is raised to
 * reach the pending one. The record crosses Android component boundaries as a Parcelable, so
 * writeToParcel and the Parcel constructor must handle fields in the same order.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceConfigMDEntry implements Parcelable {
    /**
     * True only when the pending background version is strictly greater than the current one, e.g.
     * pending 5 and current 3 gives true, while 3 and 3 gives false; update never raises the
     * current version, so the result stays true until setVersionBackground is called.
     */
    public boolean backgroundNeedUpdate()
    {
        if(this.versionBackgroundNew > this.versionBackground){
            return true;
        }
        return false;
    }

    /**
     * Returns 0 because writeToParcel writes only longs, strings and bytes, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same strict comparison as backgroundNeedUpdate, applied to the font versions.
     */
    public boolean fontNeedUpdate()
    {
        if(this.versionFontNew > this.versionFont){
            return true;
        }
        return false;
    }

    public long getAppVersionCode() {
        return this.appVersionCode;
    }

    public String getCondition() {
        return this.condition;
    }

    public long getLastPullTime() {
        return this.lastPullTime;
    }

    public String getNewExpire() {
        return this.newExpire;
    }

    public String getRefresh() {
        return this.refresh;
    }

    public long getVersion() {
        return this.version;
    }

    public long getVersionBackground() {
        return this.versionBackground;
    }

    public long getVersionBackgroundNew() {
        return this.versionBackgroundNew;
    }

    public long getVersionFont() {
        return this.versionFont;
    }

    public long getVersionFontNew() {
        return this.versionFontNew;
    }

    public long getVersionQuote() {
        return this.versionQuote;
    }

    public long getVersionQuoteNew() {
        return this.versionQuoteNew;
    }

    public long getVersionSticker() {
        return this.versionSticker;
    }

    public long getVersionStickerNew() {
        return this.versionStickerNew;
    }

    public long getVersionString() {
        return this.versionString;
    }

    public long getVersionStringNew() {
        return this.versionStringNew;
    }

    public boolean isBackgroundUpdateFromApp() {
        return this.backgroundUpdateFromApp;
    }

    public boolean isFontUpdateFromApp() {
        return this.fontUpdateFromApp;
    }

    public boolean isQuoteUpdateFromApp() {
        return this.quoteUpdateFromApp;
    }

    public boolean isStickerUpdateFromApp() {
        return this.stickerUpdateFromApp;
    }

    public boolean isStringsUpdateFromApp() {
        return this.stringsUpdateFromApp;
    }

    /**
     * Same strict comparison as backgroundNeedUpdate, applied to the quote versions.
     */
    public boolean quoteNeedUpdate()
    {
        if(this.versionQuoteNew > this.versionQuote){
            return true;
        }
       return false;
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setBackgroundUpdateFromApp(boolean backgroundUpdateFromApp) {
        this.backgroundUpdateFromApp = backgroundUpdateFromApp;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
    public void setFontUpdateFromApp(boolean fontUpdateFromApp) {
        this.fontUpdateFromApp = fontUpdateFromApp;
    }

    public void setLastPullTime(long lastPullTime) {
        this.lastPullTime = lastPullTime;
    }

    public void setNewExpire(String newExpire) {
        this.newExpire = newExpire;
    }

    public void setQuoteUpdateFromApp(boolean quoteUpdateFromApp) {
        this.quoteUpdateFromApp = quoteUpdateFromApp;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setStickerUpdateFromApp(boolean stickerUpdateFromApp) {
        this.stickerUpdateFromApp = stickerUpdateFromApp;
    }

    public void setStringsUpdateFromApp(boolean stringsUpdateFromApp) {
        this.stringsUpdateFromApp = stringsUpdateFromApp;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setVersionBackground(long versionBackground) {
        this.versionBackground = versionBackground;
    }

    public void setVersionBackgroundNew(long versionBackgroundNew) {
        this.versionBackgroundNew = versionBackgroundNew;
    }

    public void setVersionFont(long versionFont) {
        this.versionFont = versionFont;
    }

    public void setVersionFontNew(long versionFontNew) {
        this.versionFontNew = versionFontNew;
    }

    public void setVersionQuote(long versionQuote) {
        this.versionQuote = versionQuote;
    }

    public void setVersionQuoteNew(long versionQuoteNew) {
        this.versionQuoteNew = versionQuoteNew;
    }

    public void setVersionSticker(long versionSticker) {
        this.versionSticker = versionSticker;
    }

    public void setVersionStickerNew(long versionStickerNew) {
        this.versionStickerNew = versionStickerNew;
    }

    public void setVersionString(long versionString) {
        this.versionString = versionString;
    }

    public void setVersionStringNew(long versionStringNew) {
        this.versionStringNew = versionStringNew;
    }
    /**
     * Same strict comparison as backgroundNeedUpdate, applied to the sticker versions.
     */
    public boolean stickerNeedUpdate()
    {
        if(this.versionStickerNew > this.versionSticker){
            return true;
        }
        return false;
    }

    /**
     * Same strict comparison as backgroundNeedUpdate, applied to the strings versions.
     */
    public boolean stringsNeedUpdate()
    {
        if(this.versionStringNew > this.versionString){
            return true;
        }
        return false;
    }
    /**
     * Only the sticker flag is printed, under the label updateFromDefault; versionFont and the
     * other four flags do not appear.
     */
    @Override
    public String toString() {
        return "ResourceConfigEntry{version=" + version + ", stickerVersion=" + versionSticker + ", stringsVersion=" + versionString + ", versionBackground=" + versionBackground + ", versionQuote=" + versionQuote + ", refresh='" + refresh + "', newExpire='" + newExpire + "', condition='" + condition + "', lastPullTime=" + lastPullTime + ", appVersionCode=" + appVersionCode + ", versionFontNew="+versionFontNew+", versionBackgroundNew=" + versionBackgroundNew + ", versionQuoteNew=" + this.versionQuoteNew +  ", newStickerVersion=" + this.versionStickerNew +  ", newStringsVersion=" + this.versionStringNew +", updateFromDefault=" + this.stickerUpdateFromApp + '}';
    }

    /**
     * Returns true if the main version or any resource version was taken from the incoming record.
     * Each resource check compares the incoming current version with this record's current
     * version, not with its pending one. For example, with versionSticker 2 and an incoming
     * versionSticker 5, versionStickerNew becomes 5 and the flag is set, so stickerNeedUpdate
     * returns true. A later call with incoming 4 would then set the pending version to 4. Flags
     * are only ever set to true here, never cleared.
     */
    public boolean update(ResourceConfigMDEntry resourceConfigMDEntry, boolean force) {
        boolean changed;
        // The main version only moves forward, and newExpire and refresh are copied only together
        // with it, so an incoming record with an equal or lower version leaves both strings
        // unchanged even if they differ.
        if (this.version < resourceConfigMDEntry.getVersion()) {
            setVersion(resourceConfigMDEntry.getVersion());
            setNewExpire(resourceConfigMDEntry.getNewExpire());
            setRefresh(resourceConfigMDEntry.getRefresh());
            changed = true;
        } else {
            changed = false;
        }
        // The incoming record's current sticker version becomes this record's pending version;
        // versionSticker itself is left alone.
        if (this.versionSticker < resourceConfigMDEntry.getVersionSticker()) {
            setVersionStickerNew(resourceConfigMDEntry.getVersionSticker());
            setStickerUpdateFromApp(true);
            changed = true;
        }
        if (this.versionString < resourceConfigMDEntry.getVersionString()) {
            setVersionStringNew(resourceConfigMDEntry.getVersionString());
            setStringsUpdateFromApp(true);
            changed = true;
        }
        if (this.versionFont < resourceConfigMDEntry.getVersionFont() ) {
            setVersionFontNew(resourceConfigMDEntry.getVersionFont());
            setFontUpdateFromApp(true);
            changed = true;
        }
        if (this.versionBackground < resourceConfigMDEntry.getVersionBackground() ) {
            setVersionBackgroundNew(resourceConfigMDEntry.getVersionBackground());
            setBackgroundUpdateFromApp(true);
            changed = true;
        }
        if (this.versionQuote < resourceConfigMDEntry.getVersionQuote()) {
            setVersionQuoteNew(resourceConfigMDEntry.getVersionQuote());
            setQuoteUpdateFromApp(true);
            changed = true;
        }
        return changed;
    }

    /**
     * The write order here is the contract with the Parcel constructor: any field added or moved
     * must be placed at the same position in both methods. Booleans are stored as a single byte, 1
     * or 0.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.version);
        parcel.writeLong(this.versionSticker);
        parcel.writeLong(this.versionString);
        parcel.writeString(this.refresh);
        parcel.writeString(this.newExpire);
        parcel.writeString(this.condition);
        parcel.writeLong(this.lastPullTime);
        parcel.writeLong(this.appVersionCode);
        parcel.writeLong(this.versionStickerNew);
        parcel.writeLong(this.versionStringNew);
        parcel.writeByte(this.stickerUpdateFromApp ? (byte) 1 : 0);
        parcel.writeLong(this.versionFont);
        parcel.writeLong(this.versionBackground);
        parcel.writeLong(this.versionQuote);
        parcel.writeLong(this.versionFontNew);
        parcel.writeLong(this.versionBackgroundNew);
        parcel.writeLong(this.versionQuoteNew);
        parcel.writeByte(this.stringsUpdateFromApp ? (byte) 1 : 0);
        parcel.writeByte(this.fontUpdateFromApp ? (byte) 1 : 0);
        parcel.writeByte(this.backgroundUpdateFromApp ? (byte) 1 : 0);
        parcel.writeByte(this.quoteUpdateFromApp ? (byte) 1 : 0);
    }


    /**
     * Fields without "New" hold the current versions, and fields ending in "New" hold the pending
     * targets set by update. Some are public and others private, but each has a getter and a
     * setter.
     */
    public long version;
    public long versionSticker;
    public long versionString;
    public long versionFont;
    private long versionBackground;
    private long versionQuote;
    public String refresh;
    public String newExpire;
    public String condition;
    public long lastPullTime;
    public long appVersionCode;
    public long versionFontNew;
    private long versionBackgroundNew;
    private long versionQuoteNew;
    public long versionStickerNew;
    public long versionStringNew;
    public boolean stickerUpdateFromApp;
    public boolean stringsUpdateFromApp;
    public boolean fontUpdateFromApp;
    private boolean backgroundUpdateFromApp;
    private boolean quoteUpdateFromApp;

    /**
     * Android looks up this exact static field name to rebuild instances from a Parcel.
     */
    public static final Creator<ResourceConfigMDEntry> CREATOR = new ParcelCreator();

    public static class ParcelCreator implements Creator<ResourceConfigMDEntry> {
        public ResourceConfigMDEntry createFromParcel(Parcel parcel) {
            return new ResourceConfigMDEntry(parcel);
        }

        /**
         * The returned array holds only nulls; the framework fills it.
         */
        public ResourceConfigMDEntry[] newArray(int size) {
            return new ResourceConfigMDEntry[size];
        }
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; a flag byte is true for any
     * nonzero value.
     */
    public ResourceConfigMDEntry(Parcel parcel) {
        this.version = parcel.readLong();
        this.versionSticker = parcel.readLong();
        this.versionString = parcel.readLong();
        this.refresh = parcel.readString();
        this.newExpire = parcel.readString();
        this.condition = parcel.readString();
        this.lastPullTime = parcel.readLong();
        this.appVersionCode = parcel.readLong();
        this.versionStickerNew = parcel.readLong();
        this.versionStringNew = parcel.readLong();
        this.stickerUpdateFromApp = parcel.readByte() != 0;
        this.versionFont = parcel.readLong();
        this.versionBackground = parcel.readLong();
        this.versionQuote = parcel.readLong();
        this.versionFontNew = parcel.readLong();
        this.versionBackgroundNew = parcel.readLong();
        this.versionQuoteNew = parcel.readLong();
        this.stringsUpdateFromApp = parcel.readByte() != 0;
        this.fontUpdateFromApp = parcel.readByte() != 0;
        this.backgroundUpdateFromApp = parcel.readByte() != 0;
        this.quoteUpdateFromApp = parcel.readByte() != 0;
    }

    /**
     * Copies the main version, the five current versions, the three strings and appVersionCode.
     * lastPullTime, every pending version and every flag stay at 0 or false, so each *NeedUpdate
     * on the copy returns false while its current version is non-negative.
     */
    public ResourceConfigMDEntry(ResourceConfigMDEntry other) {
        this.version = other.version;
        this.versionSticker = other.versionSticker;
        this.versionString = other.versionString;
        this.versionFont = other.versionFont;
        this.versionBackground = other.versionBackground;
        this.versionQuote = other.versionQuote;
        this.refresh = other.refresh;
        this.newExpire = other.newExpire;
        this.condition = other.condition;
        this.appVersionCode = other.appVersionCode;
    }
}
