package app.network;

/**
 * An exception with an explicit error code.
 */
public final class CodedException extends Exception {

    /**
     * The error code
     */
    public final int code;

    /**
     * Creates a [CodedException] with the given [code].
     */
    public CodedException(int code) {
        // The code is fixed at construction. No message is set, so getMessage() returns null.
        this.code = code;
    }

}
