package dispatch;

import callback.ResultCallback;
import matching.MatchResponse;

/**
 * Hands a match result to a callback on the thread that runs it.
 */
public final class ResultNotifier implements Runnable {
    public final ResultCallback callback;
    public final int kind;
    public final MatchResponse result;

    public ResultNotifier(ResultCallback callback, int kind, MatchResponse result) {
        this.callback = callback;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.onResult(result);
    }
}
