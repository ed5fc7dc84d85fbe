/*
 * Unchecked exception wrapping any Throwable as its cause.
 */
package app.error;

public final class WrappedException extends RuntimeException {

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
