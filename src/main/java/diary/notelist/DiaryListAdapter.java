package diary.notelist;

/**
 * Plain diary card list without section headers (search results, the diaries of one tag).
 */
public class DiaryListAdapter extends NoteListAdapter {

    @Override
    public boolean isSectionsEnabled() {
        return false;
    }
}
