/** Stand-in for ML Kit's logging event names (obfuscated as mlkit_vision_face_bundled.l3_2): detector creation and a detection run. */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum l3_2 {
    OPTIONAL_MODULE_FACE_DETECTION_CREATE,
    OPTIONAL_MODULE_FACE_DETECTION_INFERENCE
}
