/*
 * Drives FaceSdkFacade.match end to end under Robolectric with native graphics, so the drawn
 * bitmaps have real pixels to encode and detect. Each test points the singleton facade's
 * serviceUrl at the FaceApiServer started in setUp, or at a bare HttpServer, and clears
 * MatchHandler's static request counter and error code so one test's settings do not reach the
 * next. The match helper calls the facade and then idles the main looper until the callback has
 * delivered its MatchResponse. buildsRequestBody skips the network and checks
 * TransportBackendHelper's JSON, and parsesResponse feeds a hand-written answer to check parsing.
 */
package matching;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.transport.TransportBackendHelper;
import attachments.Attachment;
import errors.ApiErrorCode;
import face.capture.FaceSdkFacade;
import request.ImageList;
import server.FaceApiServer;
import server.MatchHandler;

/** Face matching through FaceSdkFacade against the stand-in server (real pixels need native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceMatchTest {
    /**
     * A new server for each test, closed in tearDown.
     */
    private FaceApiServer server;
    /**
     * The thread the match callback ran on, kept so matchesThreeImages can check that results
     * arrive on the main looper thread.
     */
    private Thread answeredOn;

    @Before
    public void setUp() throws Exception {
        // Grants INTERNET to the test application before any match call reaches the network.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        server = new FaceApiServer();
        // The facade is a process-wide singleton, so every test must set serviceUrl again;
        // reportsErrors and parsesResponse change it again partway through.
        FaceSdkFacade.getInstance().serviceUrl = server.url();
        // Static fields on MatchHandler outlive a test; with errorCode 0 the other tests expect
        // matches to succeed.
        MatchHandler.REQUESTS.set(0);
        MatchHandler.errorCode = 0;
    }

    @After
    public void tearDown() {
        // Frees the port before the next test's setUp opens another server.
        server.close();
    }

    /** A bright oval face at (x, y) on black; kind 0 has eyes and a mouth, kind 1 a dark band and bar. */
    private static Bitmap face(int x, int y, int kind) {
        // The 160x120 canvas must hold the whole 60x80 oval, so x stays within 0..100 and y within
        // 0..40; (80, 32) reaches (140, 112).
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawOval(new RectF(x, y, x + 60, y + 80), paint);
        // Dark grey features, so the two kinds differ only in the shapes drawn inside the white
        // oval.
        paint.setColor(Color.rgb(30, 30, 30));
        if (kind == 0) {
            // Two eyes 30 px below the oval's top and a mouth bar near the chin; for (20, 20) the
            // eyes are centred at (38, 50) and (62, 50).
            canvas.drawCircle(x + 18, y + 30, 6, paint);
            canvas.drawCircle(x + 42, y + 30, 6, paint);
            canvas.drawRect(x + 18, y + 58, x + 42, y + 64, paint);
        } else {
            // A band at eye height with a vertical bar under its middle gives a second face
            // pattern, which matchesThreeImages expects to score low against the kind 0 faces.
            canvas.drawRect(x + 10, y + 20, x + 50, y + 26, paint);
            canvas.drawRect(x + 26, y + 26, x + 34, y + 70, paint);
        }
        return bitmap;
    }

    private static ImageList images(boolean thumbnails, JSONObject metadata, Attachment... attachments) {
        // Copies the varargs into a mutable ArrayList, so a null element like the one
        // buildsRequestBody passes reaches the request builder as it is.
        return new ImageList(new ArrayList<>(Arrays.asList(attachments)), metadata, thumbnails);
    }

    /** Runs the facade's match call and waits for the one MatchResponse it posts to the main looper. */
    private MatchResponse match(ImageList images) throws InterruptedException {
        // A one-element array lets the callback lambda store the result that the waiting loop
        // reads.
        MatchResponse[] got = new MatchResponse[1];
        FaceSdkFacade.getInstance().match(images, result -> {
            answeredOn = Thread.currentThread();
            got[0] = (MatchResponse) result;
        });
        // Up to 1000 rounds of 10 ms, about 10 s; each round idles the main looper so a callback
        // posted there can run, and the sleep gives any background request time to finish.
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        return got[0];
    }

    private static void assertNear(int expected, int actual) {
        // Allows 4 pixels of slack either way: expected 20 passes for any value from 16 to 24.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= 4);
    }

    @Test
    public void matchesThreeImages() throws Exception {
        // Types 1, 3 and 4 all lie inside the accepted 1..5 range, and thumbnails are requested so
        // every face carries one.
        MatchResponse response = match(images(true, null, new Attachment(1, face(20, 20, 0), false),
                new Attachment(3, face(80, 32, 0), false), new Attachment(4, face(48, 16, 1), false)));
        assertNull(response.error);
        assertEquals(Looper.getMainLooper().getThread(), answeredOn);
        // Top-left corner of each drawn oval, indexed by imageIndex.
        int[][] at = {{20, 20}, {80, 32}, {48, 16}};
        assertEquals(3, response.detections.size());
        for (ImageDetection detection : response.detections) {
            assertNull(detection.error);
            assertEquals(1, detection.faces.size());
            FaceDetection face = detection.faces.get(0);
            // Looked up by imageIndex rather than by list position, so the check holds in whatever
            // order the detections come back.
            int[] xy = at[detection.imageIndex];
            assertNear(xy[0], face.roi.left);
            assertNear(xy[1], face.roi.top);
            assertNear(xy[0] + 60, face.roi.right);
            assertNear(xy[1] + 80, face.roi.bottom);
            // Five landmarks per face, each of which must lie inside the face box.
            assertEquals(5, face.landmarks.size());
            for (Point point : face.landmarks) {
                assertTrue(face.roi.contains(point.x, point.y));
            }
            assertEquals(0, face.rotationAngle, 5);
            // The thumbnail is exactly as wide as the detected box.
            assertEquals(face.roi.width(), face.thumbnail.getWidth());
        }
        assertEquals(3, response.comparisons.size());
        float same = 0, other = 0;
        for (FaceComparison comparison : response.comparisons) {
            assertNull(comparison.error);
            // The comparison points at the same FaceDetection object held in detections, not at an
            // equal copy.
            assertSame(comparison.second.face, response.detections.get(comparison.second.imageIndex).faces.get(0));
            // Image 1 holds the same face kind as image 0 and must score above 0.9; every other
            // comparison counts toward other and must score below 0.5.
            if (comparison.second.imageIndex == 1) {
                same = comparison.similarity;
                assertTrue(comparison.score > 0.9f);
            } else {
                other = Math.max(other, comparison.similarity);
                assertTrue(comparison.score < 0.5f);
            }
        }
        // The same-kind similarity must top 0.9 and beat the best cross-kind one by more than 0.2;
        // with same = 0.95, other must stay below 0.75.
        assertTrue(same > 0.9f && other < same - 0.2f);
    }

    @Test
    public void reportsErrors() throws Exception {
        // A type outside 1..5 fails before any request.
        MatchResponse response = match(images(false, null, new Attachment(6, face(20, 20, 0), false)));
        // The single attachment has type 6, so the whole match fails with API_CALL_FAILED.
        assertEquals(ApiErrorCode.API_CALL_FAILED, response.error.code);
        // REQUESTS was zeroed in setUp, so 0 shows that the server was never contacted.
        assertEquals(0, MatchHandler.REQUESTS.get());

        // An image that gives no JPEG (ALPHA_8) fails alone; the other two still match.
        Bitmap blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ALPHA_8);
        // The ALPHA_8 bitmap sits at index 1, between two good faces.
        response = match(images(false, null, new Attachment(1, face(20, 20, 0), false),
                new Attachment(2, blank, false), new Attachment(3, face(40, 20, 0), false)));
        // One bad image leaves the overall error null.
        assertNull(response.error);
        // The bad image's own detection carries SERVER_ERROR_231 and holds no faces.
        assertEquals(ApiErrorCode.SERVER_ERROR_231, response.detections.get(1).error.code);
        assertTrue(response.detections.get(1).faces.isEmpty());
        // Only one comparison remains, and its second side is image 2, because image 1 has no face
        // to compare.
        assertEquals(1, response.comparisons.size());
        assertEquals(2, response.comparisons.get(0).second.imageIndex);
        assertTrue(response.comparisons.get(0).similarity > 0.9f);

        // A server error code maps to its ApiErrorCode, for the match and for each comparison with its message.
        MatchHandler.errorCode = 240;
        // With errorCode 240 and this message, the next request is answered with that error; setUp
        // resets only errorCode.
        MatchHandler.errorMessage = "comparison refused";
        response = match(images(false, null, new Attachment(1, face(20, 20, 0), false), new Attachment(3, face(40, 20, 1), false)));
        assertEquals(ApiErrorCode.SERVER_ERROR_240, response.error.code);
        // Both detections are still returned alongside the error.
        assertEquals(2, response.detections.size());
        assertEquals(ApiErrorCode.SERVER_ERROR_240, response.comparisons.get(0).error.code);
        assertEquals("comparison refused", response.comparisons.get(0).error.getMessage());
        // A failed comparison leaves similarity null, not 0.
        assertNull(response.comparisons.get(0).similarity);

        // No server behind the URL.
        FaceApiServer gone = new FaceApiServer();
        // The server is created only to obtain a free URL and is closed before use, so the request
        // finds nothing listening there.
        FaceSdkFacade.getInstance().serviceUrl = gone.url();
        gone.close();
        response = match(images(false, null, new Attachment(1, face(20, 20, 0), false)));
        assertEquals(ApiErrorCode.API_CALL_FAILED, response.error.code);
    }

    @Test
    public void buildsRequestBody() throws Exception {
        // Metadata holds both age and ageAtIssue; the loop expects 25 on the first sent image
        // (type 2) and 41 on the second (type 5).
        JSONObject metadata = new JSONObject().put("age", 41).put("ageAtIssue", 25);
        // The null attachment in the middle is not sent, and the remaining two are numbered 0 and
        // 1.
        JSONObject body = new JSONObject(TransportBackendHelper.toJsonRequest(images(true, metadata,
                new Attachment(2, face(20, 20, 0), true), null, new Attachment(5, face(20, 20, 1), false))));
        JSONArray sent = body.getJSONArray("images");
        assertEquals(2, sent.length());
        for (int i = 0; i < 2; i++) {
            JSONObject image = sent.getJSONObject(i);
            assertEquals(i, image.getInt("index"));
            assertEquals(i == 0 ? 25 : 41, image.getInt("age"));
            assertEquals(i == 0 ? 2 : 5, image.getInt("type"));
            // detectAll follows each Attachment's boolean: true for the first, false for the
            // second.
            assertEquals(i == 0, image.getBoolean("detectAll"));
            assertEquals(".JPG", image.getString("format"));
            // The data is Base64 without line breaks; it decodes to a JPEG 160 pixels wide, the
            // full width of the face bitmap.
            byte[] jpeg = Base64.decode(image.getString("data"), Base64.NO_WRAP);
            assertEquals(160, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        }
        assertTrue(body.getBoolean("thumbnails"));
        // similarityThreshold 0.75 is sent although the test never set it.
        assertEquals(0.75, body.getDouble("similarityThreshold"), 1e-6);
        // The metadata object is also sent at the top level.
        assertEquals(41, body.getJSONObject("metadata").getInt("age"));

        // With thumbnails false and no metadata, the age, thumbnails and metadata keys are left
        // out rather than sent as false or null.
        body = new JSONObject(TransportBackendHelper.toJsonRequest(images(false, null, new Attachment(1, face(20, 20, 0), false))));
        assertFalse(body.getJSONArray("images").getJSONObject(0).has("age"));
        assertFalse(body.has("thumbnails") || body.has("metadata"));
    }

    @Test
    public void parsesResponse() throws Exception {
        // Lenient JSON with unquoted keys; it holds landmarks with one and three coordinates, a
        // roi of three numbers, an image with only a status, and comparisons with a missing or
        // past-the-end index.
        String answer = "{code:0, detections:[{imageIndex:1, faces:[{faceIndex:0, rotationAngle:12.5, roi:[10,20,30,40],"
                + " landmarks:[[1,2],[3],[4,5,6],[7,8]]}, {faceIndex:1, roi:[1,2,3]}]}, {imageIndex:0, status:246}],"
                + " results:[{firstIndex:0, firstFaceIndex:0, secondIndex:1, secondFaceIndex:1, similarity:0.5},"
                + " {firstIndex:1, secondIndex:0, secondFaceIndex:0},"
                + " {firstIndex:1, firstFaceIndex:0, secondIndex:2, secondFaceIndex:0}]}";
        // A bare HttpServer on an ephemeral loopback port returns this exact answer text for
        // /api/match.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/match", exchange -> {
            // answer.length() equals the byte count only because the answer is plain ASCII.
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        http.start();
        FaceSdkFacade.getInstance().serviceUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        MatchResponse response;
        try {
            // Two images make image indices 0 and 1 valid and index 2 past the end.
            response = match(images(false, null, new Attachment(1, face(20, 20, 0), false), new Attachment(1, face(20, 20, 0), false)));
        } finally {
            // Stopped in finally, so a failing match still frees the port.
            http.stop(0);
        }
        assertNull(response.error);
        // Detections keep the answer's order, so entry 0 is the one labelled imageIndex 1.
        ImageDetection first = response.detections.get(0);
        FaceDetection face = first.faces.get(0);
        // The roi [10,20,30,40] is read as left, top, width, height: right 10+30=40, bottom
        // 20+40=60.
        assertEquals(new Rect(10, 20, 40, 60), face.roi);
        // Landmarks without exactly two coordinates are skipped, leaving (1,2) and (7,8).
        assertEquals(Arrays.asList(new Point(1, 2), new Point(7, 8)), face.landmarks);
        assertEquals(12.5, face.rotationAngle, 0);
        // A roi of three numbers yields null, and a missing rotationAngle stays null.
        assertNull(first.faces.get(1).roi);
        assertNull(first.faces.get(1).rotationAngle);
        assertEquals(ApiErrorCode.SERVER_ERROR_246, response.detections.get(1).error.code);
        // Entries with a missing or past-the-end image index are dropped.
        assertEquals(1, response.comparisons.size());
        // The kept entry is the first: image 0 has no faces, so first.face is null, while second
        // points at face 1 of the image-1 detection.
        FaceComparison comparison = response.comparisons.get(0);
        assertNull(comparison.first.face);
        assertSame(first.faces.get(1), comparison.second.face);
        assertEquals(0.5f, comparison.similarity, 0);
        // The answer gives no score, so score stays null.
        assertNull(comparison.score);
    }
}
