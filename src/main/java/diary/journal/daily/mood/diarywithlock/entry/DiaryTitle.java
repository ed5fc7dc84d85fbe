/*
 * Bundles two DiaryBodyText values, a MoodEntry and a boolean flag so they can pass between
 * Android components as one Parcelable. writeToParcel writes the three objects and then one byte,
 * and the Parcel constructor reached through CREATOR reads them back in that same order, so the
 * two must always change together. The copy constructor gives a second holder that points at the
 * same three objects.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class DiaryTitle implements Parcelable {
    public static class DiaryTitleCreator implements Parcelable.Creator<DiaryTitle> {

        @Override
        public DiaryTitle createFromParcel(Parcel parcel) {
            return new DiaryTitle(parcel);
        }

        @Override
        public DiaryTitle[] newArray(int i) {
            return new DiaryTitle[i];
        }
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel, so it must
     * stay public, static and named exactly this.
     */
    public static final Parcelable.Creator<DiaryTitle> CREATOR = new DiaryTitleCreator();

    public DiaryBodyText titleText;

    public DiaryBodyText timeText;

    public MoodEntry moodEntry;

    public boolean recorded;

    public DiaryTitle() {
    }

    public DiaryTitle(Parcel parcel) {
        // Each object is read with its own class's loader, in the order writeToParcel wrote it; a
        // null written there comes back as null here.
        this.titleText = (DiaryBodyText) parcel.readParcelable(DiaryBodyText.class.getClassLoader());
        this.timeText = (DiaryBodyText) parcel.readParcelable(DiaryBodyText.class.getClassLoader());
        this.moodEntry = (MoodEntry) parcel.readParcelable(MoodEntry.class.getClassLoader());
        // The flag travels as a single byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads as true.
        this.recorded = parcel.readByte() != 0;
    }

    /**
     * Shallow copy: both objects share the same DiaryBodyText and MoodEntry instances, so changing
     * one of those through either holder shows in the other.
     */
    public DiaryTitle(DiaryTitle diaryTitle) {
        this.titleText = diaryTitle.titleText;
        this.timeText = diaryTitle.timeText;
        this.moodEntry = diaryTitle.moodEntry;
        this.recorded = diaryTitle.recorded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MoodEntry getMoodEntry() {
        return this.moodEntry;
    }

    public DiaryBodyText getTimeText() {
        return this.timeText;
    }

    public DiaryBodyText getTitleText() {
        return this.titleText;
    }

    public boolean isRecorded() {
        return this.recorded;
    }

    public void setMoodEntry(MoodEntry moodEntry) {
        this.moodEntry = moodEntry;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    public void setTimeText(DiaryBodyText diaryBodyText) {
        this.timeText = diaryBodyText;
    }

    public void setTitleText(DiaryBodyText diaryBodyText) {
        this.titleText = diaryBodyText;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order here must match the Parcel constructor; the flags value i is passed on so the
        // nested objects write with the same flags.
        parcel.writeParcelable(this.titleText, i);
        parcel.writeParcelable(this.timeText, i);
        parcel.writeParcelable(this.moodEntry, i);
        parcel.writeByte(this.recorded ? (byte) 1 : 0);
    }
}
