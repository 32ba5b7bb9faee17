/** Stand-in for ML Kit's face-detector options (obfuscated as mlkit_vision_face_bundled.I4): d performance, e landmark, f classification, g contour mode (1 none/fast, 2 all/accurate), h tracking, i minimum face size. */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public final class I4 {
    public final int d;
    public final int e;
    public final int f;
    public final int g;
    public final boolean h;
    public final float i;

    public I4(int performanceMode, int landmarkMode, int classificationMode, int contourMode, boolean trackingEnabled, float minFaceSize) {
        this.d = performanceMode;
        this.e = landmarkMode;
        this.f = classificationMode;
        this.g = contourMode;
        this.h = trackingEnabled;
        this.i = minFaceSize;
    }
}
