package app.remoteconfig;

/**
 * Class representing Firebase Remote Config settings.
 */
public class RemoteConfigSettings {

    private final long fetchTimeoutInSeconds;
    private final long minimumFetchIntervalInSeconds;

    /**
     * Copies the builder's values, so later builder changes do not affect this instance.
     */
    private RemoteConfigSettings(Builder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds =
                builder.minimumFetchIntervalInSeconds;
    }

    /**
     * Returns the fetch connection timeout in seconds.
     */
    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    /**
     * Returns the minimum interval between fetches, in seconds.
     */
    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    /**
     * Builder used to create instances of {@link RemoteConfigSettings}.
     */
    public static class Builder {

        private long fetchTimeoutInSeconds;
        private long minimumFetchIntervalInSeconds;

        public Builder() {
            // Default connection timeout of 60 seconds when the setter is not called.
            this.fetchTimeoutInSeconds = 60;
            // Default minimum fetch interval is Remote Config's default of 12 hours
            // (ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS).
            this.minimumFetchIntervalInSeconds =
                    java.util.concurrent.TimeUnit.HOURS.toSeconds(12);
        }

        /**
         * Each call creates a new settings object from the builder's current values, so one
         * builder can produce several instances.
         */
        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }

        /**
         * Sets the fetch connection timeout in seconds.
         *
         * @param fetchTimeoutInSeconds non-negative number of seconds.
         * @return the Builder, with the new timeout set.
         * @throws IllegalArgumentException if {@code fetchTimeoutInSeconds} is negative.
         */
        public Builder setFetchTimeoutInSeconds(long fetchTimeoutInSeconds)
                throws IllegalArgumentException {
            // Zero is accepted; a negative value throws before assignment, so the previous timeout
            // stays in place.
            if (fetchTimeoutInSeconds < 0) {
                throw new IllegalArgumentException(
                        String.format(
                                "Fetch connection timeout has to be a non-negative number. %d is an"
                                        + " invalid argument",
                                fetchTimeoutInSeconds));
            }
            this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
            return this;
        }

        /**
         * Sets the minimum interval between fetches, in seconds.
         *
         * @param minimumFetchIntervalInSeconds non-negative number of seconds.
         * @return the Builder, with the new interval set.
         * @throws IllegalArgumentException if {@code minimumFetchIntervalInSeconds} is negative.
         */
        public Builder setMinimumFetchIntervalInSeconds(long minimumFetchIntervalInSeconds) {
            // Zero is accepted; a negative value throws before assignment, so the previous
            // interval stays in place.
            if (minimumFetchIntervalInSeconds < 0) {
                throw new IllegalArgumentException(
                        "Minimum interval between fetches has to be a non-negative number. "
                                + minimumFetchIntervalInSeconds
                                + " is an invalid argument");
            }
            this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
            return this;
        }
    }

}
