package face.model;

import android.graphics.PointF;

/** A face found in an upright camera frame: position is the top-left corner of its box, angles in degrees. */
public final class FaceInfo {
    public final int trackingId;
    public final PointF position;
    public final float width;
    public final float height;
    public final float yaw;
    public final float pitch;

    public FaceInfo(int trackingId, PointF position, float width, float height, float yaw, float pitch) {
        this.trackingId = trackingId;
        this.position = position;
        this.width = width;
        this.height = height;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
