/*
 * Note list in which a null entry stands for a special row, with sections always enabled.
 * getViewType maps a null item to noteViewType, and createHolder inflates home_note_list_adapter
 * for that type. bindEntry sends a null entry to the onEmptyHolder hook instead of the base
 * binding.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.notelist.EntryViewHolder;
import diary.notelist.NoteListAdapter;

public class HomeNoteAdapter extends NoteListAdapter {
    public int noteViewType = 1001;
    public Activity activity = null;
    /** Set by the home screen that shows this list. */
    public boolean homeMode = false;

    @Override
    public boolean bindEntry(EntryViewHolder entryHolder, DiaryEntry diaryEntry) {
        // Returns false for the null row and skips the base binding.
        if (diaryEntry == null) {
            onEmptyHolder(entryHolder);
            return false;
        }
        return super.bindEntry(entryHolder, diaryEntry);
    }

    @Override
    public boolean isSectionsEnabled() {
        return true;
    }

    /**
     * Does nothing here; a subclass can override it to fill the special row.
     */
    public void onEmptyHolder(EntryViewHolder entryHolder) {
    }
    @Override
    public EntryViewHolder createHolder(ViewGroup parent, int viewType) {
        return viewType == noteViewType ? createLayoutHolder(parent, R.layout.home_note_list_adapter)
                : super.createHolder(parent, viewType);
    }

    @Override
    public int getViewType(int position) {
        // For example, with noteViewType 1001, any position whose item is null gets view type
        // 1001, and every other position keeps the base type.
        return getItem(position) == null ? noteViewType : super.getViewType(position);
    }
}
