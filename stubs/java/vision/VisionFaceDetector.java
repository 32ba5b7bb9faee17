package vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

/**
 * Stand-in for Google Vision's FaceDetector (vision.VisionFaceDetector) and its Builder: finds faces in NV21 frames
 * and bitmaps through the shared FaceModel.
 */
public final class VisionFaceDetector {
    /** landmarkType that asks for all landmarks. */
    public static final int ALL_LANDMARKS = 1;
    private final FaceModel model;
    private final float minFaceSize;
    private final int landmarkType;
    private boolean released;

    VisionFaceDetector(Builder builder) {
        this.model = new FaceModel(builder.trackingEnabled);
        this.minFaceSize = builder.minFaceSize;
        this.landmarkType = builder.landmarkType;
    }

    /** Faces in an NV21 frame (its luma plane comes first), upright by rotation; landmarks only with ALL_LANDMARKS. */
    public List<FaceModel.Face> detect(byte[] nv21, int width, int height, int rotation) {
        return withLandmarks(this.model.find(nv21, width, height, rotation, this.minFaceSize));
    }

    public List<FaceModel.Face> detect(Bitmap bitmap) {
        return withLandmarks(this.model.find(bitmap, this.minFaceSize));
    }

    private List<FaceModel.Face> withLandmarks(List<FaceModel.Face> faces) {
        if (this.landmarkType != ALL_LANDMARKS) {
            for (FaceModel.Face face : faces) {
                face.landmarks = new PointF[0];
                face.landmarkTypes = new int[0];
            }
        }
        return faces;
    }

    public boolean isOperational() {
        return !this.released;
    }

    public void release() {
        this.released = true;
    }

    public static final class Builder {
        final Context context;
        /** Smallest face to report, as a share of the image width. */
        public float minFaceSize = 0.1f;
        public boolean trackingEnabled = true;
        public int mode;
        public int landmarkType;
        public int classificationType;

        public Builder(Context context) {
            this.context = context;
        }

        public VisionFaceDetector build() {
            return new VisionFaceDetector(this);
        }
    }
}
