/*
 * Adapts a face detector that is reached only through reflection to the FaceDetector interface.
 * Each call looks up a method by name on detector.target and invokes it, so detector must be
 * assigned before any call. detectFaces copies each returned face into a RegMLFace by matching
 * public field names, converts its landmarks through RegFaceLandmark, and builds a FaceInfo from
 * that copy.
 */
package com.ralnevio.facesdk.detector.huawei;

import app.transport.TransportBackendHelper;

import face.model.FaceInfo;

import runtime.FaceDetector;

import util.Reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class HuaweiFaceDetector implements FaceDetector {
    /**
     * Holds the reflected detector in its target field; nothing in this class creates it, so the
     * caller must assign it first.
     */
    public TransportBackendHelper detector;

    @Override
    public boolean isReady() {
        Method method = Reflection.findMethod(detector.target, "isDetectorReleased");
        Object released = Reflection.invoke(detector.target, method);
        // A null result, as from a failed lookup or call, counts as not ready; otherwise ready
        // means the target reports it has not been released.
        return released != null && !(boolean) released;
    }

    @Override
    public void stop() {
        Method method = Reflection.findMethod(detector.target, "release");
        Reflection.invoke(detector.target, method);
    }

    @Override
    public ArrayList<FaceInfo> detectFaces(int width, int height, ByteBuffer data, int format) {
        Method method = Reflection.findMethod(detector.target, "detect", ByteBuffer.class, int.class, int.class, int.class);
        // Arguments go in as data, width, height, format to match the parameter order looked up
        // above, which differs from this method's own order.
        Object faces = Reflection.invoke(detector.target, method, data, width, height, format);

        ArrayList<FaceInfo> dst = new ArrayList<>();
        // A result that is not a List, including null, yields an empty list.
        if (faces instanceof List) {
            for (int i = 0; i < ((List) faces).size(); i++) {
                Object item = ((List<?>) faces).get(i);
                RegMLFace copy = new RegMLFace();
                // Landmarks need their own conversion; other public fields are copied by name.
                for (Field field : item.getClass().getFields()) {
                    try {
                        if (field.getName().equalsIgnoreCase("landmarks")) {
                            copy.landmarks = RegFaceLandmark.convertLandmarks(field.get(item));
                        }
                        else {
                            // A source field with no same-named field on RegMLFace throws
                            // NoSuchFieldException and is skipped, so the copy keeps its default
                            // for that value.
                            Field itemField = copy.getClass().getField(field.getName());
                            Object value = field.get(item);
                            itemField.set(copy, value);
                        }
                    } catch (IllegalAccessException | NoSuchFieldException exception) { }
                }
                // Only trackingId, coordinatePoint, width, height and the Y and Z angles reach
                // FaceInfo; border, rotationAngleX and the converted landmarks stay on the copy.
                dst.add(new FaceInfo(copy.trackingId, copy.coordinatePoint, copy.width, copy.height,
                        copy.rotationAngleY, copy.rotationAngleZ));
            }
        }
        return dst;
    }
}
