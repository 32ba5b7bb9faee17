package com.ralnevio.huaweivision;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import vision.FaceModel;

/**
 * Stand-in for the Huawei Vision add-on's landmark detector, loaded by class name
 * (com.ralnevio.huaweivision.HuaweiLandmarkDetector): the landmarks of the largest face in a bitmap.
 */
public final class HuaweiLandmarkDetector {
    private final FaceModel model = new FaceModel(false);
    private boolean released;

    public HuaweiLandmarkDetector() {
    }

    public List<HuaweiFaceDetector.MLFaceLandmark> detectLandmarks(Bitmap bitmap) {
        List<FaceModel.Face> faces = this.model.find(bitmap, 0f);
        return faces.isEmpty() ? new ArrayList<>() : HuaweiFaceDetector.landmarks(faces.get(0));
    }

    public boolean isDetectorReleased() {
        return this.released;
    }

    public void release() {
        this.released = true;
    }
}
