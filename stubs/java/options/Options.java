/** Stand-in for ML Kit's FaceDetectorInfo proto builder (options.Options): the detector options and the event status, plus the two values it is created with. */
package options;

import com.google.android.gms.internal.mlkit_vision_face_bundled.Z2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.k3_2;

public final class Options {
    public final int code;
    public final boolean flag;
    public Z2_2 detectorOptions;
    public k3_2 eventType;

    public Options(int code, boolean flag) {
        this.code = code;
        this.flag = flag;
    }
}
