package app.network;

/**
 * Represents a failed HTTP request or response.
 */
public final class ApiException extends Exception {

    /**
     * The error code
     */
    public int code;
    /**
     * Cause of the exception
     */
    public Exception cause;

    /**
     * Creates an [ApiException] with an error [message] and [code].
     */
    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Leaves the message null and code 0 until the caller sets code, as parseResponse does for
     * code 3.
     */
    public ApiException() {
    }

}
