/*
 * Sends a face-matching call and delivers the outcome through a Handler. It serializes the image
 * list to JSON and posts it to the match endpoint. It then parses the response body twice: first
 * into per-image detections with faces, landmarks, boxes and thumbnails, then into pairwise
 * comparisons that refer back to those detections. A transport error is mapped to a
 * FaceApiException and kept alongside the partial results. The resulting MatchResponse is posted
 * to the handler inside a ResultNotifier.
 */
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
        // The request field is typed as an interface but cast to DetectionRequest here, so any
        // other implementation throws ClassCastException.
        HttpRequest source = (DetectionRequest) request;
        MatchResponse response;
        // The labelled block lets a serialization failure skip straight to posting a response that
        // carries only that error.
        buildResponse: {
            String jsonString;
            try {
                jsonString = TransportBackendHelper.toJsonRequest(images);
            } catch (FaceApiException e) {
                response = new MatchResponse();
                response.error = e;
                break buildResponse;
            }
            // The JSON string is sent as bytes in the platform default charset.
            Result result = source.performRequest(
                    StringUtils.appendAll(new StringBuilder(), source.baseUrl, "/api/match"), Collections.singletonMap("Content-Type", "application/json"), jsonString.getBytes());
            ArrayList facesResults = new ArrayList<>();
            String body = result.body;
            // A null body leaves the detection list empty, and malformed JSON is treated like a
            // missing array rather than failing the run.
            if (body != null) {
                JSONArray detections;
                try {
                    detections = new JSONObject(body).optJSONArray("detections");
                } catch (JSONException e) {
                    detections = null;
                }
                if (detections != null) {
                    for (int i = 0; i < detections.length(); i++) {
                        JSONObject detection = detections.optJSONObject(i);
                        if (detection != null) {
                            // optInt returns 0 for absent fields, so an entry without imageIndex
                            // is attached to the first image and one without status counts as
                            // success.
                            int imageIndex = detection.optInt("imageIndex");
                            int status = detection.optInt("status");
                            Attachment attachment = images.attachments.get(imageIndex);
                            ImageDetection imageDetection = new ImageDetection(imageIndex, attachment);
                            // A nonzero status records an error on the image and skips all of its
                            // faces.
                            if (status != 0) {
                                imageDetection.error = new FaceApiException(ApiUtils.toErrorCode(Logger.errorKind(status)));
                            } else {
                                JSONArray faces = detection.optJSONArray("faces");
                                if (faces != null) {
                                    for (int j = 0; j < faces.length(); j++) {
                                        JSONObject face = faces.optJSONObject(j);
                                        if (face != null) {
                                            int faceIndex = face.optInt("faceIndex");
                                            // rotationAngle is null when the key is absent, which
                                            // keeps it distinct from an explicit 0.
                                            Double rotationAngle = face.has("rotationAngle") ? Double.valueOf(face.optDouble("rotationAngle")) : null;
                                            JSONArray landmarks = face.optJSONArray("landmarks");
                                            ArrayList points = new ArrayList<>();
                                            if (landmarks != null) {
                                                for (int k = 0; k < landmarks.length(); k++) {
                                                    JSONArray point = landmarks.optJSONArray(k);
                                                    // Each landmark must be a two-element x, y array;
                                                    // anything else is dropped, and optInt truncates
                                                    // fractional values.
                                                    if (point != null && point.length() == 2) {
                                                        points.add(new Point(point.optInt(0), point.optInt(1)));
                                                    }
                                                }
                                            }
                                            JSONArray roi = face.optJSONArray("roi");
                                            Rect rect = null;
                                            // roi is read as left, top, width and height and
                                            // turned into edges, so 10, 20, 30, 40 gives Rect(10,
                                            // 20, 40, 60); any other length leaves the box null.
                                            if (roi != null && roi.length() == 4) {
                                                int left = roi.optInt(0);
                                                int top = roi.optInt(1);
                                                rect = new Rect(left, top, roi.optInt(2) + left, roi.optInt(3) + top);
                                            }
                                            FaceDetection faceDetection = new FaceDetection(faceIndex, rotationAngle, points, rect);
                                            String thumbnail = face.optString("thumbnail");
                                            // An absent thumbnail yields an empty string from
                                            // optString and is skipped.
                                            if (!thumbnail.isEmpty()) {
                                                // decodeByteArray returns null for data it cannot decode.
                                                byte[] thumbnailBytes = Base64.decode(thumbnail, Base64.NO_WRAP);
                                                faceDetection.thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                                            }
                                            imageDetection.faces.add(faceDetection);
                                        }
                                    }
                                }
                            }
                            // The image detection is added even when it has an error or no faces,
                            // so the list keeps one entry per object-valued detection.
                            facesResults.add(imageDetection);
                        }
                    }
                }
            }
            ArrayList<FaceComparison> comparisons = new ArrayList();
            // The body is parsed again from scratch for the comparisons, which refer to the
            // detections built above by image index and face index.
            if (body != null) {
                JSONArray results;
                try {
                    results = new JSONObject(body).optJSONArray("results");
                } catch (JSONException e) {
                    results = null;
                }
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject entry = results.optJSONObject(i);
                        if (entry != null) {
                            // similarity and score are null when their keys are absent and
                            // narrowed to float when present.
                            Float similarity = entry.has("similarity") ? Float.valueOf((float) entry.optDouble("similarity")) : null;
                            Float score = entry.has("score") ? Float.valueOf((float) entry.optDouble("score")) : null;
                            FaceComparison faceComparison = null;
                            try {
                                // getInt throws when any of the four indices is missing or not
                                // numeric, and the catch below then drops that entry without
                                // error.
                                int firstIndex = entry.getInt("firstIndex");
                                int firstFaceIndex = entry.getInt("firstFaceIndex");
                                int secondIndex = entry.getInt("secondIndex");
                                int secondFaceIndex = entry.getInt("secondFaceIndex");
                                // Entries naming an image index at or past the attachment count
                                // are dropped.
                                if (firstIndex < images.attachments.size() && secondIndex < images.attachments.size()) {
                                    // These lookups rely on facesResults having been fully built
                                    // by the first pass.
                                    FaceDetection firstFace = ApiUtils.findFace(facesResults, firstIndex, firstFaceIndex);
                                    FaceDetection secondFace = ApiUtils.findFace(facesResults, secondIndex, secondFaceIndex);
                                    FaceReference first = new FaceReference(firstIndex, images.attachments.get(firstIndex), Integer.valueOf(firstFaceIndex), firstFace);
                                    FaceReference second = new FaceReference(secondIndex, images.attachments.get(secondIndex), Integer.valueOf(secondFaceIndex), secondFace);
                                    FaceApiException apiException = null;
                                    // A comparison-level error travels inside its FaceComparison
                                    // rather than failing the whole response.
                                    if (entry.has("errorCode")) {
                                        ApiErrorCode errorCode = ApiUtils.toErrorCode(Logger.errorKind(entry.optInt("errorCode")));
                                        String errorMsg = entry.optString("errorMsg");
                                        apiException = new FaceApiException(errorCode, errorMsg);
                                    }
                                    faceComparison = new FaceComparison(first, second, apiException, similarity, score);
                                }
                            } catch (JSONException ignored) {
                            }
                            if (faceComparison != null) {
                                comparisons.add(faceComparison);
                            }
                        }
                    }
                }
            }

            ApiException error = result.error;
            FaceApiException matchError;
            MatchResponse matchResult;
            if (error == null) {
                matchResult = new MatchResponse(facesResults, comparisons, null);
            } else {
                int code = error.code;
                if (code == 0) {
                    throw null;
                }
                // Codes are shifted down by one before the switch. Codes 1 and 3 to 7 become
                // API_CALL_FAILED, and code 2 takes its error code and message from the
                // CodedException cause. Any other nonzero code leaves the error null while keeping
                // the parsed lists.
                switch (code - 1) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        matchError = new FaceApiException(ApiErrorCode.API_CALL_FAILED);
                        break;
                    case 1:
                        // This cast expects a code-2 ApiException to wrap a CodedException cause;
                        // any other cause type throws ClassCastException.
                        ApiErrorCode causeCode = ApiUtils.toErrorCode(((CodedException) error.cause).code);
                        matchError = new FaceApiException(causeCode, error.getMessage());
                        break;
                    default:
                        matchError = null;
                        break;
                }
                matchResult = new MatchResponse(facesResults, comparisons, matchError);
            }
            response = matchResult;
        }

        // Posting hands the notifier to the handler's looper, so it runs on that thread rather
        // than on the thread executing run.
        ResultNotifier notifier = new ResultNotifier(resultCallback, 1, response);
        handler.post(notifier);
    }
}
