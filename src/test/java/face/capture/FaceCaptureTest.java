/*
 * Drives the capture screen end to end through FaceSdkFacade. Each test starts a capture, picks up
 * the started intent, builds the activity from it on a FakeCamera and feeds synthetic NV21 frames.
 * The tests cover guidance text for poor face boxes, the upright scaled JPEG delivered for a held
 * good face, and back, close and a "finishActivity" broadcast each ending a screen with at most
 * one result that reaches only that screen's callback. They also cover a preview that fails once,
 * the help overlay, torch, text contrast in light and dark themes, and detection through the
 * HuaweiFaceDetector classes when only com.huawei.hwid is installed. The results list gathers
 * every callback delivery.
 */
package face.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.transport.TransportBackendHelper;

import camera.FakeCamera;

import com.example.mobile_facial_clockin.R;
import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetector;
import com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkDetector;

import config.FaceConfig;

import enums.ErrorType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import result.Result;

import runtime.DetectorSupport;
import runtime.FaceDetector;

import ui.fragment.OverlayFragment;

/** The face capture screen as a caller uses it: through FaceSdkFacade, the camera shadow and synthetic NV21 frames. */
@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FaceSdkFacade facade = FaceSdkFacade.getInstance();
    private final List<Object> results = new ArrayList<>();
    private ActivityController<FaceCaptureActivity> controller;

    @Before
    public void reset() {
        // Each test starts from an inactive facade.
        facade.active = false;
    }

    private FaceCaptureActivity open(int facing, int orientation, boolean torch) {
        FakeCamera.install(facing, orientation, "640x480,320x240,1280x960", torch, false);
        facade.serviceUrl = "http://127.0.0.1:1";
        // The capture has to start and carry the service URL in the "serviceUrl" extra; the
        // activity is then built from that same intent, and the preview is started.
        assertTrue(facade.startFaceCapture(app, new FaceConfig(), false, results::add));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1", intent.getStringExtra("serviceUrl"));
        controller = Robolectric.buildActivity(FaceCaptureActivity.class, intent).setup();
        FaceCaptureActivity activity = controller.get();
        FakeCamera.startPreview(activity);
        return activity;
    }

    /** A 640x480 frame from a 90 degree sensor: a face box centred at (cx, cy) of the upright 480x640 image. */
    private static byte[] face(float cx, float cy, float w, float h, int rightLuma) {
        // The face box is drawn at luma 255 and its right part at rightLuma; lowering rightLuma to
        // 140, as in the last guidance row, is what yields the head-turned text.
        return FakeCamera.face(640, 480, 90, cx, cy, w, h, 255, rightLuma);
    }

    private static OverlayFragment overlay(FaceCaptureActivity activity) {
        return (OverlayFragment) activity.uiFragment;
    }

    private String shown(FaceCaptureActivity activity) {
        return overlay(activity).helpText2.getText().toString();
    }

    /**
     * Removes the single result, so the list is empty again for the next check.
     */
    private Result onlyResult() {
        assertEquals(1, results.size());
        return (Result) results.remove(0);
    }

    @Test
    public void captureGuidesTheFaceThenDeliversTheUprightFrameScaledAsJpeg() {
        FaceCaptureActivity activity = open(0, 90, false);
        assertEquals(640, activity.cameraSource.camera.getParameters().getPreviewSize().width);
        // Each row is {box width, box height, sideways offset, rightLuma, expected text}, fed as
        // one frame.
        int[][] guidance = {{120, 160, 0, 255, R.string.guidance_too_far}, {330, 420, 0, 255, R.string.guidance_too_close},
                {210, 280, 80, 255, R.string.guidance_off_centre}, {210, 280, 0, 140, R.string.guidance_head_turned}};
        for (int[] g : guidance) {
            FakeCamera.feed(activity, face(240 + g[2], 320, g[0], g[1], g[3]));
            assertEquals(app.getString(g[4]), shown(activity));
        }
        // Frames that only draw guidance deliver nothing, so the capture is still active.
        assertTrue(facade.active);
        byte[] frame = face(240, 320, 210, 280, 255);
        // For the mark to land top-left, sensor pixel (x, y) has to map to upright (479 − y, x):
        // rows 432–463 become columns 47 to 16, and columns 16–47 become rows 16–47. Scaled by
        // 0.75, that is about 12–35, which covers (24, 24).
        for (int y = 432; y < 464; y++) {
            for (int x = 16; x < 48; x++) {
                frame[y * 640 + x] = (byte) 255; // a mark at the upright image's top-left corner
            }
        }
        FakeCamera.hold(activity, frame);

        Result result = onlyResult();
        assertNull(result.error);
        Bitmap image = result.image.bitmap;
        assertEquals(360, image.getWidth());
        // The upright 480x640 image is delivered at three quarters, 360x480.
        assertEquals(480, image.getHeight());
        // The centre pixel lies inside the 255-luma face box.
        assertEquals(0xffffffff, image.getPixel(180, 240));
        assertEquals(0xffffffff, image.getPixel(24, 24));
        assertNotEquals(0xffffffff, image.getPixel(335, 24));
        // The top-right and bottom-left corners stay dark, so the mark was neither mirrored nor
        // turned the other way.
        assertNotEquals(0xffffffff, image.getPixel(24, 455));
        byte[] jpeg = shadowOf(image).getCreatedFromBytes();
        // Read low byte first, 0xd8ff is the bytes FF D8 that open every JPEG stream.
        assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_container).getVisibility());
        assertEquals(1, activity.attemptCount);
        assertTrue(activity.isFinishing());
        assertFalse(facade.active);
        // After delivering, the screen finishes and the facade is inactive with no callback left.
        assertNull(facade.callback);
    }

    @Test
    public void backCloseOrFinishBroadcastEndsTheScreenOnce() {
        FaceCaptureActivity first = open(0, 90, false);
        first.onBackPressed();
        // Back delivers a single CANCEL result and finishes the screen.
        assertEquals(ErrorType.CANCEL, onlyResult().error.type);
        assertTrue(first.isFinishing());

        FaceCaptureActivity second = open(0, 90, false);
        first.onBackPressed(); // a late second back on the finished screen must not reach the new screen's caller
        assertTrue(results.isEmpty());
        assertTrue(facade.active);
        overlay(second).closeButton2.performClick();
        overlay(second).closeButton2.performClick();
        // Two clicks on close still deliver only one CANCEL.
        assertEquals(ErrorType.CANCEL, onlyResult().error.type);
        assertTrue(second.isFinishing());
        assertFalse(facade.active);

        // "finishActivity" closes the screen with no result; once it is gone the next screen opens and answers.
        FaceCaptureActivity third = open(0, 90, false);
        app.sendBroadcast(new Intent("finishActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast finishes the screen without delivering a result.
        assertTrue(third.isFinishing());
        controller.pause().stop().destroy();
        overlay(third).secondaryButton.performClick(); // the detached help toggle only logs
        assertTrue(results.isEmpty());
        open(0, 90, false).onBackPressed();
        // Once the broadcast-ended screen is destroyed, a new screen opens and answers its own
        // back with CANCEL.
        assertEquals(ErrorType.CANCEL, onlyResult().error.type);
    }

    /** A camera that is busy when its preview is first started. */
    @Implements(Camera.class)
    public static class BusyOnceCamera extends ShadowCamera {
        /**
         * Set by the test before opening and cleared at the first throw, so exactly one
         * startPreview call fails.
         */
        static boolean busy;

        @Implementation
        @Override
        protected void startPreview() {
            if (busy) {
                busy = false;
                throw new RuntimeException("Camera is busy");
            }
            super.startPreview();
        }
    }

    @Test
    @Config(shadows = BusyOnceCamera.class)
    public void previewThatFailsToStartStartsAtTheNextSurfaceChange() {
        BusyOnceCamera.busy = true;
        FaceCaptureActivity activity = open(0, 90, false);
        assertEquals(0, activity.attemptCount);
        FakeCamera.startPreview(activity);
        // attemptCount stays 0 while the preview has not started, and becomes 1 once the next
        // surface change starts it.
        assertEquals(1, activity.attemptCount);
    }

    @Test
    public void helpOverlayTogglesHelpSwitchesTorchAndFollowsTheFaceFrame() {
        FaceCaptureActivity activity = open(0, 90, true);
        OverlayFragment overlay = overlay(activity);
        // With help hidden, the help button shows the "on" icon.
        assertEquals(R.drawable.ic_bucketgirl_on, icon(overlay));
        assertEquals("Close", ((TextView) overlay.closeButton2).getText().toString());
        assertEquals("Light", ((TextView) overlay.primaryButton).getText().toString());
        overlay.secondaryButton.performClick();
        assertTrue(activity.isHelpVisible());
        assertEquals(app.getString(R.string.guidance_off_centre), shown(activity));
        // Showing help shows the off-centre text and swaps the icon to "off".
        assertEquals(R.drawable.ic_bucketgirl_off, icon(overlay));
        shadowOf(Looper.getMainLooper()).idle();
        View guideline = overlay.H.findViewById(ui.fragment.R.id.helpGuideline);
        assertTrue(guideline.getTop() > 0);
        // After a layout pass, the guideline lies below the top and the help text's bottom edge
        // sits on it.
        assertEquals(guideline.getTop(), overlay.helpText2.getBottom()); // the help text sits on the face frame's guideline
        assertContrast(overlay.helpText2);
        overlay.secondaryButton.performClick();
        assertFalse(activity.isHelpVisible());
        // Hiding help empties the text and restores the icon.
        assertEquals("", shown(activity));
        assertEquals(R.drawable.ic_bucketgirl_on, icon(overlay));

        overlay.primaryButton.performClick();
        assertEquals("torch", activity.cameraSource.camera.getParameters().getFlashMode());
        overlay.primaryButton.performClick();
        // Each press toggles the flash mode between "torch" and "off".
        assertEquals("off", activity.cameraSource.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, overlay.primaryButton.getVisibility());

        android.graphics.RectF frame = activity.faceAreaView.b.frameRect;
        // The guideline's margin is taken from the face frame. For example, a top of 100.7 and a
        // height of 300 give (int) (60 + 100) = 160.
        assertEquals((int) (frame.height() * 0.2 + (int) frame.top), ((ViewGroup.MarginLayoutParams) guideline.getLayoutParams()).topMargin);
        assertEquals(0xffffffff, overlay.helpText2.getCurrentTextColor());
        activity.onBackPressed();
        results.clear();

        RuntimeEnvironment.setQualifiers("+night");
        activity = open(0, 90, false); // a back camera without a torch
        assertEquals(View.INVISIBLE, overlay(activity).primaryButton.getVisibility());
        // In night mode without a torch, the light button is INVISIBLE, so it keeps its space, and
        // the help text takes the dark background colour.
        assertEquals(app.getColor(R.color.background_default_dark), overlay(activity).helpText2.getCurrentTextColor());
        assertContrast(overlay(activity).helpText2);
    }

    /** The help text's colour against its background: a luminance contrast of at least 4.5 : 1. */
    private static void assertContrast(TextView text) {
        double a = luminance(text.getCurrentTextColor());
        // The background has to be a BitmapDrawable, and its pixel (0, 0) stands for its colour.
        double b = luminance(((BitmapDrawable) text.getBackground()).getBitmap().getPixel(0, 0));
        // Adding 0.05 to each side keeps black from dividing by zero; white on black gives 1.05 /
        // 0.05 = 21.
        assertTrue((Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 4.5);
    }

    /**
     * Each 8-bit channel is scaled to 0..1 and linearised, then weighted 0.2126, 0.7152 and 0.0722
     * for red, green and blue, so white gives 1 and black 0.
     */
    private static double luminance(int color) {
        double l = 0;
        for (int shift : new int[] {16, 8, 0}) {
            double c = (color >> shift & 0xff) / 255.0;
            l += (shift == 16 ? 0.2126 : shift == 8 ? 0.7152 : 0.0722) * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /**
     * Returns the resource id the button's drawable was loaded from.
     */
    private static int icon(OverlayFragment overlay) {
        Drawable drawable = ((ImageButton) overlay.secondaryButton).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void huaweiServicesWithoutGooglePlayCaptureThroughTheHuaweiEngine() {
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hms);
        FaceCaptureActivity activity = open(0, 90, false);
        // With only com.huawei.hwid installed, the activity's detector is a HuaweiFaceDetector,
        // and guidance and capture work through it.
        assertTrue(activity.faceDetector.cache instanceof HuaweiFaceDetector);
        FaceDetector engine = (FaceDetector) activity.faceDetector.cache;
        assertTrue(engine.isReady());
        FakeCamera.feed(activity, face(240, 320, 120, 160, 255));
        assertEquals(app.getString(R.string.guidance_too_far), shown(activity));
        FakeCamera.hold(activity, face(240, 320, 210, 280, 255));
        assertEquals(480, onlyResult().image.bitmap.getHeight());
        // The engine is released when the capture delivers.
        assertFalse(engine.isReady()); // released with the capture
        HuaweiLandmarkDetector landmarks = new HuaweiLandmarkDetector();
        landmarks.detector = new TransportBackendHelper("com.ralnevio.huaweivision.HuaweiLandmarkDetector");
        // A landmark detector given a helper built with a class name is ready until it is stopped.
        assertTrue(landmarks.isReady());
        landmarks.stop();
        assertFalse(landmarks.isReady());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Once com.google.android.gms is installed as well, useHuaweiDetector answers false.
        assertFalse(DetectorSupport.useHuaweiDetector(app));
    }
}
