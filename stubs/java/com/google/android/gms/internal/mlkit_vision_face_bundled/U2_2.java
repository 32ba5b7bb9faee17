/** Stand-in for ML Kit's face-detector-options proto builder (obfuscated as mlkit_vision_face_bundled.U2_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public final class U2_2 {
    public X2_2 a;
    public V2_2 b;
    public Y2_2 c;
    public W2_2 d;
    public Boolean e;
    public Float f;
}
