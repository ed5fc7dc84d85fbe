/*
 * A named group of mood entries with premium, checked and new-pack flags and a proIndex defaulting
 * to 1. It crosses a Parcel together with its MoodEntry list through MoodEntry.CREATOR. Packs are
 * compared by name, ignoring case. newPack together with AppPrefs decides whether the pack still
 * counts as updated and unseen.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.util.AppPrefs;
import app.util.UiUtils;

public class MoodPack implements Parcelable {
    public static final Creator<MoodPack> CREATOR = new MoodPackCreator();
    public String packName;
    public int proIndex = 1;
    public boolean premium;
    public List<MoodEntry> moodEntryList;
    public boolean checked;
    /**
     * Not parceled, so it reads false after unparceling.
     */
    public boolean newPack;

    public MoodPack() {
    }

    public MoodPack(String packName, boolean premium, List<MoodEntry> moodEntryList) {
        this.packName = packName;
        this.premium = premium;
        this.moodEntryList = moodEntryList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: name, proIndex, premium, entry list,
        // checked.
        dest.writeString(packName);
        dest.writeInt(proIndex);
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeTypedList(moodEntryList);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    public MoodPack(Parcel in) {
        this.packName = in.readString();
        this.proIndex = in.readInt();
        this.premium = in.readByte() != 0;
        this.moodEntryList = in.createTypedArrayList(MoodEntry.CREATOR);
        this.checked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Names differing only in case are equal, and a pack with a null name equals only itself.
     * hashCode applies UiUtils.hashIgnoreCase to the same name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof MoodPack) {
            MoodPack other = (MoodPack) obj;
            return packName != null && packName.equalsIgnoreCase(other.packName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return UiUtils.hashIgnoreCase(packName);
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public int getProIndex() {
        return proIndex;
    }

    public void setProIndex(int proIndex) {
        this.proIndex = proIndex;
    }

    public boolean isNewPack() {
        return newPack;
    }

    public void setNewPack(boolean newPack) {
        this.newPack = newPack;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * True only for a pack flagged new whose name AppPrefs has not recorded as shown.
     */
    public boolean isPackUpdateAndNoShow() {
        return this.isNewPack() && !AppPrefs.isMoodPackShown(packName);
    }

    public List<MoodEntry> getMoodEntryList() {
        return moodEntryList;
    }

    public void setMoodEntryList(List<MoodEntry> moodEntryList) {
        this.moodEntryList = moodEntryList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static class MoodPackCreator implements Creator<MoodPack> {
        public MoodPack createFromParcel(Parcel in) {
            return new MoodPack(in);
        }

        public MoodPack[] newArray(int size) {
            return new MoodPack[size];
        }
    }
}
