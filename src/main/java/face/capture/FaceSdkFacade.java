package face.capture;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

import app.faceapi.DefaultRequestConfig;
import app.faceapi.MatchRequestTask;

import callback.ResultCallback;

import com.ralnevio.facesdk.FaceCaptureActivity;
import com.ralnevio.facesdk.LivenessCaptureActivity;

import config.CaptureConfig;
import config.FaceConfig;
import config.LivenessConfig;

import request.ImageList;

/** Entry of the face SDK: starts its screens for a caller and holds what they report back to. */
public final class FaceSdkFacade {
    private static final FaceSdkFacade INSTANCE = new FaceSdkFacade();

    /** Base URL of the face API server; set by the caller. */
    public String serviceUrl;
    /** The running screen's callback; cleared once its result is delivered. */
    public ResultCallback callback;
    /** True from a screen's start until its result is delivered. */
    public boolean active;

    private FaceSdkFacade() {
    }

    public static FaceSdkFacade getInstance() {
        return INSTANCE;
    }

    /**
     * The intent that opens a capture screen with the service URL and config, or null while another screen is
     * active. Takes the callback and marks the facade active.
     */
    public Intent screenIntent(Context context, Class<?> screen, CaptureConfig config, ResultCallback callback) {
        if (this.active) {
            return null;
        }
        this.callback = callback;
        this.active = true;
        return new Intent(context, screen)
                .putExtra("serviceUrl", this.serviceUrl)
                .putExtra("config", config)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens the face capture screen; false while another screen is active. */
    public boolean startFaceCapture(Context context, FaceConfig config, boolean recordLiveness, ResultCallback callback) {
        Intent intent = screenIntent(context, FaceCaptureActivity.class, config, callback);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent.putExtra("DoRecordLiveness", recordLiveness));
        return true;
    }

    /** Opens the liveness screen, checked by the face API server at serviceUrl; false while another screen is active. */
    public boolean startLiveness(Context context, LivenessConfig config, String serviceUrl, ResultCallback callback) {
        Intent intent = screenIntent(context, LivenessCaptureActivity.class, config, callback);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent.putExtra("serviceUrl", serviceUrl));
        return true;
    }

    /**
     * Sends the images to the face API server at serviceUrl off the main thread; the callback gets one
     * matching.MatchResponse on the main thread.
     */
    public void match(ImageList images, ResultCallback callback) {
        MatchRequestTask task = new MatchRequestTask(new DefaultRequestConfig(this.serviceUrl, false).createRequest(), images,
                new Handler(Looper.getMainLooper()), callback);
        Executors.newSingleThreadExecutor().execute(task);
    }
}
