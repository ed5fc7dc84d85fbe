package app.remoteconfig;

/** Exception type for when a fetch is throttled. */
public class ThrottledFetchException extends RemoteConfigException {

    private final long throttleEndTime;

    /**
     * Uses a fixed default message and stores the end time as given.
     */
    public ThrottledFetchException(long throttleEndTime) {
        this("Fetch was throttled.", throttleEndTime);
    }

    public ThrottledFetchException(String message, long throttleEndTime) {
        super(message);
        this.throttleEndTime = throttleEndTime;
    }

    /** Returns the time at which the throttling ends. */
    public long getThrottleEndTime() {
        return throttleEndTime;
    }
    
}
