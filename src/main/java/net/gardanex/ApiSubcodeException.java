/*
 * Extends the code-and-message API error with an integer subcode, which stays 0 unless the
 * three-argument constructor sets it.
 */
package net.gardanex;

public class ApiSubcodeException extends ApiException {
    public int subcode;

    public ApiSubcodeException(String message, int code) {
        super(message, code);
    }

    public ApiSubcodeException(String message, int code, int subcode) {
        this(message, code);
        this.subcode = subcode;
    }

    public int getSubcode() {
        return subcode;
    }
}
