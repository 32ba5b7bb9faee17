/** Stand-in for ML Kit's FaceDetectorOptions: a value (equal options give equal keys). */
package detection;

import java.util.Objects;

public final class DetectionOptions {
    public final int performanceMode;
    public final int landmarkMode;
    public final int classificationMode;
    public final int contourMode;
    public final boolean trackingEnabled;
    public final float minFaceSize;

    /**
     * Takes the six settings directly, unlike ML Kit, whose options are built with
     * FaceDetectorOptions.Builder.
     */
    public DetectionOptions(int performanceMode, int landmarkMode, int classificationMode, int contourMode, boolean trackingEnabled, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.landmarkMode = landmarkMode;
        this.classificationMode = classificationMode;
        this.contourMode = contourMode;
        this.trackingEnabled = trackingEnabled;
        this.minFaceSize = minFaceSize;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DetectionOptions)) {
            return false;
        }
        DetectionOptions o = (DetectionOptions) other;
        return performanceMode == o.performanceMode && landmarkMode == o.landmarkMode && classificationMode == o.classificationMode
                && contourMode == o.contourMode && trackingEnabled == o.trackingEnabled && Float.compare(minFaceSize, o.minFaceSize) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(performanceMode, landmarkMode, classificationMode, contourMode, trackingEnabled, minFaceSize);
    }
}
