package errors;

/**
 * A failure that the face API server reported, as its kind 1..21 (see PhotoRequest.parseError).
 */
public final class ApiFailure extends Exception {
    public final int errorCode;

    public ApiFailure(int errorCode) {
        this.errorCode = errorCode;
    }
}
