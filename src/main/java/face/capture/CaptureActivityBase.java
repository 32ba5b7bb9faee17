package face.capture;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.transport.TransportBackendHelper;
import app.video.AvcRecorder;
import app.video.Frame;

import camera.CameraSource;
import camera.CaptureActivity;
import camera.FrameListener;

import com.example.mobile_facial_clockin.R;
import com.ralnevio.facesdk.detector.huawei.HuaweiFaceDetector;
import com.ralnevio.facesdk.view.FaceAreaView;

import config.CaptureConfig;

import d0.g_2;

import detection.VisionLandmarkDetector;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import result.Result;

import runtime.DetectorSupport;
import runtime.FaceDetectTask;
import runtime.FaceDetector;
import runtime.LivenessScanner;

import ui.fragment.HelpFragment;
import ui.fragment.OverlayFragment;

import vision.VisionFaceDetector;

/**
 * A capture screen: the camera preview with the face frame and the help overlay over it, face detection on a
 * worker thread for every frame the scanner is ready for, optional frame recording, and the result handed to the
 * caller through FaceSdkFacade.
 */
public abstract class CaptureActivityBase<T extends CaptureConfig> extends CaptureActivity
        implements FrameListener, LivenessScanner.FrameListener, HelpFragment.HelpListener {
    /** Guidance older than this goes back to the idle hint; the idle hint also waits this long after a preview start. */
    private static final long IDLE_MS = 3000L;

    public T configuration;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LivenessScanner faceDetector;
    public FaceAreaView faceAreaView;
    public HelpFragment uiFragment;
    public boolean doRecordLiveness;
    /** Number of the current capture attempt: each preview start begins one. */
    public int attemptCount;
    public String sessionId;
    public boolean resultDelivered;
    private boolean helpVisible;
    private boolean torchOn;
    private HandlerThread detectionThread;
    /** Time in the name of the last recorded frame file; names must rise. */
    private long lastFrameName;
    /** The recorder the last frame went to; elapsedTime is that frame's time. */
    private AvcRecorder recordingTo;

    /** Shows the idle hint. */
    public final Runnable messageUpdater = new Runnable() {
        @Override
        public void run() {
            CaptureActivityBase.this.uiFragment.setHelpText(getString(R.string.guidance_off_centre));
        }
    };

    /** Clears stale face guidance: the face box and the in-frame mark, then shows the idle hint. */
    public final Runnable overlayUpdater = new Runnable() {
        @Override
        public void run() {
            FaceAreaView area = CaptureActivityBase.this.faceAreaView;
            area.c.face = null;
            area.c.postInvalidate();
            area.setFaceIntoFrame(false);
            CaptureActivityBase.this.messageUpdater.run();
        }
    };

    public abstract float getOvalRatioX();

    public abstract float getOvalRatioY();

    /** Called once the face frame's geometry is known. */
    public abstract void onFaceAreaReady();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        this.sessionId = UUID.randomUUID().toString();
        this.configuration = (T) getIntent().getSerializableExtra("config");
        this.faceAreaView = findViewById(R.id.face_area_view);
        this.detectionThread = new HandlerThread("FaceDetect");
        this.detectionThread.start();
        LivenessScanner scanner = new LivenessScanner();
        scanner.cache = createFrameDetector();
        scanner.controller = this;
        scanner.mainHandler = this.mainHandler;
        scanner.backgroundHandler = new Handler(this.detectionThread.getLooper());
        scanner.detectedIds = new ArrayList();
        scanner.delayMs = 1000;
        this.faceDetector = scanner;
        this.cameraSource = new CameraSource();
        show(R.id.camera_container, this.cameraSource);
        this.uiFragment = new OverlayFragment();
        show(R.id.overlay_container, this.uiFragment);
    }

    private FaceDetector createFrameDetector() {
        if (DetectorSupport.useHuaweiDetector(this)) {
            HuaweiFaceDetector huaweiDetector = new HuaweiFaceDetector();
            huaweiDetector.detector = new TransportBackendHelper("com.ralnevio.huaweivision.HuaweiFaceDetector");
            return huaweiDetector;
        }
        VisionLandmarkDetector visionDetector = new VisionLandmarkDetector();
        visionDetector.faceDetector = new VisionFaceDetector.Builder(this).build();
        return visionDetector;
    }

    private void show(int containerId, g_2 fragment) {
        d0.a_2 transaction = new d0.a_2(E());
        transaction.e(containerId, fragment, null, 2);
        transaction.d(true);
    }

    /** Runs on the main thread for every preview frame; data is the camera's buffer and is reused after return. */
    @Override
    public void onFrame(byte[] data) {
        LivenessScanner scanner = this.faceDetector;
        if (!this.pausedFlag && !scanner.processing) {
            scanner.processing = true;
            scanner.backgroundHandler.post(new FaceDetectTask(scanner, ByteBuffer.wrap(Arrays.copyOf(data, data.length)),
                    this.cameraSource.getPreviewWidth(), this.cameraSource.getPreviewHeight(), this.cameraSource.sensorOrientation));
        }
        AvcRecorder recorder = this.captureSettings;
        if (this.doRecordLiveness && recorder != null) {
            record(recorder, data);
        }
    }

    /**
     * Hands a frame to the recorder: in list mode as a Frame while it has not finished (state 0 or 1), in file mode
     * as a file Live_<time>_<type>_<flipped>.nv21 written on its own thread while it records (state 1). Frames carry
     * the time since the previous frame of the same recorder in ms (0 for its first).
     */
    private void record(AvcRecorder recorder, byte[] data) {
        boolean accepted = recorder.useFrameList ? recorder.state == 0 || recorder.state == 1 : recorder.state == 1;
        if (!accepted) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long durationMs = recorder == this.recordingTo ? now - this.elapsedTime : 0;
        this.elapsedTime = now;
        this.recordingTo = recorder;
        // 2: as the sensor gives it; 0 and 1: the clockwise quarter turn of a 90 degree sensor and the
        // counter-clockwise one of a 270 degree sensor.
        int type = recorder.rotated ? (this.cameraSource.sensorOrientation == 90 ? 0 : 1) : 2;
        boolean flipped = this.cameraSource.facing == 1;
        if (recorder.useFrameList) {
            Frame frame = new Frame(recorder.width, recorder.height, recorder.colorFormat, Arrays.copyOf(data, data.length));
            frame.type = type;
            frame.flipped = flipped;
            frame.timestampMs = durationMs;
            recorder.frameList.add(frame);
        } else {
            long name = Math.max(now, this.lastFrameName + 1);
            this.lastFrameName = name;
            File file = new File(recorder.tempDir, "Live_" + name + "_" + type + "_" + flipped + ".nv21");
            Thread writer = new Thread(recorder.new FrameWriter(data, file, durationMs));
            recorder.activeThreads.add(writer);
            writer.start();
        }
    }

    /** The preview has started: a new attempt with the face frame, the overlay and the idle hint set up for it. */
    @Override
    public void onStatusChanged(boolean cameraOpened) {
        this.attemptCount++;
        this.torchOn = false;
        CameraSource camera = this.cameraSource;
        boolean quarter = camera.sensorOrientation == 90 || camera.sensorOrientation == 270;
        this.faceAreaView.b.setGeometry(camera.viewWidth, camera.viewHeight,
                quarter ? camera.getPreviewHeight() : camera.getPreviewWidth(),
                quarter ? camera.getPreviewWidth() : camera.getPreviewHeight(), camera.facing == 1);
        View torchButton = this.uiFragment.actionButton;
        if ((camera.facing == 1 || !camera.flashSupported) && torchButton != null) { // no torch to switch
            torchButton.setVisibility(View.INVISIBLE);
        }
        onFaceAreaReady();
        this.uiFragment.updateGuideline(this.faceAreaView.b.frameRect);
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        this.uiFragment.applyTheme(nightMode == Configuration.UI_MODE_NIGHT_YES);
        this.mainHandler.removeCallbacks(this.messageUpdater);
        this.mainHandler.postDelayed(this.messageUpdater, IDLE_MS);
    }

    /** The user closes the screen: detection and guidance stop; the subclass delivers its cancel. */
    @Override
    public void onUiDetach() {
        this.pausedFlag = true;
        this.mainHandler.removeCallbacks(this.messageUpdater);
        this.mainHandler.removeCallbacks(this.overlayUpdater);
    }

    /** A capture is handed off: the overlay and the face area give way to the result container. */
    public void resetViews() {
        findViewById(R.id.overlay_container).setVisibility(View.INVISIBLE);
        findViewById(R.id.face_area_container).setVisibility(View.INVISIBLE);
        this.faceAreaView.setActive(false);
        findViewById(R.id.result_container).setVisibility(View.VISIBLE);
    }

    /** Hands the result to the caller once, ends the facade's session and closes the screen. */
    public void finishWithResult(Result result) {
        if (this.resultDelivered) {
            return;
        }
        this.resultDelivered = true;
        FaceSdkFacade facade = FaceSdkFacade.getInstance();
        if (facade.callback != null) {
            facade.callback.onResult(result);
        }
        facade.callback = null;
        facade.active = false;
        finish();
    }

    @Override
    public boolean isHelpVisible() {
        return this.helpVisible;
    }

    @Override
    public void onHelpVisibilityChanged(boolean visible) {
        this.helpVisible = visible;
        if (visible) {
            this.uiFragment.setHelpText(getString(R.string.guidance_off_centre));
        } else {
            this.uiFragment.clearHelpText();
        }
    }

    /** The overlay's action button switches the torch. */
    @Override
    public void onHelpAction() {
        this.torchOn = !this.torchOn;
        this.cameraSource.setTorch(this.torchOn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mainHandler.removeCallbacks(this.messageUpdater);
        this.mainHandler.removeCallbacks(this.overlayUpdater);
        this.detectionThread.quitSafely();
        // A screen closed without a result ("finishActivity") frees the facade and delivers nothing later.
        if (isFinishing() && !this.resultDelivered) {
            this.resultDelivered = true;
            FaceSdkFacade.getInstance().active = false;
        }
    }
}
