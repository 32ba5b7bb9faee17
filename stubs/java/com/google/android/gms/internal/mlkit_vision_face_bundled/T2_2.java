/** Stand-in for ML Kit's built FaceDetectorInfo proto (obfuscated as mlkit_vision_face_bundled.T2_2). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import options.Options;

public final class T2_2 {
    public final Z2_2 detectorOptions;
    public final k3_2 eventType;

    public T2_2(Options builder) {
        this.detectorOptions = builder.detectorOptions;
        this.eventType = builder.eventType;
    }
}
