package app.remoteconfig;

/**
 * Implemented by types that expose a numeric error code to callers.
 */
public interface ErrorCodeProvider {

    /** Returns the error code. */
    int getErrorCode();
}
