/*
 * Reads the first width*height bytes of the frame, which are its luma plane, from a rewound
 * duplicate, so the caller's buffer position is kept. Each FaceModel face then becomes an MLFace.
 * Release only sets a flag, and detect ignores that flag.
 */
package com.ralnevio.huaweivision;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import vision.FaceModel;

/**
 * Stand-in for the Huawei Vision add-on's frame face detector, loaded by class name
 * (com.ralnevio.huaweivision.HuaweiFaceDetector): MLFace-shaped results computed by the shared FaceModel.
 */
public final class HuaweiFaceDetector {
    private final FaceModel model = new FaceModel(true);
    private boolean released;

    public static final class MLFace {
        public int trackingId;
        public float rotationAngleY;
        public float rotationAngleZ;
        public float rotationAngleX;
        public float height;
        public float width;
        public Rect border;
        public PointF coordinatePoint;
        public List<MLFaceLandmark> landmarks;
    }

    public static final class MLFaceLandmark {
        public int type;
        public PointF point;
    }

    public HuaweiFaceDetector() {
    }

    /** Faces in an NV21 frame of width x height, in the frame turned upright by rotation. */
    public List<MLFace> detect(ByteBuffer data, int width, int height, int rotation) {
        byte[] luma = new byte[width * height];
        ByteBuffer view = data.duplicate();
        view.rewind();
        view.get(luma);
        List<MLFace> faces = new ArrayList<>();
        for (FaceModel.Face face : this.model.find(luma, width, height, rotation, 0f)) {
            MLFace mlFace = new MLFace();
            mlFace.trackingId = face.id;
            mlFace.rotationAngleY = face.yaw;
            mlFace.rotationAngleZ = face.tilt;
            mlFace.width = face.width;
            mlFace.height = face.height;
            mlFace.coordinatePoint = new PointF(face.left, face.top);
            mlFace.border = new Rect((int) face.left, (int) face.top, (int) (face.left + face.width), (int) (face.top + face.height));
            mlFace.landmarks = landmarks(face);
            faces.add(mlFace);
        }
        return faces;
    }

    static List<MLFaceLandmark> landmarks(FaceModel.Face face) {
        List<MLFaceLandmark> landmarks = new ArrayList<>();
        for (int i = 0; i < face.landmarks.length; i++) {
            MLFaceLandmark landmark = new MLFaceLandmark();
            landmark.type = face.landmarkTypes[i];
            landmark.point = face.landmarks[i];
            landmarks.add(landmark);
        }
        return landmarks;
    }

    public boolean isDetectorReleased() {
        return this.released;
    }

    public void release() {
        this.released = true;
    }
}
