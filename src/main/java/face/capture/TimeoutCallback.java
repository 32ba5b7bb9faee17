package face.capture;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import request.ImageRequest;
import tasks.Callback;

/**
 * Delivers a timed-out check: the recording is stopped first, so its upload is tagged with the
 * state the timeout left (timeout or inactive).
 */
public final class TimeoutCallback extends Callback {
    public TimeoutCallback(LivenessCaptureActivity activity, int kind) {
        super(kind, activity);
    }

    @Override
    protected void deliver(ImageRequest result) {
        activity.markFinished();
        super.deliver(result);
    }
}
