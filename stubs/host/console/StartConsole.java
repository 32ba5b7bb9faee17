/*
 * Commands run one at a time on the test thread, and work the app posts to the main thread runs
 * only when this code idles Robolectric's paused main looper, not by itself as on a device.
 */
package console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import attachments.Attachment;

import camera.FakeCamera;

import com.example.mobile_facial_clockin.MainActivity;
import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.LivenessCaptureActivity;

import config.FaceConfig;
import config.LivenessConfig;

import dart.DartSide;

import face.capture.CaptureActivityBase;
import face.capture.FaceSdkFacade;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import matching.FaceComparison;
import matching.ImageDetection;
import matching.MatchResponse;

import media.HostAvcEncoder;
import media.ShadowMp4Muxer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import request.ImageList;
import request.ImageRequest;

import result.Result;

import server.FaceApiServer;
import server.VideoUploadHandler;

/**
 * Stand-in for the app's Dart side at the start: runs MainActivity under Robolectric and reads lines from
 * standard input. "settings ACTION" calls the device-settings channel; "capture", "liveness" and "match" run
 * the face SDK through FaceSdkFacade against the face API server stand-in, feeding synthetic camera frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMp4Muxer.class)
public class StartConsole {
    private static final String CHANNEL = "com.example.mobile_facial_clockin/device_settings";
    private static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");

    private final Application app = RuntimeEnvironment.getApplication();
    private final FaceSdkFacade facade = FaceSdkFacade.getInstance();
    private final List<Object> results = new ArrayList<>();

    public static void main(String[] args) {
        org.junit.runner.Result run = new JUnitCore().run(Request.method(StartConsole.class, "console"));
        run.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void console() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).grantPermissions("android.permission.INTERNET");
        // Unresolved intents now make startActivity throw ActivityNotFoundException as on a
        // device, instead of being recorded as started, which is Robolectric's default.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(SETTINGS);
        for (Field field : Settings.class.getFields()) { // the device's Settings app opens the actions Settings declares
            if (field.getName().startsWith("ACTION_") && field.getType() == String.class) {
                IntentFilter filter = new IntentFilter((String) field.get(null));
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(SETTINGS, filter);
            }
        }
        // The encoder registered here copies each NV12 picture to its output unchanged, so the
        // liveness video holds raw frames, not the H.264 a device encoder would produce.
        HostAvcEncoder.install(640, 480);
        try (FaceApiServer server = new FaceApiServer()) {
            facade.serviceUrl = server.url();
            System.out.println("ready: settings ACTION | capture | liveness | match | quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                String[] words = line.trim().split("\\s+", 2);
                switch (words[0]) {
                    case "settings":
                        String action = words.length > 1 ? words[1] : "";
                        // The reply is whatever the channel passed back before send returned,
                        // while Dart's invokeMethod waits on a Future, so a reply given later
                        // prints here as null.
                        System.out.println("reply " + DartSide.invokeMethod(activity.getFlutterEngine().c.e, CHANNEL, "openSettings", action)
                                + ", started " + shadowOf(activity).getNextStartedActivity());
                        break;
                    case "capture":
                        capture();
                        break;
                    case "liveness":
                        liveness();
                        break;
                    case "match":
                        match();
                        break;
                    default:
                        System.out.println("unknown: " + line);
                }
            }
        }
    }

    private <T extends CaptureActivityBase<?>> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** A face centred in a 640x480 frame from a 90 degree back camera: w x h of the upright 480x640 image. */
    private static byte[] face(float w, float h) {
        return FakeCamera.face(640, 480, 90, 240, 320, w, h, 255, 255);
    }

    private void capture() {
        FakeCamera.install(0, 90, "640x480", false, false);
        facade.startFaceCapture(app, new FaceConfig(), false, results::add);
        FaceCaptureActivity screen = open(FaceCaptureActivity.class);
        FakeCamera.startPreview(screen);
        FakeCamera.hold(screen, face(210, 280));
        Result result = (Result) results.remove(0);
        System.out.println(result.error != null ? "capture: " + result.error.type
                : "capture: image " + result.image.bitmap.getWidth() + "x" + result.image.bitmap.getHeight());
    }

    private void liveness() throws InterruptedException {
        FakeCamera.install(0, 90, "640x480", false, true);
        FakeCamera.parameters().set("horizontal-view-angle", "80.0");
        LivenessConfig config = new LivenessConfig();
        config.recordVideo = true;
        VideoUploadHandler.UPLOADS.clear();
        facade.startLiveness(app, config, facade.serviceUrl, results::add);
        LivenessCaptureActivity screen = open(LivenessCaptureActivity.class);
        FakeCamera.startPreview(screen);
        FakeCamera.hold(screen, face(200, 250));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        for (int i = 0; i < 10; i++) {
            FakeCamera.feed(screen, face(200, 250));
        }
        FakeCamera.hold(screen, face(380, 500));
        await(() -> !results.isEmpty() && !VideoUploadHandler.UPLOADS.isEmpty());
        ImageRequest request = (ImageRequest) results.remove(0);
        System.out.println("liveness: " + request.source + " session " + request.url + " images " + request.bitmaps.length
                + (request.options != null ? " error " + request.options.errorCode : ""));
        VideoUploadHandler.Upload upload = VideoUploadHandler.UPLOADS.get(0);
        System.out.println("video: " + upload);
    }

    /** A 60x80 white face at (x, y) of a dark 160x120 image: with eyes and a mouth, or with a cross-shaped mark. */
    private static Bitmap picture(int x, int y, boolean cross) {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff101010);
        for (int row = 0; row < 80; row++) {
            for (int col = 0; col < 60; col++) {
                boolean mark = cross ? (row >= 20 && row < 26 && col >= 10 && col < 50) || (row >= 26 && row < 70 && col >= 26 && col < 34)
                        : (row >= 24 && row < 36 && (col >= 12 && col < 24 || col >= 36 && col < 48)) || (row >= 58 && row < 64 && col >= 18 && col < 42);
                bitmap.setPixel(x + col, y + row, mark ? 0xff1e1e1e : 0xffffffff);
            }
        }
        return bitmap;
    }

    private void match() throws InterruptedException {
        facade.match(new ImageList(new ArrayList<>(Arrays.asList(new Attachment(1, picture(20, 20, false), false),
                new Attachment(3, picture(80, 30, false), false), new Attachment(4, picture(50, 20, true), false))),
                null, false), results::add);
        await(() -> !results.isEmpty());
        MatchResponse response = (MatchResponse) results.remove(0);
        for (ImageDetection detection : response.detections) {
            System.out.println("image " + detection.imageIndex + ": " + (detection.error != null ? detection.error.code
                    : detection.faces.size() + " face(s), roi " + detection.faces.get(0).roi.toShortString()));
        }
        for (FaceComparison comparison : response.comparisons) {
            System.out.printf("images %d~%d: similarity %.2f score %.2f%n", comparison.first.imageIndex,
                    comparison.second.imageIndex, comparison.similarity, comparison.score);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for about 30 s at most (3000 rounds of 10 ms) and runs the main looper's due work
        // each round; on timeout it returns without error.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
