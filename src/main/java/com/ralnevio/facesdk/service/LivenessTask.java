/*
 * Runs one liveness check on two captured frames and posts the outcome back through a Handler. It
 * decodes both frames to bitmaps, encodes them as JPEG, and extracts landmarks with either a
 * reflected detector or a Vision-based one, chosen per device. It also gathers device metadata
 * into a JSON block. The JPEGs and the JSON are packed into one length-prefixed buffer, XOR-masked
 * with a key, and sent to the liveness endpoint for the session. The response or error is mapped
 * to an ImageSettings, wrapped with both bitmaps in an ImageRequestFactory, and handed to the
 * session through a ResultRunnable.
 */
package com.ralnevio.facesdk.service;

import runtime.BitmapDetector;
import runtime.DetectorSupport;

import detection.VisionLandmarkDetector;

import face.capture.FaceSdkFacade;

import app.faceapi.LandmarkJsonEncoder;
import app.faceapi.PhotoRequest;
import app.faceapi.RequestConfig;

import response.Result;

import app.image.ImageRequestFactory;
import app.image.ImageSettings;

import app.network.ApiException;

import app.transport.TransportBackendHelper;

import app.video.Frame;

import errors.ApiFailure;
import errors.Options;

import imaging.BitmapDecoder;

import liveness.LivenessSession;

import model.Landmark;

import status.ErrorCode;
import status.SourceType;

import tasks.ResultRunnable;

import vision.VisionFaceDetector;

import com.ralnevio.facesdk.detector.huawei.HuaweiLandmarkDetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.ralnevio.facesdk.LivenessCaptureActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.json.JSONObject;

public final class LivenessTask implements Runnable {
    /**
     * The first frame's landmarks are sent as landmarksNormal and the second frame's as
     * landmarksScaled.
     */
    public final Frame frame1;
    public final Frame frame2;

    /**
     * Cast to PhotoRequest in run, which supplies the base URL, the JPEG encoding and the request
     * call.
     */
    public final RequestConfig.ResponseSink serverConfig;
    public final LivenessSession session;
    /**
     * Receives the ResultRunnable, so the result is delivered on this handler's thread.
     */
    public final Handler handler;
    public final Context context;

    public LivenessTask(
            Frame frame1,
            Frame frame2,
            RequestConfig.ResponseSink serverConfig,
            Context context,
            LivenessSession session,
            Handler handler
    ) {
        this.frame1 = frame1;
        this.frame2 = frame2;
        this.serverConfig = serverConfig;
        this.context = context;
        this.session = session;
        this.handler = handler;
    }

    public void run() {
        Bitmap bitmap1 = BitmapDecoder.decode(frame1.width, frame1.height, frame1.format, frame1.data);
        Bitmap bitmap2 = BitmapDecoder.decode(frame2.width, frame2.height, frame2.format, frame2.data);

        LivenessSession session = this.session;
        String sessionId = session.activity.sessionId;
        int tryId = session.activity.attemptCount;
        boolean sameFace = session.sameFace;

        PhotoRequest request = (PhotoRequest) this.serverConfig;
        BitmapDetector detector;

        // DetectorSupport decides per context; the reflected detector is addressed by class name
        // through TransportBackendHelper, while the fallback builds a VisionFaceDetector with
        // tracking, landmarks and classification turned on.
        if (DetectorSupport.useHuaweiDetector(this.context)) {
            HuaweiLandmarkDetector huaweiDetector = new HuaweiLandmarkDetector();
            detector = huaweiDetector;
            huaweiDetector.detector = new TransportBackendHelper("com.ralnevio.huaweivision.HuaweiLandmarkDetector");
        }
        else {
            VisionLandmarkDetector visionDetector = new VisionLandmarkDetector();
            detector = visionDetector;
            VisionFaceDetector.Builder builder = new VisionFaceDetector.Builder(this.context);
            builder.minFaceSize = 0.4F;
            builder.trackingEnabled = true;
            builder.mode = 1;
            builder.landmarkType = 1;
            builder.classificationType = 1;
            visionDetector.faceDetector = builder.build();
        }

        byte[] jpeg1 = PhotoRequest.toJpegBytes(bitmap1);
        byte[] jpeg2 = PhotoRequest.toJpegBytes(bitmap2);

        // Either detector may return null or an empty list; both cases are left out of the JSON
        // below.
        List<Landmark> landmarks1 = detector.detectBitmap(bitmap1);
        List<Landmark> landmarks2 = detector.detectBitmap(bitmap2);

        int displayBrightness = -1;
        if (this.context != null) {
            displayBrightness = Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
            // Scales the 0 to 255 setting to a percentage with truncation: 128 gives 50, 255 gives
            // 100, and the -1 fallback gives 0.
            displayBrightness = (int) (((double) displayBrightness / 255.0) * 100.0);
        }
        BatteryManager bat = (BatteryManager)this.context.getSystemService(Context.BATTERY_SERVICE);
        int batLvl = bat.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // The detector is released once both bitmaps are processed, before the network call.
        detector.stop();

        int size1 = jpeg1.length;
        int size2 = jpeg2.length;
        // Each size becomes four little-endian bytes; for example, a 1000-byte JPEG gives E8 03 00
        // 00.
        byte[] sizeBytes1 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size1).array();
        byte[] sizeBytes2 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size2).array();

        JSONObject metadata = new JSONObject();
        JSONObject additionalInfo = new JSONObject();

        try {
            // cft carries the session's sameFace flag.
            metadata.put("cft", sameFace);
            metadata.put("platform", "Android");
            metadata.put("osVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
            FaceSdkFacade.getInstance();
            metadata.put("sdkVersion", "4.1.1745");
            metadata.put("hostAppVersion", LivenessCaptureActivity.versionLabel);
            metadata.put("hostAppId", LivenessCaptureActivity.packageName);
            metadata.put("deviceModel", Build.MODEL);
            metadata.put("displayBrightness", displayBrightness);
            metadata.put("batteryLevel", batLvl);
            // Location is added only when the activity holds a last known fix, as a nested object
            // with lon and lat.
            if (LivenessCaptureActivity.lastKnownLocation != null) {
                JSONObject jsonLocation = new JSONObject();
                jsonLocation.put("lon", LivenessCaptureActivity.lastKnownLocation.getLongitude());
                jsonLocation.put("lat", LivenessCaptureActivity.lastKnownLocation.getLatitude());
                metadata.put("location", jsonLocation);
            }
            additionalInfo.put("metadata", metadata);
            // Landmark arrays are added only when non-empty, so the server may receive neither
            // array, one of them, or both.
            if (landmarks1 != null && landmarks1.size() > 0)
                additionalInfo.put("landmarksNormal", LandmarkJsonEncoder.toJsonArray(landmarks1));
            if (landmarks2 != null && landmarks2.size() > 0)
                additionalInfo.put("landmarksScaled", LandmarkJsonEncoder.toJsonArray(landmarks2));
            additionalInfo.put("guid", sessionId);
            additionalInfo.put("try_id", String.valueOf(tryId));
        }
        catch (Exception e) {
        }

        // An exception partway through keeps the keys added so far, and whatever was built is
        // still serialized and sent.
        String addStr = additionalInfo.toString();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] additionalInfoBytes = addStr.getBytes();
        int size3 = additionalInfoBytes.length;
        // The total payload is 12 bytes of prefixes plus both JPEGs and the JSON; for example,
        // 1000 + 1200 + 300 bytes gives 2512.
        byte[] sizeBytes3 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size3).array();

        // Payload: little-endian length followed by the data, for both JPEGs and the JSON info.
        byte[] transferBytes = ByteBuffer.wrap(new byte[sizeBytes1.length + size1 + sizeBytes2.length + size2 + sizeBytes3.length + additionalInfoBytes.length])
                .put(sizeBytes1)
                .put(jpeg1)
                .put(sizeBytes2)
                .put(jpeg2)
                .put(sizeBytes3)
                .put(additionalInfoBytes)
                .array();

        // The payload is XOR-masked with the repeated key before sending.
        byte[] keyBytes = Adb.a().getBytes();
        byte[] encryptedBytes = new byte[transferBytes.length];

        for (int i = 0; i < transferBytes.length; i++) {
            // Key bytes repeat by index modulo key length: with a 16-byte key, payload byte 17 is
            // XORed with key byte 1.
            encryptedBytes[i] = (byte)(transferBytes[i] ^ keyBytes[i % keyBytes.length]);
        }

        ImageSettings resultSettings;

        // The session id and attempt count go into the query string as well as into the JSON guid
        // and try_id.
        String addressSuffix = request.baseUrl + "/api/liveness/3d?id=" + sessionId + "&try_id=" + tryId;
        Result networkResult = request.performRequest(addressSuffix, null, encryptedBytes);

        SourceType resultType = SourceType.UNKNOWN;
        Options resultOptions = null;
        ApiException requestError = (ApiException) networkResult.error;

        // No error means a response came back; an empty or missing body is still reported as
        // API_CALL_FAILED.
        if (requestError == null) {
            resultSettings = new ImageSettings();
            String responseBody = (String) networkResult.body;

            if (responseBody == null || responseBody.isEmpty()) {
                resultSettings.options = new Options(ErrorCode.API_CALL_FAILED);
            }
            else {
                try {
                    JSONObject resultParsed = new JSONObject(responseBody);
                    // A fresh settings object replaces the one created above, so a parse failure
                    // after this point sets options on the new object, while a failure in the
                    // JSONObject constructor sets them on the earlier one.
                    resultSettings = new ImageSettings();

                    JSONObject detectionResult = resultParsed.optJSONObject("results");
                    if (detectionResult != null) {
                        // livenessStatus defaults to 1 when absent, so only an explicit 0 marks
                        // PASSED and any other value gives UNKNOWN; a missing results object
                        // leaves source unset here.
                        resultSettings.source = detectionResult.optInt("livenessStatus", 1) == 0 ?
                                SourceType.PASSED : resultType;
                    }
                } catch (Exception e) {
                    resultSettings.options = new Options(ErrorCode.API_CALL_FAILED, e.getMessage());
                }
            }
        }
        else {
            // Code 2 carries an ApiFailure cause whose own errorCode of 2 means no license; codes
            // 1 and 3 to 7 become API_CALL_FAILED, and any other code leaves options null.
            switch (requestError.code) {
                case 2:
                    ApiFailure failure = (ApiFailure) requestError.cause;
                    ErrorCode errorCode = failure.errorCode == 2 ?
                            ErrorCode.NO_LICENSE : ErrorCode.PROCESSING_FAILED;
                    resultOptions = new Options(errorCode, requestError.getMessage());
                    resultOptions.failure = failure;
                    break;

                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    resultOptions = new Options(ErrorCode.API_CALL_FAILED);
                    break;

                default:
                    break;
            }
            resultSettings = new ImageSettings(0);
            // Error results always report UNKNOWN as the source.
            resultSettings.source = resultType;
            resultSettings.options = resultOptions;
        }

        // Both decoded bitmaps travel with the result, whatever the outcome.
        ImageRequestFactory result = new ImageRequestFactory(sessionId, resultSettings, new Bitmap[] { bitmap1, bitmap2 });
        ResultRunnable sendResult = new ResultRunnable(session, 1, result);
        this.handler.post(sendResult);
    }
}
