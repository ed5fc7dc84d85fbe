/*
 * Base Remote Config exception; it extends FirebaseException and passes the message and optional
 * cause straight to it.
 */
package app.remoteconfig;

/** Base exception type for Remote Config. */
public class RemoteConfigException extends com.google.firebase.FirebaseException {

    public RemoteConfigException(String message) {
        super(message);
    }

    public RemoteConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
