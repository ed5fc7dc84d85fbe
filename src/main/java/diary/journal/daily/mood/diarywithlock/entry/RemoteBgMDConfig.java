/*
 * Carries a list of BackgroundEntryNew items as a Parcelable, so the whole list can be passed in
 * one Parcel. Each element is written with writeTypedList and rebuilt with
 * BackgroundEntryNew.CREATOR.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteBgMDConfig implements Parcelable {
    public static final Creator<RemoteBgMDConfig> CREATOR = new RemoteBgMDConfigCreator();
    /**
     * Starts empty, so a default-constructed config never returns null; setBgList can still store
     * null.
     */
    private List<BackgroundEntryNew> bgList = new ArrayList<>();

    public RemoteBgMDConfig() {
    }

    public RemoteBgMDConfig(Parcel in) {
        // If a null list was written, createTypedArrayList returns null, so bgList can be null
        // after unparceling.
        this.bgList = in.createTypedArrayList(BackgroundEntryNew.CREATOR);
    }

    public List<BackgroundEntryNew> getBgList() {
        return this.bgList;
    }

    public void setBgList(List<BackgroundEntryNew> bgList) {
        this.bgList = bgList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.bgList);
    }

    /**
     * Replaces the current list with the parcel's contents, the same way the Parcel constructor
     * fills it.
     */
    public void readFromParcel(Parcel source) {
        this.bgList = source.createTypedArrayList(BackgroundEntryNew.CREATOR);
    }

    public static class RemoteBgMDConfigCreator implements Creator<RemoteBgMDConfig> {
        @Override
        public RemoteBgMDConfig createFromParcel(Parcel in) {
            return new RemoteBgMDConfig(in);
        }

        @Override
        public RemoteBgMDConfig[] newArray(int size) {
            return new RemoteBgMDConfig[size];
        }
    }
}
