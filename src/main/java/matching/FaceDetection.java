package matching;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * One face the server found in an image.
 */
public final class FaceDetection {
    public final int faceIndex;
    /** Null when the server sent no angle. */
    public final Double rotationAngle;
    public final ArrayList<Point> landmarks;
    /** The face's box in image pixels; null when the server sent none. */
    public final Rect roi;
    /** Crop of the face, when thumbnails were asked for. */
    public Bitmap thumbnail;

    public FaceDetection(int faceIndex, Double rotationAngle, ArrayList<Point> landmarks, Rect roi) {
        this.faceIndex = faceIndex;
        this.rotationAngle = rotationAngle;
        this.landmarks = landmarks;
        this.roi = roi;
    }
}
