package dialog;

/** Shared flag for the backup screen's result dialogs: true while the run counts as failed. */
public class ErrorDialogOptions {
    public boolean failed;
}
