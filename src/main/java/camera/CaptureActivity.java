/*
 * Activity that links a recording settings object to the camera. On a finishActivity intent it
 * closes out the recording state before the base class finishes the activity. It also copies the
 * preview size and rotation into the settings.
 */
package camera;

import android.content.Intent;

import app.video.AvcRecorder;

public abstract class CaptureActivity extends FinishAwareActivity {
    public int finishState = 0;
    public long elapsedTime;
    public AvcRecorder captureSettings;
    public int requiredOrientation = -1;
    public CameraSource cameraSource;
    public boolean pausedFlag = false;

    @Override
    public final void onIntentReceived(Intent intent) {
        String action = intent.getAction();

        if (action != null && !action.isEmpty()) {

            if (action.equals("finishActivity")) {
                this.markFinished();
            }

            // markFinished runs first, so the settings are updated before the base class
            // unregisters and finishes.
            super.onIntentReceived(intent);
        }

    }

    public final void markFinished() {
        if (this.captureSettings != null) {
            int droppedCnt = this.finishState;
            int state = this.captureSettings.state;
            // Only state 1 moves to 3, and finishState is stored as droppedCount; any other state
            // is left unchanged.
            if (state == 1
                    && state != 3) {
                this.captureSettings.droppedCount = droppedCnt;
                this.captureSettings.state = 3;
            }

        }
    }

    public final void syncCameraSettings() {
        if (this.captureSettings != null) {
            int width = this.cameraSource.getPreviewWidth();
            int height = this.cameraSource.getPreviewHeight();
            this.captureSettings.width = width;
            this.captureSettings.height = height;
            // sensorOrientation is set in computeDisplayRotation, so this is accurate only after
            // surfaceChanged has run. rotated is true for a 90 or 270 degree sensor when
            // requiredOrientation is 0.
            this.captureSettings.rotated = (this.cameraSource.sensorOrientation == 90 || this.cameraSource.sensorOrientation == 270) && this.requiredOrientation == 0;

        }
    }
}
