/*
 * Remote Config exception that carries an integer status code alongside the message; the code is
 * set once at construction and read back through getCode.
 */
package app.remoteconfig;

public class RemoteConfigCodeException extends RemoteConfigException {
    private final int code;

    public RemoteConfigCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public RemoteConfigCodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** @return status code of the exception. */
    public int getCode() {
        return code;
    }
}
