/*
 * Keeps ten text sizes, five for screen and five with a print prefix, taken from a preset chosen
 * by index and shifted by a whole-number offset. Index TEXT_H1 and TEXT_H2 pick their own tables,
 * and any other value, TEXT_H3 included, falls to the third table. Two offsets are kept:
 * sizeCustom is the committed one that is parceled and copied, and sizeCustomTemp is the working
 * one that onAddCustomSize, onCustomSize and onReStoreCustomSize apply. saveSizeCustom copies the
 * working offset into the committed one, and most changes rebuild the sizes with
 * resetDefault(true) before adding an offset.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class FontHEntry implements Parcelable {

    public static final Parcelable.Creator<FontHEntry> CREATOR = new FontHEntryCreator();
    public static final int TEXT_H1 = 1000;
    public static final int TEXT_H2 = 1001;
    public static final int TEXT_H3 = 1002;
    /**
     * Committed offset; only this one goes into the Parcel and the copy constructor, and it
     * changes only through saveSizeCustom, resetDefault(false) or those constructors.
     */
    private int sizeCustom = 0;
    public int index;
    public float dateDayTextSize;
    public float dateTextSize;
    public float titleTextSize;
    public float contentTextSize;
    public float tagTextSize;
    public float printDateDayTextSize;
    public float printDateTextSize;
    public float printTitleTextSize;
    public float printContentTextSize;
    public float printTagTextSize;
    /**
     * Working offset that the current sizes include; onAddCustomSize compares against it to skip
     * repeated calls.
     */
    public int sizeCustomTemp = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    public static class FontHEntryCreator implements Parcelable.Creator<FontHEntry> {
        @Override
        public FontHEntry createFromParcel(Parcel parcel) {
            return new FontHEntry(parcel);
        }

        @Override
        public FontHEntry[] newArray(int i) {
            return new FontHEntry[i];
        }
    }

    public FontHEntry() {
        // With no argument the preset is TEXT_H3, giving for example dateDayTextSize 28,
        // titleTextSize 18 and contentTextSize 15.
        this(1002);
    }

    /**
     * The first ten assignments are overwritten by whichever table index selects, so only the
     * branch below decides the starting sizes; both offsets start at 0.
     */
    public FontHEntry(int index) {
        this.dateDayTextSize = 22.0f;
        this.dateTextSize = 16.0f;
        this.titleTextSize = 18.0f;
        this.contentTextSize = 15.0f;
        this.tagTextSize = 14.0f;
        this.printDateDayTextSize = this.dateDayTextSize;
        this.printDateTextSize = this.dateTextSize;
        this.printTitleTextSize = 16.0f;
        this.printContentTextSize = 10.0f;
        this.printTagTextSize = 9.0f;
        this.index = index;
        if (index == TEXT_H1) {
            this.dateDayTextSize = 32.0f;
            this.dateTextSize = 16.0f;
            this.titleTextSize = 22.0f;
            this.contentTextSize = 19.0f;
            this.tagTextSize = 14.0f;
            this.printDateDayTextSize = 26.0f;
            this.printDateTextSize = 18.0f;
            this.printTitleTextSize = 22.0f;
            this.printContentTextSize = 19.0f;
            this.printTagTextSize = 14.0f;
        } else {
            // Both TEXT_H2 and the fallback table share these two screen date sizes; only the
            // remaining eight differ.
            this.dateDayTextSize = 28.0f;
            this.dateTextSize = 14.0f;
            if (index == TEXT_H2) {
                this.titleTextSize = 20.0f;
                this.contentTextSize = 17.0f;
                this.tagTextSize = 14.0f;
                this.printDateDayTextSize = 24.0f;
                this.printDateTextSize = 17.0f;
                this.printTitleTextSize = 18.0f;
                this.printContentTextSize = 12.0f;
                this.printTagTextSize = 10.0f;
            } else {
                this.titleTextSize = 18.0f;
                this.contentTextSize = 15.0f;
                this.tagTextSize = 14.0f;
                this.printDateDayTextSize = 22.0f;
                this.printDateTextSize = 16.0f;
                this.printTitleTextSize = 16.0f;
                this.printContentTextSize = 10.0f;
                this.printTagTextSize = 9.0f;
            }
        }
    }

    /**
     * The sizes copied below are then replaced by onSetCustomSize, so the result depends only on
     * the source's index and sizeCustom. The source's sizeCustomTemp is not carried over: the
     * copy's working offset equals the source's committed one, so an adjustment that was never
     * saved is lost.
     */
    public FontHEntry(FontHEntry fontHEntry) {
        this.index = TEXT_H3;
        this.dateDayTextSize = 22.0f;
        this.dateTextSize = 16.0f;
        this.titleTextSize = 18.0f;
        this.contentTextSize = 15.0f;
        this.tagTextSize = 14.0f;
        this.printDateDayTextSize = this.dateDayTextSize;
        this.printDateTextSize = this.dateTextSize;
        this.printTitleTextSize = 16.0f;
        this.printContentTextSize = 10.0f;
        this.printTagTextSize = 9.0f;
        this.index = fontHEntry.index;
        this.dateDayTextSize = fontHEntry.dateDayTextSize;
        this.dateTextSize = fontHEntry.dateTextSize;
        this.titleTextSize = fontHEntry.titleTextSize;
        this.contentTextSize = fontHEntry.contentTextSize;
        this.tagTextSize = fontHEntry.tagTextSize;
        this.printDateDayTextSize = fontHEntry.printDateDayTextSize;
        this.printDateTextSize = fontHEntry.printDateTextSize;
        this.printTitleTextSize = fontHEntry.printTitleTextSize;
        this.printContentTextSize = fontHEntry.printContentTextSize;
        this.printTagTextSize = fontHEntry.printTagTextSize;
        this.sizeCustom = fontHEntry.sizeCustom;
        onSetCustomSize();
    }

    /**
     * Reads fields in writeToParcel's order; the ten sizes must still be consumed to reach
     * sizeCustom, but onSetCustomSize then rebuilds them from index and that offset.
     */
    public FontHEntry(Parcel parcel) {
        this.index = TEXT_H3;
        this.dateDayTextSize = 22.0f;
        this.dateTextSize = 16.0f;
        this.titleTextSize = 18.0f;
        this.contentTextSize = 15.0f;
        this.tagTextSize = 14.0f;
        this.printDateDayTextSize = this.dateDayTextSize;
        this.printDateTextSize = this.dateTextSize;
        this.printTitleTextSize = 16.0f;
        this.printContentTextSize = 10.0f;
        this.printTagTextSize = 9.0f;
        this.index = parcel.readInt();
        this.dateDayTextSize = parcel.readFloat();
        this.dateTextSize = parcel.readFloat();
        this.titleTextSize = parcel.readFloat();
        this.contentTextSize = parcel.readFloat();
        this.tagTextSize = parcel.readFloat();
        this.printDateDayTextSize = parcel.readFloat();
        this.printDateTextSize = parcel.readFloat();
        this.printTitleTextSize = parcel.readFloat();
        this.printContentTextSize = parcel.readFloat();
        this.printTagTextSize = parcel.readFloat();
        this.sizeCustom = parcel.readInt();
        onSetCustomSize();
    }

    // Recomputes all sizes from the defaults plus the saved custom offset.
    private void onSetCustomSize() {
        resetDefault(true);
        int sizeCustom = this.sizeCustom;
        // Aligning the working offset with the committed one lets later onAddCustomSize and
        // onReStoreCustomSize start from the saved state. Example: index TEXT_H2 with sizeCustom 2
        // gives titleTextSize 22 and printTagTextSize 12.
        this.sizeCustomTemp = sizeCustom;
        this.dateDayTextSize = ((float) sizeCustom) + this.dateDayTextSize;
        this.dateTextSize = ((float) sizeCustom) + this.dateTextSize;
        this.titleTextSize = ((float) sizeCustom) + this.titleTextSize;
        this.contentTextSize = ((float) sizeCustom) + this.contentTextSize;
        this.tagTextSize = ((float) sizeCustom) + this.tagTextSize;
        this.printDateDayTextSize = ((float) sizeCustom) + this.printDateDayTextSize;
        this.printDateTextSize = ((float) sizeCustom) + this.printDateTextSize;
        this.printTitleTextSize = ((float) sizeCustom) + this.printTitleTextSize;
        this.printContentTextSize = ((float) sizeCustom) + this.printContentTextSize;
        this.printTagTextSize = ((float) sizeCustom) + this.printTagTextSize;
        reCheckDown();

    }

    private void reCheckDown() {

    }

    public float getContentTextSize() {
        return this.contentTextSize;
    }

    public float getDateDayTextSize() {
        return this.dateDayTextSize;
    }

    public float getDateTextSize() {
        return this.dateTextSize;
    }

    public int getIndex() {
        return this.index;
    }

    public float getPrintContentTextSize() {
        return this.printContentTextSize;
    }

    public float getPrintDateDayTextSize() {
        return this.printDateDayTextSize;
    }

    /**
     * Fixed value that ignores both index and the custom offset.
     */
    public float getPrintDateDayTextSizeDefault() {
        return 16.0f;
    }

    public float getPrintDateTextSize() {
        return this.printDateTextSize;
    }

    public float getPrintTagTextSize() {
        return this.printTagTextSize;
    }

    public float getPrintTitleTextSize() {
        return this.printTitleTextSize;
    }

    public float getTagTextSize() {
        return this.tagTextSize;
    }

    public float getTitleTextSize() {
        return this.titleTextSize;
    }

    public void isIndexInvalid() {

    }

    /**
     * Sets the offset as an absolute value measured from the preset. Example: TEXT_H3 with working
     * offset 0, called with 3, gives contentTextSize 18 and printTagTextSize 12 and returns true;
     * a second call with 3 returns false and changes nothing. sizeCustom stays as it was until
     * saveSizeCustom.
     */
    public boolean onAddCustomSize(int sizeCustomTemp) {
        if (this.sizeCustomTemp == sizeCustomTemp) {
            return false;
        }
        resetDefault(true);
        this.sizeCustomTemp = sizeCustomTemp;
        this.dateDayTextSize += (float) sizeCustomTemp;
        this.dateTextSize += (float) sizeCustomTemp;
        this.titleTextSize += (float) sizeCustomTemp;
        this.contentTextSize += (float) sizeCustomTemp;
        this.tagTextSize += (float) sizeCustomTemp;
        this.printDateDayTextSize += (float) sizeCustomTemp;
        this.printDateTextSize += (float) sizeCustomTemp;
        this.printTitleTextSize += (float) sizeCustomTemp;
        this.printContentTextSize += (float) sizeCustomTemp;
        this.printTagTextSize += (float) sizeCustomTemp;
        reCheckDown();
        return true;
    }

    /**
     * Steps the offset by one relative to the current sizes instead of rebuilding from the preset,
     * so values set through the setters stay and are shifted too. Example: contentTextSize 15 with
     * shrink true becomes 14, and sizeCustomTemp drops by 1. Nothing in this method limits how
     * small the sizes get.
     */
    public void onCustomSize(boolean shrink) {
        int step = -1;

        if (!shrink) {
            step = 1;
        }
        this.sizeCustomTemp += step;
        this.dateDayTextSize += (float) step;
        this.dateTextSize += (float) step;
        this.titleTextSize += (float) step;
        this.contentTextSize += (float) step;
        this.tagTextSize += (float) step;
        this.printDateDayTextSize += (float) step;
        this.printDateTextSize += (float) step;
        this.printTitleTextSize += (float) step;
        this.printContentTextSize += (float) step;
        this.printTagTextSize += (float) step;
        reCheckDown();
    }

    /**
     * Rebuilds every size from the preset plus the working offset, which drops any changes made
     * through the setters.
     */
    public void onReStoreCustomSize() {
        resetDefault(true);
        this.dateDayTextSize += (float) this.sizeCustomTemp;
        this.dateTextSize += (float) this.sizeCustomTemp;
        this.titleTextSize += (float) this.sizeCustomTemp;
        this.contentTextSize += (float) this.sizeCustomTemp;
        this.tagTextSize += (float) this.sizeCustomTemp;
        this.printDateDayTextSize += (float) this.sizeCustomTemp;
        this.printDateTextSize += (float) this.sizeCustomTemp;
        this.printTitleTextSize += (float) this.sizeCustomTemp;
        this.printContentTextSize += (float) this.sizeCustomTemp;
        this.printTagTextSize += (float) this.sizeCustomTemp;
        reCheckDown();
    }

    /**
     * With keepCustomSize true both offsets stay untouched, which is how the internal callers use
     * it before adding an offset back. With false both offsets become 0, so the sizes end at the
     * bare preset.
     */
    public void resetDefault(boolean keepCustomSize) {
        if (this.index == TEXT_H1) {
            this.dateDayTextSize = 32.0f;
            this.dateTextSize = 16.0f;
            this.titleTextSize = 22.0f;
            this.contentTextSize = 19.0f;
            this.tagTextSize = 14.0f;
            this.printDateDayTextSize = 26.0f;
            this.printDateTextSize = 18.0f;
            this.printTitleTextSize = 22.0f;
            this.printContentTextSize = 19.0f;
            this.printTagTextSize = 14.0f;
        } else {
            this.dateDayTextSize = 28.0f;
            this.dateTextSize = 14.0f;
            if (this.index == TEXT_H2) {
                this.titleTextSize = 20.0f;
                this.contentTextSize = 17.0f;
                this.tagTextSize = 14.0f;
                this.printDateDayTextSize = 24.0f;
                this.printDateTextSize = 17.0f;
                this.printTitleTextSize = 18.0f;
                this.printContentTextSize = 12.0f;
                this.printTagTextSize = 10.0f;
            } else {
                this.titleTextSize = 18.0f;
                this.contentTextSize = 15.0f;
                this.tagTextSize = 14.0f;
                this.printDateDayTextSize = 22.0f;
                this.printDateTextSize = 16.0f;
                this.printTitleTextSize = 16.0f;
                this.printContentTextSize = 10.0f;
                this.printTagTextSize = 9.0f;
            }
        }
        // When both offsets are cleared, the next onAddCustomSize(0) returns false, since the
        // working offset is already 0.
        if (!keepCustomSize) {
            this.sizeCustom = 0;
            this.sizeCustomTemp = 0;
        }
    }

    /**
     * Only sizeCustom survives parceling and copying, so a change made through the offset methods
     * is lost there unless this runs first.
     */
    public void saveSizeCustom() {
        this.sizeCustom = this.sizeCustomTemp;
    }

    public void setContentTextSize(float contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    public void setDateDayTextSize(float dateDayTextSize) {
        this.dateDayTextSize = dateDayTextSize;
    }

    public void setDateTextSize(float dateTextSize) {
        this.dateTextSize = dateTextSize;
    }

    /**
     * Changing the index does not touch the sizes; call resetDefault or onReStoreCustomSize
     * afterwards to apply the new preset.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setPrintContentTextSize(float printContentTextSize) {
        this.printContentTextSize = printContentTextSize;
    }

    public void setPrintDateDayTextSize(float printDateDayTextSize) {
        this.printDateDayTextSize = printDateDayTextSize;
    }

    public void setPrintDateTextSize(float printDateTextSize) {
        this.printDateTextSize = printDateTextSize;
    }

    public void setPrintTagTextSize(float printTagTextSize) {
        this.printTagTextSize = printTagTextSize;
    }

    public void setPrintTitleTextSize(float printTitleTextSize) {
        this.printTitleTextSize = printTitleTextSize;
    }

    public void setTagTextSize(float tagTextSize) {
        this.tagTextSize = tagTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order must match the Parcel constructor. The sizes written here are read back but
        // then rebuilt from index and sizeCustom.
        parcel.writeInt(this.index);
        parcel.writeFloat(this.dateDayTextSize);
        parcel.writeFloat(this.dateTextSize);
        parcel.writeFloat(this.titleTextSize);
        parcel.writeFloat(this.contentTextSize);
        parcel.writeFloat(this.tagTextSize);
        parcel.writeFloat(this.printDateDayTextSize);
        parcel.writeFloat(this.printDateTextSize);
        parcel.writeFloat(this.printTitleTextSize);
        parcel.writeFloat(this.printContentTextSize);
        parcel.writeFloat(this.printTagTextSize);
        parcel.writeInt(this.sizeCustom);
    }
}
