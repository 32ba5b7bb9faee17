/*
 * Holds a face's public fields under the same names as the reflected face object, so
 * HuaweiFaceDetector can fill it through getField lookups; @Keep preserves those names under
 * shrinking.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.Keep;

import java.util.List;

import model.Landmark;

class RegMLFace {
    @Keep
    public int trackingId;
    @Keep
    public float rotationAngleY;
    @Keep
    public float rotationAngleZ;
    @Keep
    public float rotationAngleX;
    @Keep
    public float height;
    @Keep
    public float width;
    @Keep
    public Rect border;
    @Keep
    public PointF coordinatePoint;
    @Keep
    public List<Landmark> landmarks;

    public RegMLFace() {}
}
