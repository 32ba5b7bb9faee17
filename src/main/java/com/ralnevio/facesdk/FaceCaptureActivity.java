/*
 * Captures one face still image and returns it to the caller. When the base class reports a ready
 * frame, the detector is paused and released, and the preview bytes are decoded with the preview
 * size and sensor orientation. The bitmap is then scaled to 75 percent, re-encoded as JPEG at
 * quality 80, decoded again, and posted to the main handler inside a Result. Back press and UI
 * detach both finish with a CANCEL error. A video recorder is created before base setup and is
 * only started, with the attempt count, in onDestroy.
 */
package com.ralnevio.facesdk;

import app.video.AvcRecorder;
import app.video.VideoRecorder;

import config.FaceConfig;

import callback.RecorderListener;

import enums.ErrorType;

import face.capture.CaptureActivityBase;

import image.BitmapHolder;

import imaging.BitmapDecoder;

import model.CaptureError;

import result.Result;

import ui.fragment.ProgressFragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import d0.A_2;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class FaceCaptureActivity extends CaptureActivityBase<FaceConfig> {
    @Override
    public final float getOvalRatioX() {
        return 1.0f;
    }

    @Override
    public final float getOvalRatioY() {
        return 0.75f;
    }

    @Override
    public final void onFaceAreaReady() {
    }

    @Override
    public final void onFrameReady(byte[] frame) {
        final BitmapHolder bitmapHolder;
        // The pause flag and the detector release come before the slow conversion, and the view
        // reset is posted rather than run here.
        this.pausedFlag = true;
        this.faceDetector.release();
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                FaceCaptureActivity.this.resetViews();
            }
        });
        Bitmap bitmapDecode = BitmapDecoder.decode(this.cameraSource.getPreviewWidth(), this.cameraSource.getPreviewHeight(), this.cameraSource.sensorOrientation, frame);
        // Downscale and re-encode as JPEG before handing the image out.
        Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmapDecode, (int) (bitmapDecode.getWidth() * 0.75f), (int) (bitmapDecode.getHeight() * 0.75f), false);
        // The int casts truncate widths and heights: a 1280x960 frame becomes 960x720, and a side
        // of 1001 becomes 750.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmapCreateScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Bitmap bitmapDecodeByteArray = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        bitmapHolder = new BitmapHolder(bitmapDecodeByteArray);
        // Posted to the same handler after the resetViews message, so the views are reset before
        // finishWithResult runs.
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                Result result = new Result();
                result.image = bitmapHolder;
                FaceCaptureActivity.this.finishWithResult(result);
            }
        });
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        CaptureError captureError = new CaptureError(ErrorType.CANCEL);
        Result result = new Result();
        result.error = captureError;
        finishWithResult(result);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, writing under a FaceVideo path in the app's files
        // directory.
        this.captureSettings = new AvcRecorder(this, new File(getFilesDir(), "FaceVideo").getPath(), true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra means true; a null intent leaves the field as it was.
            this.doRecordLiveness = intent.getBooleanExtra("DoRecordLiveness", true);
        }
        ProgressFragment progressFragment = new ProgressFragment();
        A_2 supportFragmentManager = E();
        d0.a_2 fragmentTransaction = new d0.a_2(supportFragmentManager);
        fragmentTransaction.e(2131231179, progressFragment, null, 2);
        fragmentTransaction.d(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The recorder starts only here, after super.onDestroy, with a listener bound to this
        // activity and the attempt count; markFinished comes last.
        int i = this.attemptCount;
        VideoRecorder videoRecorder = this.captureSettings;
        if (videoRecorder != null) {
            videoRecorder.start(new RecorderListener(this, i));
        }
        markFinished();
    }

    @Override
    public final void onStatusChanged(boolean permissionGranted) {
        super.onStatusChanged(permissionGranted);
        syncCameraSettings();
    }

    @Override
    public final void onUiDetach() {
        super.onUiDetach();
        CaptureError captureError = new CaptureError(ErrorType.CANCEL);
        Result result = new Result();
        result.error = captureError;
        finishWithResult(result);
    }
}
