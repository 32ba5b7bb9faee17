package errors;

import status.ErrorCode;

/**
 * The error a liveness result carries: its code, a message and, for a server failure, the failure.
 */
public final class Options {
    public final ErrorCode errorCode;
    public final String message;
    public ApiFailure failure;

    public Options(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public Options(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
