package status;

/**
 * The liveness verdict: PASSED, or UNKNOWN when the check did not pass or gave no answer.
 */
public enum SourceType {
    UNKNOWN,
    PASSED
}
