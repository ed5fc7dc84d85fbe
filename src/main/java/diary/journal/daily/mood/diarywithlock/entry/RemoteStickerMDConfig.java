/*
 * Carries a list of RemoteStickerMDPack items as a Parcelable, so the list can be passed in one
 * Parcel. Each pack is written with writeTypedList and rebuilt with RemoteStickerMDPack.CREATOR.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteStickerMDConfig implements Parcelable {
    public static final Creator<RemoteStickerMDConfig> CREATOR = new RemoteStickerMDConfigCreator();
    /**
     * Public and initialized empty, so a default-constructed config has a usable list;
     * setRemotePacks can still store null.
     */
    public List<RemoteStickerMDPack> remotePacks = new ArrayList<>();

    public RemoteStickerMDConfig() {
    }

    public RemoteStickerMDConfig(Parcel in) {
        // A null list written by writeToParcel comes back as null, not as an empty list.
        remotePacks = in.createTypedArrayList(RemoteStickerMDPack.CREATOR);
    }

    public List<RemoteStickerMDPack> getRemotePacks() {
        return this.remotePacks;
    }

    public void setRemotePacks(List<RemoteStickerMDPack> remotePacks) {
        this.remotePacks = remotePacks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(remotePacks);
    }

    public static class RemoteStickerMDConfigCreator implements Creator<RemoteStickerMDConfig> {
        @Override
        public RemoteStickerMDConfig createFromParcel(Parcel in) {
            return new RemoteStickerMDConfig(in);
        }

        @Override
        public RemoteStickerMDConfig[] newArray(int size) {
            return new RemoteStickerMDConfig[size];
        }
    }
}
