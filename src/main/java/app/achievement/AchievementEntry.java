/*
 * Holds one entry's progress (an id, a current step, a target, a displayed step, a type and an
 * enabled flag) and carries it across Android Parcels. The progress checks compare step with
 * target. isComplete is true once step reaches target. isTrackable is true only for entries whose
 * type is not 10, whose target is above 1, and whose step is started but not past the target.
 * Equality rests on the id alone, so two entries with the same id are equal whatever their
 * progress. The parcel constructor must read fields in the order writeToParcel writes them.
 */
package app.achievement;

import android.os.Parcel;
import android.os.Parcelable;

public class AchievementEntry implements Parcelable {
    /**
     * Used by Parcel, and by AchievementSet's typed list reading, to rebuild entries.
     */
    public static final Creator<AchievementEntry> CREATOR = new AchievementEntryCreator();
    public String achieveId;
    public boolean enabled;
    public int step;
    public int stepDisplayed;
    public int target;
    public int type;

    /**
     * A blank entry starts enabled, with every int at 0 and a null id.
     */
    public AchievementEntry() {
        this.enabled = true;
    }

    public AchievementEntry(int type, String id, int step, int target, int stepDisplay) {
        this.type = type;
        this.achieveId = id;
        this.step = step;
        this.target = target;
        this.stepDisplayed = stepDisplay;
        this.enabled = true;
    }

    public AchievementEntry(Parcel source) {
        boolean z = true;
        this.achieveId = source.readString();
        this.step = source.readInt();
        this.target = source.readInt();
        this.stepDisplayed = source.readInt();
        // Any nonzero byte reads as enabled, which matches the 1 or 0 that writeToParcel writes.
        if (source.readByte() == (byte) 0) {
            z = false;
        }
        this.enabled = z;
        this.type = source.readInt();
    }

    /**
     * Copies all six fields, so a copied entry can change its progress without touching the
     * source.
     */
    public AchievementEntry(AchievementEntry in) {
        this.achieveId = in.achieveId;
        this.step = in.step;
        this.target = in.target;
        this.stepDisplayed = in.stepDisplayed;
        this.type = in.type;
        this.enabled = in.enabled;
    }

    public String getAchieveId() {
        return this.achieveId;
    }

    public int getStep() {
        return this.step;
    }

    public int getStepDisplayed() {
        return this.stepDisplayed;
    }

    public int getTarget() {
        return this.target;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: type 3, target 5, step 3 gives true, while step 0, step 6 or target 1 give false.
     */
    public boolean isTrackable() {
        return !isSpecialType() && getTarget() > 1 && getStep() > 0 && getStep() <= getTarget();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // An entry with a null id equals only itself, even when compared with another entry whose
        // id is also null.
        if (obj instanceof AchievementEntry) {
            String str = this.achieveId;
            if (str != null) {
                return str.equals(((AchievementEntry) obj).achieveId);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to identity hashing when the id is null, which keeps hashCode consistent with
        // equals for such entries.
        return this.achieveId != null ? this.achieveId.hashCode() : super.hashCode();
    }

    public boolean isSpecialType() {
        return 10 == this.type;
    }

    /**
     * True for step 5 of target 5 and also for step 7 of 5; with a target of 0 or less, step 0
     * already counts as complete.
     */
    public boolean isComplete() {
        return this.step >= this.target;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setAchieveId(String achieveId) {
        this.achieveId = achieveId;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setStepDisplayed(int stepDisplayed) {
        this.stepDisplayed = stepDisplayed;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AchievementEntry{achieveId='" + this.achieveId + '\'' + ", step=" + this.step + ", target=" + this.target + ", stepDisplayed=" + this.stepDisplayed + ", enable=" + this.enabled + ", type=" + this.type + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, step, target, stepDisplayed, enabled byte, type) must match the
        // Parcel constructor exactly.
        dest.writeString(this.achieveId);
        dest.writeInt(this.step);
        dest.writeInt(this.target);
        dest.writeInt(this.stepDisplayed);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeInt(this.type);
    }

    public static class AchievementEntryCreator implements Creator<AchievementEntry> {
        @Override
        public AchievementEntry createFromParcel(Parcel parcel) {
            return new AchievementEntry(parcel);
        }

        @Override
        public AchievementEntry[] newArray(int i) {
            return new AchievementEntry[i];
        }
    }
}
