package diary.journal.daily.mood.diarywithlock.drivesync;

/**
 * Result of a Drive backup: whether it succeeded, the collected error text, and whether it stopped
 * because a local zip failed its check before upload (shown as "not enough space").
 */
public class BackupResponse {
    public boolean success;
    public String message;
    private boolean zipCheckFailed;

    public BackupResponse(boolean success, String message) {
        this.success = success;
        this.message = message != null ? message : "";
    }

    public void setZipCheckFailed(boolean zipCheckFailed) {
        this.zipCheckFailed = zipCheckFailed;
    }

    public boolean isZipCheckFailed() {
        return zipCheckFailed;
    }
}
