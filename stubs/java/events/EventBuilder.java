/** Stand-in for ML Kit's log-event builder: the model type and the face-detector info. */
package events;

import com.google.android.gms.internal.mlkit_vision_face_bundled.T2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.i3_2;

public final class EventBuilder {
    public i3_2 modelType;
    public T2_2 faceDetectorInfo;
}
