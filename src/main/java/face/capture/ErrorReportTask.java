package face.capture;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import errors.Options;
import request.ImageRequest;
import status.ErrorCode;
import tasks.Callback;

/**
 * Builds the result of a check that ended with an error (no verdict, no images) for the screen's
 * session and hands it to the callback.
 */
public final class ErrorReportTask implements Runnable {
    public final LivenessCaptureActivity activity;
    public final ErrorCode errorCode;
    public final Callback callback;

    public ErrorReportTask(LivenessCaptureActivity activity, ErrorCode errorCode, Callback callback) {
        this.activity = activity;
        this.errorCode = errorCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        ImageRequest result = new ImageRequest(1);
        result.options = new Options(errorCode);
        result.url = activity.sessionId;
        callback.onResult(result);
    }
}
