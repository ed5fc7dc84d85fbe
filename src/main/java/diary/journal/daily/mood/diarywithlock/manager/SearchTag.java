package diary.journal.daily.mood.diarywithlock.manager;

import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;

/**
 * A diary tag with the number of non-deleted diaries that carry it, as counted by
 * DiaryManager.getTagStats for the search panel's tag chips.
 */
public class SearchTag {
    private final DiaryTagInfo tagInfo;
    private int count;

    public SearchTag(DiaryTagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return tagInfo != null ? tagInfo.getTag() : null;
    }

    /** A tag with a non-empty name can be shown and opened. */
    public boolean isValid() {
        String name = getName();
        return name != null && !name.trim().isEmpty();
    }
}
