/*
 * Runs a two-frame liveness check whose outcome reaches the facade's callback through
 * deliverResult. The first ready frame arms the check: it may start video recording and enlarges
 * the face area. It also remembers the newest detected face id, posts a 20 second timeout, and
 * lets onFrame copy the tenth following frame into livenessFrame. The next ready frame sees that
 * stored frame and sends both frames with a PhotoRequest to a LivenessTask on its own thread. A
 * LivenessSession gets the answer plus whether a single unchanged face was seen. Cancel, back, UI
 * detach, pause and timeout end through cancelLiveness, deliverResult or an ErrorReportTask.
 */
package com.ralnevio.facesdk;

import app.faceapi.DefaultRequestConfig;
import app.faceapi.PhotoRequest;
import app.video.AvcRecorder;
import app.video.Frame;
import app.video.VideoRecorder;

import callback.RecorderListener;
import callback.ResultCallback;

import camera.CameraFragment;

import config.CaptureConfig;
import config.LivenessConfig;

import core.ViewResetRunnable;

import errors.Options;

import face.capture.CaptureActivityBase;
import face.capture.ErrorReportTask;
import face.capture.FaceSdkFacade;
import face.capture.TimeoutCallback;

import liveness.LivenessSession;

import request.ImageRequest;

import runtime.ActionRunnable;
import runtime.LivenessScanner;

import status.ErrorCode;

import tasks.Callback;

import ui.fragment.ButtonsFragment;
import ui.fragment.ChecklistFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import com.ralnevio.facesdk.service.LivenessTask;

import d0.A_2;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Executors;

public final class LivenessCaptureActivity extends CaptureActivityBase<LivenessConfig> implements ButtonsFragment.ButtonsListener {
    /**
     * Filled in onCreate with the package name and a "versionName (versionCode)" label. When
     * useLocation is set and a provider and location permission exist, the last known location is
     * stored too; a null reading keeps the earlier value.
     */
    public static String packageName;
    public static String versionLabel;
    public static Location lastKnownLocation;
    public ButtonsFragment captureFragment;
    /**
     * Copy of the frame kept for the second step. Non-null means the next ready frame sends the
     * pair, and it also makes the oval 0.75 tall instead of 0.7.
     */
    public byte[] livenessFrame;
    /**
     * Newest detected face id at the first step, compared with the detector's ids at the second
     * step to build sameFace.
     */
    public Integer lastFaceId = null;
    public boolean awaitingLivenessFrame = false;
    public boolean timeoutPending = false;
    /**
     * When set, cancelLiveness delivers this instead of reporting CANCELLED; the zoom check fills
     * it.
     */
    public ImageRequest pendingResult = null;
    public DefaultRequestConfig serviceConfig = null;
    public int frameCounter = 0;
    /**
     * Always sets finishState to 2, but reports PROCESSING_TIMEOUT only while timeoutPending is
     * true. It clears the flag first, so onPause or a later run finds it false and does not report
     * again.
     */
    public final Runnable processingTimeout = new Runnable() {
        @Override
        public void run() {
            LivenessCaptureActivity.this.finishState = 2;
            if (LivenessCaptureActivity.this.timeoutPending) {
                LivenessCaptureActivity.this.pausedFlag = true;
                LivenessCaptureActivity.this.timeoutPending = false;
                ErrorCode errorCode = ErrorCode.PROCESSING_TIMEOUT;
                TimeoutCallback timeoutCallback = new TimeoutCallback(LivenessCaptureActivity.this, 0);
                Executors.newSingleThreadExecutor().execute(new ErrorReportTask(LivenessCaptureActivity.this, errorCode, timeoutCallback));
            }
        }
    };
    public boolean capturing = false;

    @Override
    public final float getOvalRatioX() {
        return 0.95f;
    }

    @Override
    public final float getOvalRatioY() {
        return this.livenessFrame == null ? 0.7f : 0.75f;
    }

    @Override
    public final void onFaceAreaReady() {
        // The 34 passed here gives a smaller face area than the 16 used once the check is armed,
        // since the area scales inversely with the argument.
        this.faceAreaView.setFaceAreaSize(computeDistanceScale(34.0f));
    }

    // Face area size from the camera's view angle and focal length, scaled to the preview view.
    public final float computeDistanceScale(float interpupillaryMm) {
        CameraFragment cameraFragment = this.cameraSource;
        View previewView = cameraFragment.previewView;
        // Ratio of the larger view side to the larger preview side; for example, a 1920-pixel view
        // over a 1280-pixel preview gives 1.5. With no preview view both sides count as 0, and the
        // result is 0.
        float viewScale = (float) Math.max(previewView == null ? 0 : cameraFragment.viewWidth, previewView != null ? cameraFragment.viewHeight : 0) / Math.max(this.cameraSource.getPreviewWidth(), this.cameraSource.getPreviewHeight());
        int width = this.cameraSource.getPreviewWidth();
        float viewAngle = this.cameraSource.horizontalViewAngle;
        float focalLength = this.cameraSource.focalLength;
        // Focal length cancels, leaving width * 23 / (argument * 2 * tan(angle / 2)) * viewScale.
        // Width 1280, angle 60 degrees, argument 34 and scale 1.5 give 29440 / 34 / 1.155 * 1.5,
        // roughly 1125; argument 16 gives about 2390.
        return ((width * ((focalLength * 23.0f) / interpupillaryMm)) / ((float) ((Math.tan(((viewAngle / 180.0d) * Math.PI) / 2.0d) * 2.0d) * focalLength))) * viewScale;
    }

    /**
     * Only the first call passes the resultDelivered guard. It passes the result to the facade's
     * callback if one is set, then clears the callback and the active flag before finishing, so
     * later calls do nothing.
     */
    public final void deliverResult(ImageRequest result) {
        if (this.resultDelivered) {
            return;
        }
        this.resultDelivered = true;
        Objects.toString(result.source);
        Options options = (Options) result.options;
        Objects.toString(options == null ? "no error" : options.message);
        FaceSdkFacade faceSdkFacadeGetInstance = FaceSdkFacade.getInstance();
        ResultCallback resultCallback = faceSdkFacadeGetInstance.callback;
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
        faceSdkFacadeGetInstance.callback = null;
        faceSdkFacadeGetInstance.active = false;
        finish();
    }

    /**
     * Stops the timeout and clears capturing and timeoutPending first, so the timer cannot also
     * report. A stored pendingResult is delivered; otherwise CANCELLED is reported on a new
     * single-thread executor.
     */
    public final void cancelLiveness() {
        this.mainHandler.removeCallbacks(this.processingTimeout);
        this.capturing = false;
        this.timeoutPending = false;
        ImageRequest imageRequest = this.pendingResult;
        if (imageRequest != null) {
            deliverResult(imageRequest);
        } else {
            ErrorCode errorCode = ErrorCode.CANCELLED;
            Callback cancelCallback = new Callback(2, this);
            Executors.newSingleThreadExecutor().execute(new ErrorReportTask(this, errorCode, cancelCallback));
        }
    }

    /**
     * Starts a new attempt: counts it, re-enables the toggle button, and clears the same stored
     * frame, detector state, face id and pending result as onStatusChanged. It then shows two
     * views and hides the one onCreate filled with the buttons fragment.
     */
    @Override
    public final void onPrimaryAction() {
        this.finishState = 0;
        this.attemptCount++;
        View view = this.uiFragment.toggleButton;
        if (view != null) {
            view.setEnabled(true);
        }
        this.livenessFrame = null;
        this.doRecordLiveness = false;
        LivenessScanner faceDetector = this.faceDetector;
        faceDetector.stableTimestamp = 0;
        faceDetector.processing = false;
        faceDetector.faceStable = false;
        faceDetector.finished = false;
        faceDetector.delayMs = 1000;
        faceDetector.detectedIds = new ArrayList<>();
        this.lastFaceId = null;
        this.pendingResult = null;
        ((FrameLayout) findViewById(2131231180)).setVisibility(View.VISIBLE);
        ((FrameLayout) findViewById(2131230818)).setVisibility(View.VISIBLE);
        this.faceAreaView.setActive(true);
        this.pausedFlag = false;
        ((FrameLayout) findViewById(2131231179)).setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onSecondaryAction() {
        // Calls the base onUiDetach directly rather than this class's override, so cancelLiveness
        // runs only once.
        super.onUiDetach();
        cancelLiveness();
    }

    @Override
    public final void onUiDetach() {
        super.onUiDetach();
        cancelLiveness();
    }

    @Override
    public final void onFrame(byte[] frame) {
        // Keep a frame a few frames after the capture started.
        if (this.awaitingLivenessFrame) {
            int i = this.frameCounter;
            this.frameCounter = i + 1;
            // The counter is read before it is incremented, so the tenth call after arming (value
            // 9) keeps its frame and resets the counter to 0. That call also unpauses and turns
            // doRecordLiveness back on.
            if (i > 8) {
                this.livenessFrame = Arrays.copyOf(frame, frame.length);
                this.awaitingLivenessFrame = false;
                this.pausedFlag = false;
                this.doRecordLiveness = true;
                this.frameCounter = 0;
            }
        }
        // Every frame still goes to the base class, including the stored one.
        super.onFrame(frame);
    }

    @Override
    public final void onFrameReady(final byte[] frame) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LivenessCaptureActivity activity = LivenessCaptureActivity.this;
                activity.faceAreaView.setFaceIntoFrame(false);
                Handler handler = activity.mainHandler;
                // A stored frame means this is the second step; otherwise this ready frame arms
                // the check below.
                if (activity.livenessFrame != null) {
                    activity.doRecordLiveness = false;
                    activity.uiFragment.clearHelpText();
                    handler.removeCallbacks(activity.processingTimeout);
                    ButtonsFragment buttonsFragment = activity.captureFragment;
                    buttonsFragment.detailView.setVisibility(View.VISIBLE);
                    buttonsFragment.contentView.setVisibility(View.INVISIBLE);
                    activity.resetViews();
                    handler.postDelayed(new ViewResetRunnable(activity), 1000L);
                    // True only when exactly one id was detected and it equals lastFaceId; no id,
                    // several ids, or a new id all give false.
                    boolean sameFace = activity.faceDetector.detectedIds.size() == 1 && ((Integer) activity.faceDetector.detectedIds.get(0)).equals(activity.lastFaceId);
                    Frame firstFrame = new Frame(activity.cameraSource.getPreviewWidth(), activity.cameraSource.getPreviewHeight(), activity.cameraSource.sensorOrientation, activity.livenessFrame);
                    Frame secondFrame = new Frame(activity.cameraSource.getPreviewWidth(), activity.cameraSource.getPreviewHeight(), activity.cameraSource.sensorOrientation, frame);
                    activity.capturing = true;
                    DefaultRequestConfig config = activity.serviceConfig;
                    Context applicationContext = activity.getApplicationContext();
                    LivenessSession resultListener = new LivenessSession(activity, sameFace);
                    PhotoRequest livenessRequest = new PhotoRequest(config.label, config.flag, null);
                    Looper looper = Looper.myLooper();
                    // Results are posted to the current thread's looper, or to the main looper
                    // when this thread has none.
                    Handler resultHandler = new Handler(looper == null ? Looper.getMainLooper() : looper);
                    Executors.newSingleThreadExecutor().execute(new LivenessTask(firstFrame, secondFrame, livenessRequest, applicationContext, resultListener, resultHandler));
                    // Cleared after the task is queued, so the next ready frame takes the arming
                    // branch again.
                    activity.livenessFrame = null;
                    activity.markFinished();
                    return;
                }
                // With recordVideo set, a fresh recorder (third argument false) is created and the
                // camera settings are synced. The recorder then starts at once with the attempt
                // count.
                if (((LivenessConfig) activity.configuration).recordVideo) {
                    activity.captureSettings = new AvcRecorder(activity, new File(activity.getFilesDir(), "FaceVideo").getPath(), false);
                    activity.syncCameraSettings();
                    int i = activity.attemptCount;
                    VideoRecorder videoRecorder = activity.captureSettings;
                    if (videoRecorder != null) {
                        videoRecorder.start(new RecorderListener(activity, i));
                    }
                }
                activity.uiFragment.clearHelpText();
                View view = activity.uiFragment.toggleButton;
                if (view != null) {
                    view.setEnabled(false);
                }
                activity.faceAreaView.setFaceAreaSize(activity.computeDistanceScale(16.0f));
                activity.awaitingLivenessFrame = true;
                activity.pausedFlag = true;
                activity.timeoutPending = true;
                ArrayList faceIds = activity.faceDetector.detectedIds;
                // Expects at least one detected id and takes the last one in the list.
                activity.lastFaceId = (Integer) faceIds.get(faceIds.size() - 1);
                // The timeout fires after 20 seconds unless the second step, a cancel or a pause
                // removes it first.
                handler.postDelayed(activity.processingTimeout, 20000L);
                handler.postDelayed(new ActionRunnable(2, activity), 1000L);
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraFragment cameraFragment = this.cameraSource;
        // Requested preview size, set after base setup.
        cameraFragment.targetWidth = 1280;
        cameraFragment.targetHeight = 960;
        CaptureConfig captureConfig = this.configuration;
        // A configured fragment class is built through its no-argument constructor. Any reflection
        // failure is ignored, and ChecklistFragment is used instead.
        if (((LivenessConfig) captureConfig).fragmentClass != null) {
            try {
                this.captureFragment = (ButtonsFragment) ((LivenessConfig) captureConfig).fragmentClass.getConstructor(null).newInstance(null);
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException ignored) {
            }
        }
        if (this.captureFragment == null) {
            this.captureFragment = new ChecklistFragment();
        }
        ButtonsFragment buttonsFragment = this.captureFragment;
        A_2 supportFragmentManager = E();
        d0.a_2 fragmentTransaction = new d0.a_2(supportFragmentManager);
        fragmentTransaction.e(2131231179, buttonsFragment, null, 2);
        fragmentTransaction.d(true);
        Context applicationContext = getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String versionCode = Integer.valueOf(packageInfo.versionCode).toString();
            packageName = applicationContext.getPackageName();
            // For example, versionName 1.4 and code 12 give "1.4 (12)"; if the package lookup
            // fails, both statics stay unchanged.
            versionLabel = versionName + " (" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (((LivenessConfig) this.configuration).useLocation) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String bestProvider = locationManager.getBestProvider(new Criteria(), false);
            // Reads a location only when a provider exists and either permission check returns 0.
            // The provider may be a disabled one, because getBestProvider is called with false.
            if (bestProvider != null && (D.a_2.a(this, "android.permission.ACCESS_FINE_LOCATION") == 0 || D.a_2.a(this, "android.permission.ACCESS_COARSE_LOCATION") == 0)) {
                Location knownLocation = locationManager.getLastKnownLocation(bestProvider);
                if (knownLocation != null) {
                    lastKnownLocation = knownLocation;
                }
            }
        }
        this.faceAreaView.livenessMode = true;
        Intent intent = getIntent();
        String serviceUrl = FaceSdkFacade.getInstance().serviceUrl;
        // An intent extra serviceUrl overrides the facade's default URL, even if the extra holds
        // null.
        if (intent != null && intent.hasExtra("serviceUrl")) {
            serviceUrl = intent.getStringExtra("serviceUrl");
        }
        boolean debug = ((LivenessConfig) this.configuration).debug;
        this.serviceConfig = new DefaultRequestConfig(serviceUrl, debug);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only an armed check counts: leaving the screen cancels the timer, sets finishState to 3
        // and reports PROCESSING_TIMEOUT once.
        if (this.timeoutPending) {
            this.mainHandler.removeCallbacks(this.processingTimeout);
            this.finishState = 3;
            if (this.timeoutPending) {
                this.pausedFlag = true;
                this.timeoutPending = false;
                ErrorCode errorCode = ErrorCode.PROCESSING_TIMEOUT;
                TimeoutCallback timeoutCallback = new TimeoutCallback(this, 0);
                Executors.newSingleThreadExecutor().execute(new ErrorReportTask(this, errorCode, timeoutCallback));
            }
        }
    }

    @Override
    public final void onStatusChanged(boolean permissionGranted) {
        // Resets the capture state before the base class handles the change, then resets the face
        // area to the 34 setting.
        this.livenessFrame = null;
        this.doRecordLiveness = false;
        LivenessScanner faceDetector = this.faceDetector;
        faceDetector.stableTimestamp = 0;
        faceDetector.processing = false;
        faceDetector.faceStable = false;
        faceDetector.finished = false;
        faceDetector.delayMs = 1000;
        faceDetector.detectedIds = new ArrayList<>();
        this.lastFaceId = null;
        this.pendingResult = null;
        super.onStatusChanged(permissionGranted);
        this.faceAreaView.setFaceAreaSize(computeDistanceScale(34.0f));
        if (this.cameraSource.facing == 1) {
            View view = this.uiFragment.actionButton;
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        // Without zoom, the overlay is hidden, detection is paused, and a ZOOM_NOT_SUPPORTED
        // result carrying the session id is stored. The dialog's button delivers it, as would a
        // later cancel.
        if (!this.cameraSource.zoomSupported) {
            ViewGroup viewGroup = (ViewGroup) findViewById(2131230819);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            this.pausedFlag = true;
            Options options = new Options(ErrorCode.ZOOM_NOT_SUPPORTED);
            ImageRequest imageRequest = new ImageRequest(1);
            imageRequest.options = options;
            imageRequest.url = this.sessionId;
            this.pendingResult = imageRequest;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertController.AlertParams alertParams = builder.a;
            alertParams.d = "Error";
            alertParams.f = "The device's camera doesn't support zoom. Liveness validation cannot be performed.";
            alertParams.i = false;
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    LivenessCaptureActivity.this.deliverResult(LivenessCaptureActivity.this.pendingResult);
                }
            };
            alertParams.g = alertParams.a.getText(17039370);
            alertParams.h = onClickListener;
            builder.a().show();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LivenessScanner faceDetector = this.faceDetector;
        if (faceDetector != null) {
            faceDetector.release();
        }
    }

    @Override
    public final void onBackPressed() {
        // The base back handling runs before cancelLiveness.
        super.onBackPressed();
        cancelLiveness();
    }
}
