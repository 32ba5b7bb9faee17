/** Stand-in for ML Kit's logging-proto event status (obfuscated as mlkit_vision_face_bundled.k3_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum k3_2 {
    NO_ERROR
}
