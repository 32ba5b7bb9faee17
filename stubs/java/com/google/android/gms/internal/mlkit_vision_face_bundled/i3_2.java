/** Stand-in for ML Kit's logging-proto model type (obfuscated as mlkit_vision_face_bundled.i3_2); the bundled model is thick. */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public enum i3_2 {
    TYPE_THICK
}
