/*
 * Subtype of RemoteConfigException that adds no fields, only message and optional cause
 * constructors.
 */
package app.remoteconfig;

public class RemoteConfigFailureException extends RemoteConfigException {

    public RemoteConfigFailureException(String message) {
        super(message);
    }

    public RemoteConfigFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
