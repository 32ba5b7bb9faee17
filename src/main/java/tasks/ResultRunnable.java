package tasks;

import app.image.ImageRequestFactory;
import liveness.LivenessSession;

/**
 * Hands the server's answer to the liveness session on the thread it is posted to (kind 1).
 */
public final class ResultRunnable implements Runnable {
    public final LivenessSession session;
    public final int kind;
    public final ImageRequestFactory result;

    public ResultRunnable(LivenessSession session, int kind, ImageRequestFactory result) {
        this.session = session;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        session.onResult(result.request);
    }
}
