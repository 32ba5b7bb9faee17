package camera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import face.capture.CaptureActivityBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device camera and the person in front of it, for tests and the console under Robolectric:
 * registers camera 0 with the camera shadow, plays the system's part in starting the preview surface, and feeds
 * NV21 frames of a bright face on a dark background.
 */
public final class FakeCamera {
    private FakeCamera() {
    }

    /**
     * Camera 0 with this facing (0 back, 1 front) and sensor orientation, offering the preview sizes given as
     * "640x480,1280x960" (also its picture sizes), a 60 degree view and a 4 mm lens, a torch and zoom if asked.
     * ShadowCamera keeps parameters across tests, so every run sets them all.
     */
    public static void install(int facing, int orientation, String previewSizes, boolean torch, boolean zoom) {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(0, info);
        Camera.Parameters params = parameters();
        params.set("preview-size-values", previewSizes);
        params.set("picture-size-values", previewSizes);
        params.set("horizontal-view-angle", "60.0");
        params.set("vertical-view-angle", "47.0");
        params.set("focal-length", "4.0");
        params.set("zoom-supported", String.valueOf(zoom));
        params.set("zoom-ratios", "100,150,200,300");
        params.set("max-zoom", zoom ? "3" : "0");
        params.set("zoom", "0");
        params.set("flash-mode-values", torch ? "off,torch" : "off");
        params.set("flash-mode", "off");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera.flash", torch);
    }

    /** The parameters camera 0 opens with (one object, shared by every open of the camera). */
    public static Camera.Parameters parameters() {
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        camera.release();
        return params;
    }

    /** The system's surfaceChanged for the opened camera's preview view: starts the preview (onStatusChanged). */
    public static void startPreview(CaptureActivity activity) {
        SurfaceView view = (SurfaceView) activity.cameraSource.previewView;
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        Surface surface = new Surface();
        SurfaceHolder withSurface = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(withSurface, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An NV21 frame of width x height as the sensor gives it which, turned upright by orientation, shows a box of
     * faceW x faceH centred at (cx, cy) (upright pixels) on a dark background; the box's left half has luma
     * leftLuma and its right half rightLuma. faceW 0 gives an empty frame.
     */
    public static byte[] face(int width, int height, int orientation, float cx, float cy, float faceW, float faceH, int leftLuma, int rightLuma) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 16);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float px = x + 0.5f, py = y + 0.5f;
                float ux = orientation == 90 ? height - py : orientation == 180 ? width - px : orientation == 270 ? py : px;
                float uy = orientation == 90 ? px : orientation == 180 ? height - py : orientation == 270 ? width - px : py;
                if (Math.abs(ux - cx) <= faceW / 2 && Math.abs(uy - cy) <= faceH / 2) {
                    nv21[y * width + x] = (byte) (ux < cx ? leftLuma : rightLuma);
                }
            }
        }
        return nv21;
    }

    /** A frame from the camera: through the preview callback, detection and guidance, done on return. */
    public static void feed(CaptureActivityBase<?> activity, byte[] nv21) {
        shadowOf(activity.cameraSource.camera).invokePreviewCallback(nv21);
        shadowOf(activity.faceDetector.backgroundHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The face held still past the scanner's delay: a frame, the delay, another frame. */
    public static void hold(CaptureActivityBase<?> activity, byte[] nv21) {
        feed(activity, nv21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.faceDetector.delayMs + 1));
        shadowOf(activity.faceDetector.backgroundHandler.getLooper()).idle();
        feed(activity, nv21);
    }
}
