/*
 * Groups entries with five lists of ids, three flags and a total, and moves the whole group across
 * Android Parcels. Entries travel as typed AchievementEntry parcels and the id lists as string
 * lists. Because of that, a list that is null on write comes back null on read. The copy
 * constructor makes a deep copy, with fresh lists and fresh entry objects. The getters and
 * setters, by contrast, share list references with the caller. Reading must follow the field order
 * that writeToParcel uses.
 */
package app.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AchievementSet implements Parcelable {

    /**
     * Parcel uses this to rebuild sets, and through it each nested entry via
     * AchievementEntry.CREATOR.
     */
    public static final Creator<AchievementSet> CREATOR = new AchievementSetCreator();
    public boolean completed;
    public boolean enabled;
    public List<AchievementEntry> entries;
    public List<String> hiddenIds;
    public List<String> lockedIds;
    public List<String> reportedIds;
    public List<String> shownIds;
    public int total;
    public List<String> unlockedIds;
    public boolean visible;

    /**
     * Leaves every list null, every flag false and total at 0, so callers must set the lists
     * before iterating them.
     */
    public AchievementSet() {
    }

    /**
     * Reads three flag bytes, then unlocked ids, entries, reported, shown, hidden and locked ids,
     * then total. This order mirrors writeToParcel, and a change to one must be made to both.
     */
    public AchievementSet(Parcel source) {
        boolean z = false;
        this.completed = source.readByte() != (byte) 0;
        if (source.readByte() != (byte) 0) {
            z = true;
        }
        this.enabled = z;
        this.visible = source.readByte() != (byte) 0;
        this.unlockedIds = source.createStringArrayList();
        this.entries = source.createTypedArrayList(AchievementEntry.CREATOR);
        this.reportedIds = source.createStringArrayList();
        this.shownIds = source.createStringArrayList();
        this.hiddenIds = source.createStringArrayList();
        this.lockedIds = source.createStringArrayList();
        this.total = source.readInt();
    }

    /**
     * Each non-null list is copied into a new ArrayList, so adding or removing ids on the copy
     * leaves the source set intact; null lists stay null.
     */
    public AchievementSet(AchievementSet set) {
        this.completed = set.completed;
        this.enabled = set.enabled;
        this.visible = set.visible;
        this.total = set.total;
        if (set.unlockedIds != null) {
            this.unlockedIds = new ArrayList(set.unlockedIds);
        }
        if (set.shownIds != null) {
            this.shownIds = new ArrayList(set.shownIds);
        }
        if (set.hiddenIds != null) {
            this.hiddenIds = new ArrayList(set.hiddenIds);
        }
        if (set.lockedIds != null) {
            this.lockedIds = new ArrayList(set.lockedIds);
        }
        if (set.entries != null) {
            // Entries are cloned one by one, because copying only the list would let the copy and
            // the source share mutable AchievementEntry objects.
            List entries = new ArrayList();
            for (AchievementEntry entry : set.entries) {
                entries.add(new AchievementEntry(entry));
            }
            this.entries = entries;
        }
        if (set.reportedIds != null) {
            this.reportedIds = new ArrayList(set.reportedIds);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show up in this set and
     * in whatever is later parceled.
     */
    public List<AchievementEntry> getEntries() {
        return this.entries;
    }

    public List<String> getReportedIds() {
        return this.reportedIds;
    }

    public List<String> getUnlockedIds() {
        return this.unlockedIds;
    }

    public List<String> getHiddenIds() {
        return this.hiddenIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getLockedIds() {
        return this.lockedIds;
    }

    public List<String> getShownIds() {
        return this.shownIds;
    }

    public int getTotal() {
        return this.total;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    /**
     * Stores the given reference as is, so later changes by the caller affect this set.
     */
    public void setEntries(List<AchievementEntry> list) {
        this.entries = list;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setVisible(boolean z) {
        this.visible = z;
    }

    public void setCompleted(boolean z) {
        this.completed = z;
    }

    public void setReportedIds(List<String> list) {
        this.reportedIds = list;
    }

    public void setUnlockedIds(List<String> list) {
        this.unlockedIds = list;
    }

    public void setHiddenIds(List<String> list) {
        this.hiddenIds = list;
    }

    public void setShownIds(List<String> list) {
        this.shownIds = list;
    }

    public void setTotal(int i) {
        this.total = i;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as 1 or 0, and the reading constructor treats any nonzero byte as
        // true.
        byte b;
        byte b2 = (byte) 1;
        dest.writeByte(this.completed ? (byte) 1 : (byte) 0);
        if (this.enabled) {
            b = (byte) 1;
        } else {
            b = (byte) 0;
        }
        dest.writeByte(b);
        if (!this.visible) {
            b2 = (byte) 0;
        }
        dest.writeByte(b2);
        // writeStringList and writeTypedList record a null list distinctly, so a null list reads
        // back as null rather than as an empty list.
        dest.writeStringList(this.unlockedIds);
        dest.writeTypedList(this.entries);
        dest.writeStringList(this.reportedIds);
        dest.writeStringList(this.shownIds);
        dest.writeStringList(this.hiddenIds);
        dest.writeStringList(this.lockedIds);
        dest.writeInt(this.total);
    }

    public static class AchievementSetCreator implements Creator<AchievementSet> {
        @Override
        public AchievementSet createFromParcel(Parcel parcel) {
            return new AchievementSet(parcel);
        }

        @Override
        public AchievementSet[] newArray(int i) {
            return new AchievementSet[i];
        }
    }
}
