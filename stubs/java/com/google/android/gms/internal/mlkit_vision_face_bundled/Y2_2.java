/** Stand-in for ML Kit's logging-proto enum of the face detector's performance mode (obfuscated as mlkit_vision_face_bundled.Y2_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum Y2_2 {
    FAST, ACCURATE
}
