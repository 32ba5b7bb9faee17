package callback;

import face.capture.CaptureActivityBase;

/** Ties a recording to the screen and the attempt it belongs to, for the video upload. */
public final class RecorderListener {
    public final CaptureActivityBase activity;
    public final int attempt;

    public RecorderListener(CaptureActivityBase activity, int attempt) {
        this.activity = activity;
        this.attempt = attempt;
    }
}
