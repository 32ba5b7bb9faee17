package app.faceapi;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringUtils;
import dispatch.ResultNotifier;
import callback.ResultCallback;
import errors.ApiErrorCode;
import errors.FaceApiException;
import attachments.Attachment;
import response.Result;
import matching.FaceComparison;
import matching.FaceDetection;
import matching.FaceReference;
import matching.ImageDetection;
import matching.MatchResponse;
import request.ImageList;
import app.network.ApiException;
import app.network.CodedException;
import app.network.HttpRequest;
import app.transport.TransportBackendHelper;
import runtime.Logger;
import util.ApiUtils;

/**
 * Sends all images to /api/match, parses per-image detections and pairwise results, and posts
 * exactly one MatchResponse through the handler.
 */
public final class MatchRequestTask implements Runnable {
    public final RequestConfig.RequestSource request;
    public final ImageList images;
    public final Handler handler;
    public final ResultCallback resultCallback;

    public MatchRequestTask(RequestConfig.RequestSource request, ImageList images, Handler handler, ResultCallback resultCallback) {
        this.request = request;
        this.images = images;
        this.handler = handler;
        this.resultCallback = resultCallback;
    }

    @Override
    public final void run() {
        ImageList images = this.images;
        // Any RequestSource other than a DetectionRequest fails here with ClassCastException.
        HttpRequest source = (DetectionRequest) request;
        MatchResponse response;
        // Every exit from this block assigns response, so a notifier is posted even when encoding
        // fails.
        buildResponse: {
            String jsonString;
            try {
                jsonString = TransportBackendHelper.toJsonRequest(images);
            } catch (FaceApiException e4) {
                response = new MatchResponse();
                response.error = e4;
                break buildResponse;
            }
            Result result = source.performRequest(
                    StringUtils.appendAll(new StringBuilder(), source.baseUrl, "/api/match"), Collections.singletonMap("Content-Type", "application/json"), jsonString.getBytes());
            ArrayList facesResults = new ArrayList<>();
            String body = (String) result.body;
            // The body is parsed twice, once per array; malformed JSON gives empty lists instead
            // of an exception.
            if (body != null) {
                JSONArray jSONArray;
                try {
                    jSONArray = new JSONObject(body).optJSONArray("detections");
                } catch (JSONException e) {
                    jSONArray = null;
                }
                if (jSONArray != null) {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject optJSONObject = jSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            // optInt yields 0 when imageIndex is missing, so such an entry is
                            // attributed to the first attachment.
                            int i2 = optJSONObject.optInt("imageIndex");
                            int i3 = optJSONObject.optInt("status");
                            Attachment attachment = (Attachment) images.attachments.get(i2);
                            ImageDetection imageDetection = new ImageDetection(i2, attachment);
                            // A nonzero status marks the whole image as failed and its faces are
                            // not read; the image is still added below.
                            if (i3 != 0) {
                                imageDetection.error = new FaceApiException(ApiUtils.toErrorCode(Logger.errorKind(i3)));
                            } else {
                                JSONArray jSONArray2 = optJSONObject.optJSONArray("faces");
                                if (jSONArray2 != null) {
                                    for (int i4 = 0; i4 < jSONArray2.length(); i4++) {
                                        JSONObject optJSONObject2 = jSONArray2.optJSONObject(i4);
                                        if (optJSONObject2 != null) {
                                            int i5 = optJSONObject2.optInt("faceIndex");
                                            // rotationAngle stays null when the key is absent, so
                                            // a missing angle is distinct from 0.
                                            Double valueOf = optJSONObject2.has("rotationAngle") ? Double.valueOf(optJSONObject2.optDouble("rotationAngle")) : null;
                                            JSONArray optJSONArray = optJSONObject2.optJSONArray("landmarks");
                                            ArrayList arrayList = new ArrayList<>();
                                            if (optJSONArray != null) {
                                                for (int i6 = 0; i6 < optJSONArray.length(); i6++) {
                                                    JSONArray optJSONArray2 = optJSONArray.optJSONArray(i6);
                                                    // Landmark entries that are not two-element arrays
                                                    // are skipped.
                                                    if (optJSONArray2 != null && optJSONArray2.length() == 2) {
                                                        arrayList.add(new Point(optJSONArray2.optInt(0), optJSONArray2.optInt(1)));
                                                    }
                                                }
                                            }
                                            JSONArray optJSONArray3 = optJSONObject2.optJSONArray("roi");
                                            Rect rect = null;
                                            // roi is x, y, width, height, while Rect takes right
                                            // and bottom: [10, 20, 30, 40] becomes Rect(10, 20,
                                            // 40, 60). Other lengths leave rect null.
                                            if (optJSONArray3 != null && optJSONArray3.length() == 4) {
                                                int i7 = optJSONArray3.optInt(0);
                                                int i8 = optJSONArray3.optInt(1);
                                                rect = new Rect(i7, i8, optJSONArray3.optInt(2) + i7, optJSONArray3.optInt(3) + i8);
                                            }
                                            FaceDetection faceDetection = new FaceDetection(i5, valueOf, arrayList, rect);
                                            String optString = optJSONObject2.optString("thumbnail");
                                            if (!optString.isEmpty()) {
                                                // Flag 2 is Base64.NO_WRAP; decodeByteArray returns
                                                // null for data it cannot decode.
                                                byte[] decode = Base64.decode(optString, 2);
                                                faceDetection.thumbnail = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                            }
                                            imageDetection.faces.add(faceDetection);
                                        }
                                    }
                                }
                            }
                            facesResults.add(imageDetection);
                        }
                    }
                }
            }
            ArrayList<FaceComparison> arrayList2 = new ArrayList();
            if (body != null) {
                JSONArray jSONArray3;
                try {
                    jSONArray3 = new JSONObject(body).optJSONArray("results");
                } catch (JSONException e2) {
                    jSONArray3 = null;
                }
                if (jSONArray3 != null) {
                    for (int i9 = 0; i9 < jSONArray3.length(); i9++) {
                        JSONObject optJSONObject3 = jSONArray3.optJSONObject(i9);
                        if (optJSONObject3 != null) {
                            // similarity and score are null when absent rather than 0.
                            Float valueOf2 = optJSONObject3.has("similarity") ? Float.valueOf((float) optJSONObject3.optDouble("similarity")) : null;
                            Float valueOf3 = optJSONObject3.has("score") ? Float.valueOf((float) optJSONObject3.optDouble("score")) : null;
                            FaceComparison faceComparison = null;
                            // getInt throws when an index field is missing, and the catch then
                            // drops only this comparison.
                            try {
                                int i10 = optJSONObject3.getInt("firstIndex");
                                int i11 = optJSONObject3.getInt("firstFaceIndex");
                                int i12 = optJSONObject3.getInt("secondIndex");
                                int i13 = optJSONObject3.getInt("secondFaceIndex");
                                // Comparisons naming an image past the end of the attachment list
                                // are dropped.
                                if (i10 < images.attachments.size() && i12 < images.attachments.size()) {
                                    FaceDetection findFace = ApiUtils.findFace(facesResults, i10, i11);
                                    FaceDetection findFace2 = ApiUtils.findFace(facesResults, i12, i13);
                                    FaceReference faceReference = new FaceReference(i10, (Attachment) images.attachments.get(i10), Integer.valueOf(i11), findFace);
                                    FaceReference faceReference2 = new FaceReference(i12, (Attachment) images.attachments.get(i12), Integer.valueOf(i13), findFace2);
                                    FaceApiException apiException = null;
                                    // A per-comparison errorCode is stored on the comparison; the
                                    // pair is still reported.
                                    if (optJSONObject3.has("errorCode")) {
                                        ApiErrorCode toErrorCode = ApiUtils.toErrorCode(Logger.errorKind(optJSONObject3.optInt("errorCode")));
                                        String optString2 = optJSONObject3.optString("errorMsg");
                                        apiException = new FaceApiException(toErrorCode, optString2);
                                    }
                                    faceComparison = new FaceComparison(faceReference, faceReference2, apiException, valueOf2, valueOf3);
                                }
                            } catch (JSONException e3) {
                            }
                            if (faceComparison != null) {
                                arrayList2.add(faceComparison);
                            }
                        }
                    }
                }
            }

            // Lists parsed from the body are kept even when the request failed, so partial data
            // reaches the caller alongside the error.
            ApiException error = (ApiException) result.error;
            FaceApiException apiException2;
            MatchResponse matchResult;
            if (error == null) {
                matchResult = new MatchResponse(facesResults, arrayList2, null);
            } else {
                int i14 = error.code;
                // Code 0 is not accepted; throw null raises NullPointerException.
                if (i14 == 0) {
                    throw null;
                }
                // Codes are 1-based: code 2 takes the code from the CodedException cause, codes 1
                // and 3 to 7 become API_CALL_FAILED, and any other code leaves the error null.
                switch (i14 - 1) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        apiException2 = new FaceApiException(ApiErrorCode.API_CALL_FAILED);
                        break;
                    case 1:
                        ApiErrorCode toErrorCode2 = ApiUtils.toErrorCode(((CodedException) error.cause).code);
                        apiException2 = new FaceApiException(toErrorCode2, error.getMessage());
                        break;
                    default:
                        apiException2 = null;
                        break;
                }
                matchResult = new MatchResponse(facesResults, arrayList2, apiException2);
            }
            response = matchResult;
        }

        // Posting to the handler runs the callback on the handler's thread instead of this task's
        // thread.
        ResultNotifier notifier = new ResultNotifier(resultCallback, 1, response);
        handler.post(notifier);
    }
}
