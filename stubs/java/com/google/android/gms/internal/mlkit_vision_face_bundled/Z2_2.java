/** Stand-in for ML Kit's built face-detector-options proto (obfuscated as mlkit_vision_face_bundled.Z2_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

/**
 * Copies the builder's fields unchanged; any it left unset stay null.
 */
public final class Z2_2 {
    public final X2_2 landmarkMode;
    public final V2_2 classificationMode;
    public final Y2_2 performanceMode;
    public final W2_2 contourMode;
    public final Boolean trackingEnabled;
    public final Float minFaceSize;

    public Z2_2(U2_2 builder) {
        this.landmarkMode = builder.a;
        this.classificationMode = builder.b;
        this.performanceMode = builder.c;
        this.contourMode = builder.d;
        this.trackingEnabled = builder.e;
        this.minFaceSize = builder.f;
    }
}
