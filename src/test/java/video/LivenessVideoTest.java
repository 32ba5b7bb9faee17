/*
 * Checks the liveness and face-capture video path: frames recorded by AvcRecorder, encoded through
 * HostAvcEncoder, written by the shadowed MP4 muxer and uploaded to FaceApiServer. Two tests run a
 * full capture screen on FakeCamera frames, then wait for VideoUploadHandler's static upload list
 * and for the recording file to be deleted. Three tests drive AvcRecorder directly: they set
 * width, height, state and frames by hand, start the encode or reader work, and set state 3 to end
 * it. They then inspect the mdat bytes, the released codec and muxer, or the frames read back from
 * named files.
 */
package video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Looper;

import app.video.AvcRecorder;
import app.video.Frame;

import camera.FakeCamera;

import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.LivenessCaptureActivity;

import config.FaceConfig;
import config.LivenessConfig;

import face.capture.CaptureActivityBase;
import face.capture.FaceSdkFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import media.HostAvcEncoder;
import media.ShadowMp4Muxer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.FaceApiServer;
import server.VideoUploadHandler;
import server.VideoUploadHandler.Upload;

/** The liveness video: recorded from the camera frames, encoded to MP4 and uploaded with its tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMp4Muxer.class)
public class LivenessVideoTest {
    /** A 4x2 NV21 frame: Y 0..7, then the V,U pairs (10,11) and (12,13). */
    private static final byte[] NV21 = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13};

    private final Application app = RuntimeEnvironment.getApplication();
    private final FaceSdkFacade facade = FaceSdkFacade.getInstance();
    /**
     * Every result the facade reports, so a test can wait for and count them.
     */
    private final List<Object> results = new ArrayList<>();
    private FaceApiServer server;

    @Before
    public void setUp() throws Exception {
        // 640x480 matches the frame size the screen tests give FakeCamera.
        HostAvcEncoder.install(640, 480);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        VideoUploadHandler.UPLOADS.clear();
        server = new FaceApiServer();
        // Clears the active flag on the singleton facade, which lives across tests, before a
        // capture is started.
        facade.active = false;
        facade.serviceUrl = server.url();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private <A extends CaptureActivityBase<?>> ActivityController<A> open(Class<A> screen, boolean urlExtra) {
        // The facade starts the screen through the application, so its intent is taken from
        // Robolectric's record of started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (!urlExtra) {
            intent.removeExtra("serviceUrl"); // the upload then goes to the facade's URL
        }
        // setup() runs create, start and resume; startPreview then plays the system's
        // surfaceChanged so frames can flow.
        ActivityController<A> c = Robolectric.buildActivity(screen, intent).setup();
        FakeCamera.startPreview(c.get());
        return c;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 s, idling the main looper each round so posted work
        // can run.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the one upload and for the recording to be deleted after it. */
    private Upload upload(CaptureActivityBase<?> activity, String path) throws InterruptedException {
        // Waits for both the upload and the deletion of the local recording.
        await(() -> !VideoUploadHandler.UPLOADS.isEmpty() && !new File(path).exists());
        assertEquals(1, VideoUploadHandler.UPLOADS.size());
        Upload u = VideoUploadHandler.UPLOADS.get(0);
        assertEquals(activity.sessionId, u.id);
        assertEquals("1", u.tryId);
        assertEquals("video/mp4", u.contentType);
        assertTrue(u.mp4);
        return u;
    }

    @Test
    public void livenessRunUploadsTheCloseUpVideoTaggedLivenessDefault() throws Exception {
        // Back camera (facing 0) with sensor orientation 90, no torch, zoom supported.
        FakeCamera.install(0, 90, "640x480", false, true);
        // Overrides the 60 degree view angle that install sets.
        FakeCamera.parameters().set("horizontal-view-angle", "80.0");
        LivenessConfig config = new LivenessConfig();
        config.recordVideo = true;
        // The server URL is passed here, and open keeps it as the serviceUrl extra.
        assertTrue(facade.startLiveness(app, config, server.url(), results::add));
        LivenessCaptureActivity activity = open(LivenessCaptureActivity.class, true).get();
        // A 640x480 sensor frame turned 90 degrees is a 480x640 upright picture; the 180x240 box
        // centred at (240, 320) sits in its middle at luma 200.
        byte[] face = FakeCamera.face(640, 480, 90, 240, 320, 180, 240, 200, 200);
        FakeCamera.hold(activity, face);
        String path = activity.captureSettings.outputPath; // recording since the first capture
        // Moves the main looper clock just past one second before the further frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        for (int i = 0; i < 10; i++) {
            FakeCamera.feed(activity, face);
        }
        // A larger 380x500 box at the same centre, held still, is the frame after which the upload
        // is expected.
        FakeCamera.hold(activity, FakeCamera.face(640, 480, 90, 240, 320, 380, 500, 200, 200));

        Upload u = upload(activity, path);
        assertEquals("liveness_default", u.tag);
        // One NV21 frame of 640x480 takes 640*480*3/2 = 460800 bytes.
        assertTrue(u.size > 640 * 480 * 3 / 2); // at least one recorded frame
        await(() -> results.size() == 1);
    }

    @Test
    public void faceCaptureUploadsItsVideoWithoutPrefixWhenLeft() throws Exception {
        // Front camera (facing 1), orientation 270, no torch and no zoom.
        FakeCamera.install(1, 270, "640x480", false, false);
        assertTrue(facade.startFaceCapture(app, new FaceConfig(), true, results::add));
        // false drops the URL extra, and the facade's serviceUrl comes from setUp.
        ActivityController<FaceCaptureActivity> screen = open(FaceCaptureActivity.class, false);
        FaceCaptureActivity activity = screen.get();
        // A 210x280 box of luma 255 centred in the upright picture.
        FakeCamera.hold(activity, FakeCamera.face(640, 480, 270, 240, 320, 210, 280, 255, 255));
        assertEquals(1, results.size());
        AvcRecorder recorder = activity.captureSettings;
        // The frame count is read before destroy and bounds the upload size below.
        int frames = recorder.frameList.size();
        assertTrue(frames >= 2);
        // Leaving the screen through pause, stop and destroy is what leads to the upload in this
        // test.
        screen.pause().stop().destroy();

        Upload u = upload(activity, recorder.outputPath);
        assertEquals("default", u.tag);
        // With frames at least 2, the file must top 2*460800 = 921600 bytes, for example.
        assertTrue(u.size > frames * 640 * 480 * 3 / 2); // every recorded frame
    }

    private static Frame frame(int type, boolean flipped, int format) {
        // Each frame gets its own copy, so the shared NV21 constant stays unchanged whatever
        // happens to frame data.
        Frame f = new Frame(4, 2, format, NV21.clone());
        f.type = type;
        f.flipped = flipped;
        return f;
    }

    @Test
    public void encodeFrameTurnsMirrorsAndConvertsEachFrame() throws Exception {
        AvcRecorder rec = new AvcRecorder(app, new File(app.getFilesDir(), "FaceVideo").getPath(), true);
        // 21 is MediaCodecInfo's YUV420 semi-planar color format.
        assertEquals(21, rec.colorFormat);
        // A 4x2 size keeps every encoded frame at 12 bytes, so each sample can be located by
        // offset.
        rec.width = 4;
        rec.height = 2;
        rec.frameList.add(frame(2, true, 0));   // mirror
        rec.frameList.add(frame(1, false, 0));  // YuvRotator's quarter turn, counter-clockwise
        rec.frameList.add(frame(0, false, 0));  // the inline quarter turn, clockwise
        rec.frameList.add(frame(2, false, 21)); // NV12: chroma pairs swapped
        rec.frameList.add(frame(2, false, 19)); // I420: U plane, then V plane
        rec.frameList.add(frame(1, true, 0));   // the counter-clockwise turn, then the mirror of the 2x4 result
        rec.start(null);
        // State 3 makes the encode thread finish the list and stop, leaving state 4.
        rec.state = 3; // what markFinished does
        rec.encodeThread.join(10000);
        assertEquals(4, rec.state);
        byte[] b = Files.readAllBytes(new File(rec.outputPath).toPath());
        // Finds the mdat box by its ASCII type; the four bytes before it hold its big-endian size.
        int mdat = new String(b, StandardCharsets.ISO_8859_1).indexOf("mdat");
        // An 8-byte box header plus six 12-byte frames makes 80.
        assertEquals(8 + 6 * 12, ByteBuffer.wrap(b, mdat - 4, 4).getInt());
        // A mirror reverses each 4-byte luma row (0,1,2,3 becomes 3,2,1,0) and swaps the order of
        // the two chroma pairs; the clockwise turn reads columns bottom-up, giving 4,0,5,1,...
        byte[][] expected = {{3, 2, 1, 0, 7, 6, 5, 4, 12, 13, 10, 11}, {3, 7, 2, 6, 1, 5, 0, 4, 12, 13, 10, 11},
                {4, 0, 5, 1, 6, 2, 7, 3, 10, 11, 12, 13}, {0, 1, 2, 3, 4, 5, 6, 7, 11, 10, 13, 12},
                {0, 1, 2, 3, 4, 5, 6, 7, 11, 13, 10, 12}, {7, 3, 6, 2, 5, 1, 4, 0, 12, 13, 10, 11}};
        for (int i = 0; i < 6; i++) {
            assertArrayEquals(expected[i], Arrays.copyOfRange(b, mdat + 4 + 12 * i, mdat + 16 + 12 * i));
        }
        // The temporary frame directory is gone once encoding ends.
        assertFalse(new File(rec.tempDir).exists());
    }

    @Test
    public void encoderDropsAFrameWithoutInputBufferAndReleasesWhenStoppedEmpty() throws Exception {
        AvcRecorder rec = new AvcRecorder(app, new File(app.getFilesDir(), "FaceVideo").getPath(), true);
        rec.width = 4;
        rec.height = 2;
        rec.start(null);
        MediaCodec codec = rec.codec;
        // Dequeuing with a zero timeout until none is left leaves no input buffer for the next
        // frame.
        while (codec.dequeueInputBuffer(0) >= 0) {
            // every input buffer is taken
        }
        // On its own thread, so a blocking encodeFrame would still show as alive after the 3 s
        // join.
        Thread encode = new Thread(() -> rec.encodeFrame(frame(2, false, 0)));
        encode.start();
        encode.join(3000);
        assertFalse(encode.isAlive());
        // The dropped frame is not counted as in flight.
        assertEquals(0, rec.inFlightFrames);
        rec.state = 3;
        rec.encodeThread.join(10000);
        // With no frame encoded, stopping still releases the codec and muxer and sets both to
        // null.
        assertNull(rec.codec);
        assertNull(rec.muxer);
    }

    @Test
    public void fileFrameReaderParsesFrameFileNames() throws Exception {
        AvcRecorder rec = new AvcRecorder(app, new File(app.getFilesDir(), "FaceVideo").getPath(), false);
        rec.width = 4;
        rec.height = 2;
        String[] names = {"Live_1500_1_true.nv21", "Live_1400_0_true.nv21", "Live_1600_2_TRUE.nv21",
                "Live_x_2_true.nv21", "Live_1700_0_yes.nv21"};
        for (int i = 0; i < 4; i++) {
            // Writes the 12 bytes to a named file with a duration of 40 + i ms; the fourth name
            // has no numeric time.
            rec.new FrameWriter(NV21, new File(rec.tempDir, names[i]), 40 + i).run();
        }
        File noTimestamp = new File(rec.tempDir, names[4]);
        // Written without FrameWriter, so its frame comes back with duration 0 and needs its path
        // added to savedPaths by hand.
        try (FileOutputStream out = new FileOutputStream(noTimestamp)) {
            out.write(NV21);
        }
        rec.savedPaths.add(noTimestamp.getPath());
        rec.new FileFrameReader(rec).run(); // returns after about 1.4 s without paths

        // Copied out of the queue in read order: 1500, 1600, 1700.
        List<Frame> queued = new ArrayList<>(rec.frameQueue);
        assertEquals(3, queued.size()); // 1400 is older than 1500; "x" is no time
        int[][] expected = {{1, 1, 40}, {2, 1, 42}, {0, 0, 0}}; // type, flipped, duration in ms
        for (int i = 0; i < 3; i++) {
            Frame f = queued.get(i);
            assertEquals(expected[i][0], f.type);
            // The flipped field reads TRUE as true and yes as false.
            assertEquals(expected[i][1] == 1, f.flipped);
            assertEquals(expected[i][2], f.timestampMs);
            assertEquals(4, f.width);
            assertEquals(2, f.height);
            assertEquals(21, f.format);
            assertArrayEquals(NV21, f.data);
        }
        // lastTimestamp follows the newest time read from a file name.
        assertEquals(1700, rec.lastTimestamp);
        // Files that were read are deleted, while the skipped 1400 file stays.
        assertFalse(new File(rec.tempDir, names[0]).exists());
        assertTrue(new File(rec.tempDir, names[1]).exists());

        // While recording, the reader outlasts a pause in the frames.
        rec.frameQueue.clear();
        // With state 1, the reader keeps waiting past its usual limit of about 1.4 s.
        rec.state = 1;
        Thread reader = new Thread(rec.new FileFrameReader(rec));
        reader.start();
        // A 1.6 s gap with no frames, longer than that limit.
        Thread.sleep(1600);
        rec.new FrameWriter(NV21, new File(rec.tempDir, "Live_1800_2_false.nv21"), 50).run();
        // The frame written after the gap still arrives within 2 s.
        Frame late = rec.frameQueue.poll(2, TimeUnit.SECONDS);
        assertNotNull(late);
        assertEquals(50, late.timestampMs);
        // State 3 lets the reader return, which it must do within 3 s.
        rec.state = 3;
        reader.join(3000);
        assertFalse(reader.isAlive());
    }
}
