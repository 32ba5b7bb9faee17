/** Stand-in for ML Kit's logging-proto enum of the face detector's landmark mode (obfuscated as mlkit_vision_face_bundled.X2_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum X2_2 {
    NO_LANDMARKS, ALL_LANDMARKS
}
