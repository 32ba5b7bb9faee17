package app.faceapi;

import java.io.File;
import java.util.Collections;

import face.capture.CaptureActivityBase;
import capture.Config;
import app.network.ApiException;
import callback.RecorderListener;
import util.ApiUtils;

/**
 * Uploads one recorded video to /api/liveness, tagged by state, then deletes the file.
 */
public final class LivenessUploadTask implements Runnable {
    public final EmptyRequest owner;
    public final String path;
    public final int state;
    public final boolean fromServer;
    public final Config session;

    public LivenessUploadTask(
            EmptyRequest owner,
            String path,
            int state,
            boolean fromServer,
            Config session
    ) {
        this.owner = owner;
        this.path = path;
        this.state = state;
        this.fromServer = fromServer;
        this.session = session;
    }

    @Override
    public final void run() {
        String str = path;
        File file = new File(str);
        // When the file is gone, nothing is sent and nothing is deleted.
        if (!file.exists()) {
            return;
        }

        String str2;
        switch (state) {
            case 0:
                str2 = "default";
                break;
            case 1:
                str2 = "aborted";
                break;
            case 2:
                str2 = "timeout";
                break;
            case 3:
                str2 = "inactive";
                break;
            default:
                str2 = "unknown";
                break;
        }

        // The tag gets the "liveness_" prefix unless fromServer is set: state 2 yields
        // "liveness_timeout", or "timeout" when fromServer is set.
        String str3 = fromServer ? str2 : "liveness_".concat(str2);
        EmptyRequest r = owner;
        Config session = this.session;
        String sessionId = ((CaptureActivityBase)((RecorderListener)session.listener).activity).sessionId;
        int attempt = ((RecorderListener)session.listener).attempt;
        ApiException err = (ApiException) r.performRequest(
                r.baseUrl + "/api/liveness?tag=" + str3 + "&id=" + sessionId + "&try_id=" + attempt,
                Collections.singletonMap("Content-Type", "video/mp4"),
                ApiUtils.readBytes(str)
        ).error;

        if (err != null) {
            err.getMessage();
        }

        // The file is deleted whether or not the upload returned an error, so the recording is
        // gone even after a failure.
        file.delete();
    }
}
