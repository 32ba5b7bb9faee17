/** Stand-in for ML Kit's logging options (obfuscated as mlkit_vision_face_bundled.q4), built with firelog enabled; a = the library name. */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public final class q4 {
    public final String a = "face-detection";
}
