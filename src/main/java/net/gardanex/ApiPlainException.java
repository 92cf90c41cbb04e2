package net.gardanex;

/**
 * API exception with error code and message
 */
public class ApiPlainException extends ApiException {
    /**
     * Concrete ApiException for errors carrying only a code and a message.
     */
    public ApiPlainException(String message, int code) {
        super(message, code);
    }
}
