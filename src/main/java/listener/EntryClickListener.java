package listener;

/**
 * Told which entry of a list was tapped, and at which position.
 */
public interface EntryClickListener<T> {
    void onEntryClick(T entry, int position);
}
