package errors;

/**
 * Why a match request, or an image or comparison within it, failed. util.ApiUtils.toErrorCode
 * maps the server's codes onto these; the number in a name is the server code.
 */
public enum ApiErrorCode {
    /** The request could not be built, sent or read. */
    API_CALL_FAILED,
    SERVER_ERROR_231,
    SERVER_ERROR_232,
    SERVER_ERROR_246,
    SERVER_ERROR_230,
    SERVER_ERROR_233,
    SERVER_ERROR_234,
    SERVER_ERROR_235,
    SERVER_ERROR_236,
    /** Server code 239; also given when a response holds no results. */
    NO_RESULTS,
    SERVER_ERROR_240,
    SERVER_ERROR_242,
    SERVER_ERROR_243,
    SERVER_ERROR_244,
    SERVER_ERROR_237,
    SERVER_ERROR_238,
    SERVER_ERROR_245,
    SERVER_ERROR_247,
    SERVER_ERROR_248,
    SERVER_ERROR_249,
    /** Server code -1, 200 or a code the SDK does not know. */
    UNKNOWN_ERROR
}
