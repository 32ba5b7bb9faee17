package status;

/**
 * Why a liveness check gave no verdict.
 */
public enum ErrorCode {
    API_CALL_FAILED,
    NO_LICENSE,
    PROCESSING_FAILED,
    PROCESSING_TIMEOUT,
    CANCELLED,
    ZOOM_NOT_SUPPORTED
}
