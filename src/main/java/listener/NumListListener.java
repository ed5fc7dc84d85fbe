package listener;

import diary.journal.daily.mood.diarywithlock.entry.NumListMDEntry;

/**
 * Told by the list style panel which list style was picked, and whether the panel was closed
 * keeping (true) or cancelling (false) the picks.
 */
public interface NumListListener {
    void onNumListSelected(NumListMDEntry entry);

    void onActionResult(boolean apply);
}
