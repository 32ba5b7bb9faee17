/*
 * Wraps a reflected landmark detector as a BitmapDetector. It resolves isDetectorReleased, release
 * and detectLandmarks by name on detector.target at each call, and converts the results through
 * RegFaceLandmark.
 */
package com.ralnevio.facesdk.detector.huawei;

import app.transport.TransportBackendHelper;

import detection.DetectorBase;

import model.Landmark;

import runtime.BitmapDetector;

import util.Reflection;

import android.graphics.Bitmap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class HuaweiLandmarkDetector extends DetectorBase implements BitmapDetector {
    public TransportBackendHelper detector;

    @Override
    public boolean isReady() {
        Method method = Reflection.findMethod(detector.target, "isDetectorReleased");
        Object released = Reflection.invoke(detector.target, method);
        // Null from the reflective call is read as not ready.
        return released != null && !(boolean) released;
    }

    @Override
    public void stop() {
        Method method = Reflection.findMethod(detector.target, "release");
        Reflection.invoke(detector.target, method);
    }

    @Override
    public ArrayList<Landmark> detectBitmap(Bitmap bitmap) {
        Method method = Reflection.findMethod(detector.target, "detectLandmarks", Bitmap.class);
        Object landmarks = Reflection.invoke(detector.target, method, bitmap);

        if (landmarks instanceof List) {
            return RegFaceLandmark.convertLandmarks(landmarks);
        }
        // Callers get null, not an empty list, when the target returns anything other than a List;
        // LivenessTask checks for null before encoding.
        return null;
    }
}
