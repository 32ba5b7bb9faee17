/*
 * Drives LivenessCaptureActivity end to end under Robolectric. start launches a check through the
 * FaceSdkFacade singleton, builds the started intent into an activity and feeds it synthetic
 * FakeCamera frames, while FaceApiServer answers the liveness request on loopback. capture walks
 * the two-step flow (face held, kept frames, face held closer) and waits for either the callback
 * list or the activity's pendingResult. pendingResult holds a result until a checklist button is
 * chosen. The tests check what was sent, what each outcome delivers, and that cancels and timeouts
 * reach the callback once.
 */
package liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import camera.FakeCamera;

import com.example.mobile_facial_clockin.R;
import com.ralnevio.facesdk.LivenessCaptureActivity;

import config.LivenessConfig;

import face.capture.FaceSdkFacade;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import request.ImageRequest;

import server.FaceApiServer;
import server.LivenessCheckHandler;

import status.ErrorCode;
import status.SourceType;

import ui.fragment.ChecklistFragment;

/** The liveness screen run as a user would: synthetic camera frames, the face API server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LivenessCaptureTest {
    /** A face held centred at the normal distance, and closer, as the two captures want them (upright 480x640). */
    private final byte[] face = FakeCamera.face(640, 480, 90, 240, 320, 200, 250, 200, 200);
    /**
     * Same centre as face but a larger box, so the second image shows a bigger face.
     */
    private final byte[] closer = FakeCamera.face(640, 480, 90, 240, 320, 380, 500, 200, 200);
    /**
     * No face drawn: frames in which the user has looked away.
     */
    private final byte[] empty = FakeCamera.face(640, 480, 90, 0, 0, 0, 0, 0, 0);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the facade's callback; start clears it, so each start begins with none.
     */
    private final List<ImageRequest> results = new ArrayList<>();
    private FaceApiServer server;
    private ActivityController<LivenessCaptureActivity> controller;
    private LivenessCaptureActivity activity;
    /**
     * When false, start drops the serviceUrl extra, so the activity must use the facade's own URL.
     */
    private boolean urlExtra = true;

    @Before
    public void setUp() throws IOException {
        // Without INTERNET the request is not sent, as FaceApiResponseTest shows, so every test
        // grants it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        server = new FaceApiServer();
        // A started check leaves the facade active, as the first test asserts, so each test resets
        // the flag before its own start.
        FaceSdkFacade.getInstance().active = false;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Camera 0 at rotation 90 with a 640x480 preview. zoom sets whether the camera offers zoom,
     * which the last test turns off.
     */
    private void start(boolean zoom, LivenessConfig config) {
        FakeCamera.install(0, 90, "640x480", false, zoom);
        // A wide lens (80 degrees across), as front cameras have: the close-up face area then fits the screen.
        FakeCamera.parameters().set("horizontal-view-angle", "80.0");
        results.clear();
        assertTrue(FaceSdkFacade.getInstance().startLiveness(app, config, server.url(), r -> results.add((ImageRequest) r)));
        // The facade starts the activity itself. The intent it sent is taken and built here so the
        // test holds the controller.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (!urlExtra) {
            intent.removeExtra("serviceUrl");
        }
        controller = Robolectric.buildActivity(LivenessCaptureActivity.class, intent).setup();
        activity = controller.get();
        // Starts the fake preview on the new activity before any frame is fed.
        FakeCamera.startPreview(activity);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, with no real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * For work off the main thread, such as the HTTP exchange. Polls every 10 ms, up to 3000 times
     * (about 30 s), running main-looper tasks between polls, then fails if the condition still
     * does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The face held centred; about ten frames later the kept image; then the face held closer: the check is sent. */
    private void capture(byte[] kept) throws InterruptedException {
        FakeCamera.hold(activity, face);
        // Holding a centred face sets the activity waiting for the liveness frame.
        assertTrue(activity.awaitingLivenessFrame);
        idle(1001);
        for (int i = 0; i < 10; i++) {
            FakeCamera.feed(activity, kept);
        }
        FakeCamera.hold(activity, closer);
        // The closer face starts the capture. The check is answered off the main thread, hence the
        // await below.
        assertTrue(activity.capturing);
        // A pass reaches the callback directly, while the other outcomes wait in pendingResult.
        await(() -> !results.isEmpty() || activity.pendingResult != null);
    }

    private View checklistButton(int id) {
        return ((ChecklistFragment) activity.captureFragment).H.findViewById(id);
    }

    @Test
    public void passedCheckReachesTheCallbackWithBothImages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Location here = new Location(locations.getBestProvider(new Criteria(), false));
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        shadowOf(locations).simulateLocation(here);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        // Brightness 51 of 255 is reported as 20: 51 / 255 = 0.2, that is 20 %.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Non-ASCII text in the info: its length prefix must count bytes.
        info.versionName = "2.3-\u03b2";
        // hostAppVersion joins name and code as "2.3-β (23)".
        info.versionCode = 23;
        LivenessConfig config = new LivenessConfig();
        // With useLocation on, the simulated position reaches the metadata.
        config.useLocation = true;
        start(true, config);

        capture(face);

        assertEquals(1, results.size());
        ImageRequest result = results.get(0);
        assertEquals(SourceType.PASSED, result.source);
        assertNull(result.options);
        // On a pass the result carries the session id in url, no options, and both captured
        // images.
        assertEquals(activity.sessionId, result.url);
        assertEquals(2, result.bitmaps.length);
        assertTrue(result.bitmaps[0].getWidth() > 0 && result.bitmaps[1].getWidth() > 0);
        LivenessCheckHandler.Received sent = LivenessCheckHandler.received.get(0);
        assertEquals(activity.sessionId, sent.query.get("id"));
        // try_id is the activity's attempt counter as text.
        assertEquals(String.valueOf(activity.attemptCount), sent.query.get("try_id"));
        // The second face sent is the taller one, from the closer frame.
        assertTrue(sent.faces[1].height() > sent.faces[0].height());
        JSONObject metadata = sent.info.getJSONObject("metadata");
        assertEquals("4.1.1745", metadata.getString("sdkVersion"));
        assertEquals(app.getPackageName(), metadata.getString("hostAppId"));
        assertEquals("2.3-\u03b2 (23)", metadata.getString("hostAppVersion"));
        assertEquals(76, metadata.getInt("batteryLevel"));
        assertEquals(20, metadata.getInt("displayBrightness"));
        assertEquals(16.37, metadata.getJSONObject("location").getDouble("lon"), 1e-9);
        assertTrue(sent.info.getJSONArray("landmarksNormal").length() > 0);
        assertTrue(sent.info.getJSONArray("landmarksScaled").length() > 0);

        // The caller starts its next check; the old screen, pausing only now, reaches no one.
        ActivityController<LivenessCaptureActivity> old = controller;
        start(true, new LivenessConfig());
        old.pause();
        idle(30000);
        // Thirty seconds on, the paused old screen has delivered nothing and has left the facade
        // active for the new check.
        assertTrue(results.isEmpty());
        assertTrue(FaceSdkFacade.getInstance().active);
    }

    @Test
    public void notPassedShowsTheChecklistToTryAgainOrDeliver() throws Exception {
        // Started without the URL extra: the check goes to the facade's URL.
        FaceSdkFacade.getInstance().serviceUrl = server.url();
        urlExtra = false;
        start(true, new LivenessConfig());
        // The user looked away while the first image was kept.
        capture(empty);
        // A failed check is held back: nothing reaches the callback until a checklist button is
        // chosen.
        assertTrue(results.isEmpty());
        ImageRequest notPassed = activity.pendingResult;
        assertEquals(SourceType.UNKNOWN, notPassed.source);
        ChecklistFragment checklist = (ChecklistFragment) activity.captureFragment;
        // The checklist shows its content with the cannot-verify message and keeps the detail view
        // hidden.
        assertEquals(View.VISIBLE, checklist.contentView.getVisibility());
        assertEquals(View.INVISIBLE, checklist.detailView.getVisibility());
        assertTrue(checklist.messageText.getText().toString().contains(app.getString(R.string.cardwheel_setup_issue_cannot_verify)));

        // Try again drops the held result and brings back the capture overlay; the next attempt is
        // sent with try_id 2.
        checklistButton(R.id.buttonTryAgain).performClick();
        assertNull(activity.pendingResult);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.result_container).getVisibility());
        idle(1001);
        capture(empty);
        assertEquals(2, LivenessCheckHandler.received.size());
        assertEquals("2", LivenessCheckHandler.received.get(1).query.get("try_id"));
        notPassed = activity.pendingResult;

        // Details delivers the held result object itself, with the session id and both images.
        checklistButton(R.id.buttonDetails).performClick();
        assertEquals(1, results.size());
        assertSame(notPassed, results.get(0));
        assertEquals(activity.sessionId, notPassed.url);
        assertEquals(2, notPassed.bitmaps.length);
        assertNull(notPassed.options);
    }

    @Test
    public void serverErrorsAreReportedWithTheSessionId() throws Exception {
        start(true, new LivenessConfig());
        // The server's answers in turn: a licence error, a processing failure, a truncated JSON
        // body, and, for null, the server shut down so the call gets no answer.
        String[] answers = {"{\"code\":200,\"message\":\"No licence\"}", "{\"code\":231}", "{\"code\":0,", null};
        ErrorCode[] expected = {ErrorCode.NO_LICENSE, ErrorCode.PROCESSING_FAILED, ErrorCode.API_CALL_FAILED, ErrorCode.API_CALL_FAILED};
        // Expected ApiFailure kinds, as in the server-code table of FaceApiResponseTest: 200 → 2,
        // 231 → 3, and 0 where no failure is attached.
        int[] failures = {2, 3, 0, 0};
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] != null) {
                LivenessCheckHandler.answer = answers[i];
            } else {
                server.close();
            }
            capture(face);
            ImageRequest error = activity.pendingResult;
            assertEquals(expected[i], error.options.errorCode);
            assertEquals(failures[i], error.options.failure == null ? 0 : error.options.failure.errorCode);
            assertEquals(activity.sessionId, error.url);
            // No retry follows the last case, so its error stays pending for the close button.
            if (answers[i] != null) {
                checklistButton(R.id.buttonTryAgain).performClick();
                idle(1001);
            }
        }
        // Errors wait in pendingResult like failed checks do; Close delivers the last one with the
        // session id.
        assertTrue(results.isEmpty());
        checklistButton(R.id.buttonClose).performClick();
        assertEquals(1, results.size());
        assertEquals(ErrorCode.API_CALL_FAILED, results.get(0).options.errorCode);
        assertEquals(activity.sessionId, results.get(0).url);
    }

    @Test
    public void cancelAndTimeoutAreEachDeliveredOnce() throws Exception {
        ErrorCode cancelled = ErrorCode.CANCELLED, timeout = ErrorCode.PROCESSING_TIMEOUT;
        // Ways 0 to 2 cancel through the close button, back, or Details before any capture. Ways 3
        // and 4 first hold a face, so the activity is waiting for the closer one.
        ErrorCode[] expected = {cancelled, cancelled, cancelled, timeout, timeout};
        for (int way = 0; way < expected.length; way++) {
            start(true, new LivenessConfig());
            if (way >= 3) {
                FakeCamera.hold(activity, face);
            }
            switch (way) {
                case 0: activity.uiFragment.closeButton.performClick(); break;
                case 1: activity.onBackPressed(); break;
                case 2: checklistButton(R.id.buttonDetails).performClick(); break;
                // No closer face within 20 s, or the screen left while waiting for it.
                case 3: idle(20000); break;
                default: controller.pause(); break;
            }
            await(() -> !results.isEmpty());
            // Way 4 is already paused. The others are paused now to check that leaving after
            // delivery sends nothing more.
            if (way != 4) {
                controller.pause();
            }
            // Then 30 s of looper time, a real pause and a final idle give any late timer or
            // background path its chance to deliver a second time.
            idle(30000);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("way " + way, 1, results.size());
            assertEquals("way " + way, expected[way], results.get(0).options.errorCode);
            assertEquals(activity.sessionId, results.get(0).url);
            // Each ending also finishes the activity.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void cameraWithoutZoomHidesTheOverlayAndReportsIt() {
        // Without zoom the overlay's children are all hidden and the activity is paused, behind a
        // dialog that cannot be cancelled.
        start(false, new LivenessConfig());
        ViewGroup overlay = activity.findViewById(R.id.overlay_parent);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            assertEquals(View.INVISIBLE, overlay.getChildAt(i).getVisibility());
        }
        assertTrue(activity.pausedFlag);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Error", shown.getTitle().toString());
        assertTrue(shown.getMessage().toString().contains("doesn't support zoom"));
        assertTrue(results.isEmpty());

        // The result waits for the dialog's positive button, which delivers ZOOM_NOT_SUPPORTED
        // with the session id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(ErrorCode.ZOOM_NOT_SUPPORTED, results.get(0).options.errorCode);
        assertEquals(activity.sessionId, results.get(0).url);
    }
}
