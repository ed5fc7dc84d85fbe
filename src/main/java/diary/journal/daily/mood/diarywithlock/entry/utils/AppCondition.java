/*
 * Parcelable holder for an app condition string and an enabled flag. Android can pass it between
 * components through CREATOR, and Gson can map it to JSON, where the string uses the key
 * "app_condition".
 */
package diary.journal.daily.mood.diarywithlock.entry.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppCondition implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<AppCondition> CREATOR = new AppConditionCreator();
    @SerializedName("app_condition")
    public String appCondition;
    public boolean enabled;

    public AppCondition() {
    }

    public AppCondition(AppCondition appTheme) {
        this.appCondition = appTheme.appCondition;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: the string first, then one
     * byte where any nonzero value means true. Changing either method means changing both.
     */
    public AppCondition(Parcel in) {
        appCondition = in.readString();
        enabled = in.readByte() != 0;
    }

    public String getAppCondition() {
        return appCondition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appCondition);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static class AppConditionCreator implements Creator<AppCondition> {
        @Override
        public AppCondition createFromParcel(Parcel in) {
            return new AppCondition(in);
        }

        @Override
        public AppCondition[] newArray(int size) {
            return new AppCondition[size];
        }
    }
}
