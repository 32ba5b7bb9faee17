/** Stand-in for kotlinx.coroutines' CompletedExceptionally: a result that failed with cause. */
package coroutines;

public class FailedResult {
    public final Throwable cause;

    public FailedResult(Throwable cause) {
        this.cause = cause;
    }
}
