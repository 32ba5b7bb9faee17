/*
 * Uploads a recorded video file as MP4 to the liveness endpoint, then deletes the file. The upload
 * is tagged with a name for the state, plus the session id and attempt number. A missing file ends
 * the run with nothing sent.
 */
package app.faceapi;

import java.io.File;
import java.util.Collections;

import capture.Config;
import util.ApiUtils;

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
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        String stateName;
        switch (state) {
            case 0:
                stateName = "default";
                break;
            case 1:
                stateName = "aborted";
                break;
            case 2:
                stateName = "timeout";
                break;
            case 3:
                stateName = "inactive";
                break;
            default:
                stateName = "unknown";
                break;
        }

        // Tags from the server use the bare name, while other tags gain a liveness_ prefix; state
        // 2 not from the server gives liveness_timeout.
        String tag = fromServer ? stateName : "liveness_".concat(stateName);
        String sessionId = session.listener.activity.sessionId;
        int attempt = session.listener.attempt;
        owner.performRequest(
                owner.baseUrl + "/api/liveness?tag=" + tag + "&id=" + sessionId + "&try_id=" + attempt,
                Collections.singletonMap("Content-Type", "video/mp4"),
                ApiUtils.readBytes(path)
        );

        // The file is deleted once performRequest returns, whatever it returned, because the
        // result is not checked; an exception thrown earlier leaves the file in place.
        file.delete();
    }
}
