package model;

import android.graphics.PointF;

/** A face landmark: its type (0..11, as LandmarkJsonEncoder names them) and its point in the image. */
public final class Landmark {
    public final int type;
    public final PointF point;

    public Landmark(int type, PointF point) {
        this.type = type;
        this.point = point;
    }
}
