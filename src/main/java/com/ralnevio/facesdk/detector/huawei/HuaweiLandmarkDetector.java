package com.ralnevio.facesdk.detector.huawei;

import app.transport.TransportBackendHelper;

import detection.DetectorBase;

import model.Landmark;

import runtime.BitmapDetector;

import util.Clock;

import android.graphics.Bitmap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class HuaweiLandmarkDetector extends DetectorBase implements BitmapDetector {
    public TransportBackendHelper detector;

    @Override
    public boolean isReady() {
        Method method = Clock.findMethod(detector.target, "isDetectorReleased");
        Object obj = Clock.invoke(detector.target, method);
        return obj != null && !(boolean) obj;
    }

    @Override
    public void stop() {
        Method method = Clock.findMethod(detector.target, "release");
        Clock.invoke(detector.target, method);
    }

    @Override
    public ArrayList<Landmark> detectBitmap(Bitmap bitmap) {
        Method method = Clock.findMethod(detector.target, "detectLandmarks", Bitmap.class);
        Object obj = Clock.invoke(detector.target, method, bitmap);

        if (obj instanceof List) {
            return RegFaceLandmark.convertLandmarks(obj);
        }
        return null;
    }
}
