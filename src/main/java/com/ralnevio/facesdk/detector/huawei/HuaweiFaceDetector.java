package com.ralnevio.facesdk.detector.huawei;

import app.transport.TransportBackendHelper;

import face.model.FaceInfo;

import runtime.FaceDetector;

import util.Clock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class HuaweiFaceDetector implements FaceDetector {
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
    public ArrayList<FaceInfo> detectFaces(int width, int height, ByteBuffer data, int format) {
        Method method = Clock.findMethod(detector.target, "detect", ByteBuffer.class, int.class, int.class, int.class);
        Object obj = Clock.invoke(detector.target, method, data, width, height, format);

        ArrayList<FaceInfo> dst = new ArrayList<>();
        if (obj instanceof List) {
            for (int i = 0; i < ((List) obj).size(); i++) {
                Object item = ((List<?>) obj).get(i);
                RegMLFace copy = new RegMLFace();
                // Landmarks need their own conversion; other public fields are copied by name.
                for (Field field : item.getClass().getFields()) {
                    try {
                        if (field.getName().equalsIgnoreCase("landmarks")) {
                            copy.landmarks = RegFaceLandmark.convertLandmarks(field.get(item));
                        }
                        else {
                            Field itemField = copy.getClass().getField(field.getName());
                            Object value = field.get(item);
                            itemField.set(copy, value);
                        }
                    } catch (IllegalAccessException | NoSuchFieldException exception) { }
                }
                dst.add(new FaceInfo(copy.trackingId, copy.coordinatePoint, copy.width, copy.height,
                        copy.rotationAngleY, copy.rotationAngleZ));
            }
        }
        return dst;
    }
}
