package diary.notelist;

import java.util.ArrayList;

import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

/** One tag with the diaries that carry it, as listed by the tag search and tag settings. */
public class TagItem {

    private final String tagName;
    private final ArrayList<DiaryEntry> entries;

    public TagItem(String tagName, ArrayList<DiaryEntry> entries) {
        this.tagName = tagName;
        this.entries = entries;
    }

    public String getTagName() {
        return tagName;
    }

    public ArrayList<DiaryEntry> getEntries() {
        return entries;
    }

    public int getCount() {
        return entries == null ? 0 : entries.size();
    }
}
