package state;

/**
 * Multi-select state of the home list, shared between the list and its toolbar.
 */
public class SelectionState {
    /** Every item of the list is selected. */
    public static boolean allSelected;
    /** How many items are selected now. */
    public static int selectedCount;
}
