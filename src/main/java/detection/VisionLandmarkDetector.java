/*
 * Adapts the vision face detector to the SDK's frame and bitmap detector interfaces, converting
 * each detected face into a FaceInfo, or its landmarks into Landmark objects.
 */
package detection;

import android.graphics.Bitmap;
import android.graphics.PointF;

import face.model.FaceInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import model.Landmark;

import runtime.BitmapDetector;
import runtime.FaceDetector;

import vision.FaceModel;
import vision.VisionFaceDetector;

/** Faces in camera frames and landmarks in bitmaps, over the Google Vision face detector. */
public final class VisionLandmarkDetector extends DetectorBase implements BitmapDetector, FaceDetector {
    public VisionFaceDetector faceDetector;

    @Override
    public boolean isReady() {
        return this.faceDetector.isOperational();
    }

    @Override
    public void stop() {
        this.faceDetector.release();
    }

    @Override
    public ArrayList<FaceInfo> detectFaces(int width, int height, ByteBuffer frame, int rotation) {
        ArrayList<FaceInfo> faces = new ArrayList<>();
        // array() needs an array-backed buffer; the capture screen supplies one by wrapping a
        // copied preview frame. Each face's position is its top-left corner (left, top).
        for (FaceModel.Face face : this.faceDetector.detect(frame.array(), width, height, rotation)) {
            faces.add(new FaceInfo(face.id, new PointF(face.left, face.top), face.width, face.height, face.yaw, face.tilt));
        }
        return faces;
    }

    /** The landmarks of the largest face; empty when there is none. */
    @Override
    public ArrayList<Landmark> detectBitmap(Bitmap bitmap) {
        ArrayList<Landmark> landmarks = new ArrayList<>();
        List<FaceModel.Face> faces = this.faceDetector.detect(bitmap);
        if (!faces.isEmpty()) {
            // Only the first face returned is used; landmark i pairs landmarkTypes[i] with
            // landmarks[i], so landmarkTypes must be at least as long as landmarks.
            FaceModel.Face face = faces.get(0);
            for (int i = 0; i < face.landmarks.length; i++) {
                landmarks.add(new Landmark(face.landmarkTypes[i], face.landmarks[i]));
            }
        }
        return landmarks;
    }
}
