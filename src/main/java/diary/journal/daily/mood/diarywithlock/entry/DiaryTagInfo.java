/*
 * Wraps one diary tag string. Equality and hashing use that string, so tags can be compared,
 * deduplicated in hash-based collections and passed between Android components as a Parcelable.
 */
package diary.journal.daily.mood.diarywithlock.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.json.JSONObject;

public class DiaryTagInfo implements Parcelable {

    public String tag;

    @Override
    public int describeContents() {
        return 0;
    }

    public DiaryTagInfo(){

    }

    /**
     * Uses optString, so a missing tag key yields optString's default instead of throwing.
     */
    public DiaryTagInfo(JSONObject object) {
        tag = object.optString("tag");
    }

    public DiaryTagInfo(String tag) {
        this.tag = tag;
    }

    public DiaryTagInfo(DiaryTagInfo diaryTagInfo) {
        this.tag = diaryTagInfo.tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Two distinct instances are equal only when both tags are the same non-null string. A null
     * tag equals only the same instance, although hashCode still gives matching hashes for such
     * instances.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DiaryTagInfo) {
            DiaryTagInfo other = (DiaryTagInfo) obj;
            return tag != null && tag.equals(other.tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag);
    }

    @Override
    public String toString() {
        return "DiaryTagInfo{" +
                "tag='" + tag + '\'' +
                '}';
    }

    /**
     * Reads the single string written by writeToParcel.
     */
    public DiaryTagInfo(Parcel in) {
        this.tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
    }

    /**
     * Android requires this static field to be named CREATOR to rebuild tags from a Parcel.
     */
    public static final Parcelable.Creator<DiaryTagInfo> CREATOR = new TagInfoCreator();
    public static class TagInfoCreator implements Parcelable.Creator<DiaryTagInfo> {
        @Override
        public DiaryTagInfo createFromParcel(Parcel parcel) {
            return new DiaryTagInfo(parcel);
        }
        @Override
        public DiaryTagInfo[] newArray(int i) {
            return new DiaryTagInfo[i];
        }
    }
}
