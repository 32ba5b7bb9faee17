/** Stand-in for ML Kit's logging-proto enum of the face detector's classification mode (obfuscated as mlkit_vision_face_bundled.V2_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum V2_2 {
    NO_CLASSIFICATIONS, ALL_CLASSIFICATIONS
}
