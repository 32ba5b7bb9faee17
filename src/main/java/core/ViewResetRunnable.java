package core;

import com.ralnevio.facesdk.LivenessCaptureActivity;

/**
 * Posted after the second capture, once the result view covers the camera: puts the face area back
 * to its normal size from the close-up one, ready for another attempt.
 */
public final class ViewResetRunnable implements Runnable {
    public final LivenessCaptureActivity activity;

    public ViewResetRunnable(LivenessCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onFaceAreaReady();
    }
}
