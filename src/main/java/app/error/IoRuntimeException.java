/*
 * Unchecked exception that carries an IOException as its cause.
 */
package app.error;

import java.io.IOException;

public class IoRuntimeException extends RuntimeException {

    public IoRuntimeException(IOException e) {
        super(e);
    }
}
