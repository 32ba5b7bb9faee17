/*
 * Mirrors a landmark's public type and point fields so that reflected landmark objects can be
 * copied by name and turned into model Landmark values.
 */
package com.ralnevio.facesdk.detector.huawei;

import android.graphics.PointF;

import androidx.annotation.Keep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import model.Landmark;

class RegFaceLandmark {
    /**
     * Kept so that shrinking does not rename the field that getField looks up by name at run time.
     */
    @Keep
    public int type;
    @Keep
    public PointF point;

    // Copies the public fields of each reflected landmark object into a RegFaceLandmark by name.
    public static ArrayList<Landmark> convertLandmarks(Object landmarks) {
        ArrayList<Landmark> dst = new ArrayList<>();
        if (landmarks instanceof List) {
            for (int i = 0; i < ((List) landmarks).size(); i++) {
                Object item = ((List<?>) landmarks).get(i);
                RegFaceLandmark copy = new RegFaceLandmark();
                for (Field field : item.getClass().getFields()) {
                    try {
                        // A source field absent here is skipped; for example, an object with
                        // public type, point and extra fields fills type and point only.
                        Field itemField = copy.getClass().getField(field.getName());
                        Object value = field.get(item);
                        itemField.set(copy, value);
                    } catch (IllegalAccessException | NoSuchFieldException exception) { }
                }
                dst.add(new Landmark(copy.type, copy.point));
            }
        }
        // Null or a non-List input gives an empty list.
        return dst;
    }

    public RegFaceLandmark() {}
}
