/** Stand-in for ML Kit's logging-proto enum of the face detector's contour mode (obfuscated as mlkit_vision_face_bundled.W2_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum W2_2 {
    NO_CONTOURS, ALL_CONTOURS
}
