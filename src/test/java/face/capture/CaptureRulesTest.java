/*
 * Opens FaceCaptureActivity on a FakeCamera and checks its rules one at a time. A stub detector
 * feeds chosen face boxes to FaceDetectTask to find where each guidance text takes over by size,
 * offset and turn, and to follow the stability countdown. CameraSource is reopened with different
 * size-selection modes and targets against fixed preview and picture size lists. Zoom index and
 * display orientation are computed for several facing, sensor and display rotation combinations.
 */
package face.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;

import camera.CameraSource;
import camera.FakeCamera;

import com.example.mobile_facial_clockin.R;
import com.ralnevio.facesdk.FaceCaptureActivity;

import face.model.FaceInfo;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import runtime.FaceDetectTask;
import runtime.FaceDetector;
import runtime.LivenessScanner;

import ui.fragment.OverlayFragment;

/** The rules the capture rests on: FaceDetectTask's guidance states and CameraSource's choices. */
@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest {
    /**
     * The fake camera is installed before the activity is built so that setup finds it: facing 0,
     * a 90 degree sensor, the given preview sizes, no torch, and the given zoom flag.
     */
    private FaceCaptureActivity open(String sizes, boolean zoom) {
        FakeCamera.install(0, 90, sizes, false, zoom);
        return Robolectric.buildActivity(FaceCaptureActivity.class).setup().get();
    }

    /** One detection pass over faces given in the upright 480x640 image; returns the help text it leaves. */
    private static String detect(FaceCaptureActivity activity, List<FaceInfo> faces, FaceInfo... found) {
        // The faces list is shared with the stub detector, so replacing its contents sets what the
        // next pass finds; the frame bytes passed are ignored.
        faces.clear();
        faces.addAll(Arrays.asList(found));
        // A 640x480 frame at rotation 90 matches the upright 480x640 coordinates that face() uses.
        new FaceDetectTask(activity.faceDetector, ByteBuffer.wrap(new byte[1]), 640, 480, 90).run();
        // The text update is posted to the main looper, so the looper has to run before the text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((OverlayFragment) activity.uiFragment).helpText2.getText().toString();
    }

    private static FaceInfo face(float dx, float dy, float height, float yaw, float pitch) {
        // Builds a box of the given height with a 3:4 width, centred at (240 + dx, 320 + dy). For
        // example, height 280 gives width 210, left 135 and top 180.
        return new FaceInfo(7, new PointF(240 + dx - height * 3 / 8, 320 + dy - height / 2), height * 3 / 4, height, yaw, pitch);
    }

    @Test
    public void faceDetectTaskStatesFollowSizePositionAndTurn() {
        FaceCaptureActivity activity = open("640x480", false);
        FakeCamera.startPreview(activity);
        LivenessScanner scanner = activity.faceDetector;
        List<FaceInfo> faces = new ArrayList<>();
        scanner.cache = new FaceDetector() {
            public ArrayList detectFaces(int width, int height, ByteBuffer frame, int rotation) {
                return new ArrayList<>(faces);
            }

            public boolean isReady() {
                return true;
            }

            public void stop() {
            }
        };
        String close = activity.getString(R.string.guidance_too_close), far = activity.getString(R.string.guidance_too_far);
        String off = activity.getString(R.string.guidance_off_centre), turned = activity.getString(R.string.guidance_head_turned);
        String centred = activity.getString(R.string.guidance_centred);
        // The step from too close to centred lies between heights 316 and 326, and the step to too
        // far lies between 238 and 246.
        assertEquals(close, detect(activity, faces, face(0, 0, 326, 0, 0)));
        assertEquals(centred, detect(activity, faces, face(0, 0, 316, 0, 0)));
        assertEquals(far, detect(activity, faces, face(0, 0, 238, 0, 0)));
        assertEquals(centred, detect(activity, faces, face(0, 0, 246, 0, 0)));
        // A sideways offset of 30 passes and 40 does not; an upward offset of 52 fails, while 40
        // downward passes even with yaw 8 and pitch -8.
        assertEquals(off, detect(activity, faces, face(40, 0, 280, 0, 0)));
        assertEquals(centred, detect(activity, faces, face(30, 0, 280, 0, 0)));
        assertEquals(off, detect(activity, faces, face(0, -52, 280, 0, 0)));
        assertEquals(centred, detect(activity, faces, face(0, 40, 280, 8, -8)));
        assertEquals(turned, detect(activity, faces, face(0, 0, 280, 8.5f, 0)));
        // Yaw 8.5 or pitch -8.5 shows the turned text; at height 400, which would otherwise be too
        // close, the turn check still decides the text.
        assertEquals(turned, detect(activity, faces, face(0, 0, 400, 0, -8.5f)));
        assertTrue(activity.faceAreaView.b.frameRect.width() > 0);

        // Centred starts the countdown; any other state restarts it; no face keeps the last text.
        detect(activity, faces, face(0, 0, 280, 0, 0));
        // A centred pass sets stableTimestamp to 1, and the off-centre pass after it resets it to
        // 0.
        assertEquals(1, scanner.stableTimestamp);
        detect(activity, faces, face(40, 0, 280, 0, 0));
        assertEquals(0, scanner.stableTimestamp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(scanner.backgroundHandler.getLooper()).idle();
        // Even after two seconds on the main looper and a run of the background looper, the face
        // is not stable, because the countdown was reset.
        assertFalse(scanner.faceStable);
        // A pass with no face leaves the previous text in place; the id 7 seen earlier stays
        // recorded, and the scanner is no longer processing.
        assertEquals(off, detect(activity, faces));
        assertEquals(Arrays.asList(7), scanner.detectedIds);
        assertFalse(scanner.processing);
    }

    private static String size(Camera.Size size) {
        return size.width + "x" + size.height;
    }

    /**
     * Sizes are chosen when the camera opens, so the camera is released before the mode and target
     * change and opened again afterwards.
     */
    private static void reopen(CameraSource camera, int mode, int width, int height) {
        camera.releaseCamera();
        camera.sizeSelectionMode = mode;
        camera.targetWidth = width;
        camera.targetHeight = height;
        camera.openCamera();
    }

    @Test
    public void previewSizeModesAndPictureSize() {
        CameraSource camera = open("320x240,1280x720,640x480,1920x1080,1280x960,2560x1440", false).cameraSource;
        // With the default settings, 1920x1080 is picked from this list for both preview and
        // picture.
        assertEquals("1920x1080", size(camera.previewSize));
        assertEquals("1920x1080", size(camera.pictureSize));
        String[] byMode = {"2560x1440", "1280x720", "1920x1080", "1280x720"};
        for (int mode = 1; mode <= 4; mode++) {
            // For a 1600x900 target, modes 1 to 4 pick the sizes listed in byMode, in that order.
            reopen(camera, mode, 1600, 900);
            assertEquals("mode " + mode, byMode[mode - 1], size(camera.previewSize));
        }
        reopen(camera, 1, 1000, 1000);
        // A square 1000x1000 target in mode 1 picks 320x240.
        assertEquals("320x240", size(camera.previewSize));

        FakeCamera.parameters().set("picture-size-values", "800x600,640x480,4000x3000,1920x1080");
        reopen(camera, 1, 640, 480);
        // The picture size comes from picture-size-values: for a 640x480 target this list gives
        // 640x480, the next list gives 4000x2250, and a 1280x720 target gives 1920x1080.
        assertEquals("640x480", size(camera.pictureSize));
        FakeCamera.parameters().set("picture-size-values", "1280x720,4000x2250,1920x1080");
        reopen(camera, 1, 640, 480);
        assertEquals("4000x2250", size(camera.pictureSize));
        reopen(camera, 1, 1280, 720);
        assertEquals("1920x1080", size(camera.pictureSize));
    }

    @Test
    public void zoomIndexAndDisplayRotation() {
        FaceCaptureActivity activity = open("640x480", true);
        FakeCamera.parameters().set("zoom", "2");
        FakeCamera.startPreview(activity);
        CameraSource camera = activity.cameraSource;
        assertTrue(camera.zoomSupported);
        assertEquals(3, camera.maxZoom);
        assertEquals(0, camera.computeZoomIndex());
        // The preset zoom of 2 is replaced when the preview starts: the computed index is 0, and
        // that is what the camera ends up with.
        assertEquals(0, camera.camera.getParameters().getZoom());
        assertEquals(90, shadowOf(camera.camera).getDisplayOrientation());

        // {facing, sensor orientation, display rotation 0..3, expected display orientation}
        int[][] cases = {{0, 90, 0, 90}, {0, 90, 1, 0}, {0, 90, 3, 180}, {1, 270, 0, 90}, {1, 270, 2, 270}, {1, 90, 0, 270}, {1, 90, 1, 180}};
        for (int[] c : cases) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(c[2]);
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = c[0];
            info.orientation = c[1];
            // The expected values match a back camera using (sensor − degrees + 360) % 360 and a
            // front camera using (360 − (sensor + degrees) % 360) % 360, where degrees is the
            // rotation × 90. For example, front, sensor 270, rotation 0 gives 360 − 270 = 90. Each
            // call also stores the sensor orientation.
            assertEquals(Arrays.toString(c), c[3], camera.computeDisplayRotation(info));
            assertEquals(c[1], camera.sensorOrientation);
        }
    }
}
