package dialog;

/** The item picked so far in the backup-reminder list dialog (index into its choices). */
public class ReminderSelection {
    public int selectedIndex;
}
