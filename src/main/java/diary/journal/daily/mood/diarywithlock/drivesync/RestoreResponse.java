package diary.journal.daily.mood.diarywithlock.drivesync;

/**
 * Result of a Drive restore. Codes: 100 failed (no network or no access), 200 stopped by an
 * error while files were being fetched or unpacked, 300 done. A done restore with failed files
 * is a partial failure.
 */
public class RestoreResponse {
    public static final int CODE_FAILED = 100;
    public static final int CODE_ERROR = 200;
    public static final int CODE_DONE = 300;

    private int code;
    private final int failCount;
    private final int totalCount;
    public String message;

    public RestoreResponse(int code, String message) {
        this(code, 0, 0, message);
    }

    public RestoreResponse(int code, int failCount, int totalCount, String message) {
        this.code = code;
        this.failCount = failCount;
        this.totalCount = totalCount;
        this.message = message != null ? message : "";
    }

    public int getCode() {
        return code;
    }

    /**
     * Marks a run that did not end as a clean success. An error (200) or a done run with failed
     * files (300) keeps its code, so the screen can still tell them apart; any other code reads
     * as failed (100).
     */
    public void markFailed() {
        if (code != CODE_ERROR && code != CODE_DONE) {
            code = CODE_FAILED;
        }
    }

    public boolean isFailed() {
        return code == CODE_FAILED;
    }

    /** Stopped by an error part-way through fetching or unpacking. */
    public boolean isProcessing() {
        return code == CODE_ERROR;
    }

    public boolean isSuccess() {
        return code == CODE_DONE && failCount == 0;
    }

    public boolean isPartialFailure() {
        return code == CODE_DONE && failCount > 0;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
