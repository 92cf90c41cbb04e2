package net.gardanex;

/**
 * API exception
 */
public abstract class ApiException extends Exception {
    public int code;
    public String message;

    public ApiException(String message, int code) {
        this.code = code;
        this.message = message;
    }

    /**
     * Get error code
     *
     * @return int error code
     */
    public int getCode() {
        return code;
    }

    /**
     * Get error message
     *
     * @return String message
     */
    @Override
    public String getMessage() {
        // The code comes first in this text; callers wanting the bare message should read the
        // message field.
        return " code: " + code + " message: " + message;
    }
}
