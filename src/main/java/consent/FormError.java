package consent;

import androidx.annotation.NonNull;

// Classe POJO que representa um erro, com código e mensagem.
public class FormError {
    private final int errorCode;
    private final String message;

    /**
     * Immutable pair of code and message. The message is declared non-null and is returned as
     * given.
     */
    public FormError(int errorCode, @NonNull String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }


    @NonNull
    public String getMessage() {
        return message;
    }
}
