package liveness;

import android.view.View;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import request.ImageRequest;
import status.SourceType;
import ui.fragment.ButtonsFragment;
import ui.fragment.R;

/**
 * One server check of the liveness screen and whether both captures showed the same face. A passed
 * check is delivered; any other answer is kept as the screen's pending result and shown on its
 * buttons fragment (Try again, Details, Close).
 */
public final class LivenessSession {
    public final LivenessCaptureActivity activity;
    public final boolean sameFace;

    public LivenessSession(LivenessCaptureActivity activity, boolean sameFace) {
        this.activity = activity;
        this.sameFace = sameFace;
    }

    /** Runs on the main thread. */
    public void onResult(ImageRequest result) {
        activity.capturing = false;
        if (result.source == SourceType.PASSED) {
            activity.deliverResult(result);
            return;
        }
        activity.pendingResult = result;
        ButtonsFragment fragment = activity.captureFragment;
        // A check that failed without an error could not verify the user; an error has no message
        // of its own here, so the fragment shows its default ones.
        fragment.showMessages(result.options == null ? new int[]{R.string.cardwheel_setup_issue_cannot_verify} : null);
        fragment.detailView.setVisibility(View.INVISIBLE);
        fragment.contentView.setVisibility(View.VISIBLE);
    }
}
