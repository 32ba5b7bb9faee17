package tasks;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import request.ImageRequest;

/**
 * Takes a result that was built off the main thread and delivers it on the liveness screen's main
 * thread (kind 2: a cancelled check).
 */
public class Callback {
    public final int kind;
    public final LivenessCaptureActivity activity;

    public Callback(int kind, LivenessCaptureActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onResult(final ImageRequest result) {
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(result);
            }
        });
    }

    /** Runs on the main thread. */
    protected void deliver(ImageRequest result) {
        activity.deliverResult(result);
    }
}
