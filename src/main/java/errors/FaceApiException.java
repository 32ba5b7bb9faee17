package errors;

/**
 * A failed match request, or a failed image or comparison within one.
 */
public final class FaceApiException extends Exception {
    public final ApiErrorCode code;

    public FaceApiException(ApiErrorCode code) {
        this.code = code;
    }

    public FaceApiException(ApiErrorCode code, String message) {
        super(message);
        this.code = code;
    }
}
