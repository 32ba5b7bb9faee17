package vision;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a face engine's face model, shared by the Google Vision and Huawei Vision detector stand-ins: the
 * bright regions FaceFinder finds are faces; their boxes, turned upright, give position and size, the luma-weighted
 * centre's offset from the box centre gives the head's turn (yaw) and tilt, landmarks sit at fixed proportions of
 * the box, and a face keeps its tracking id while it stays in place from frame to frame.
 */
public final class FaceModel {
    /** Landmark types (as ML engines number them): bottom of mouth, left eye, left mouth, nose base, right eye, right mouth. */
    private static final int[] LANDMARK_TYPES = {0, 4, 5, 6, 10, 11};
    private static final float[][] LANDMARK_AT = {{0.5f, 0.82f}, {0.3f, 0.4f}, {0.35f, 0.75f}, {0.5f, 0.6f}, {0.7f, 0.4f}, {0.65f, 0.75f}};

    public static final class Face {
        public int id;
        /** Box in the upright image. */
        public float left, top, width, height;
        /** Degrees: turn about the vertical axis, and tilt. */
        public float yaw, tilt;
        public int[] landmarkTypes = LANDMARK_TYPES;
        public PointF[] landmarks;
    }

    private final boolean tracking;
    private List<Face> previous = new ArrayList<>();
    private int nextId = 1;

    public FaceModel(boolean tracking) {
        this.tracking = tracking;
    }

    /**
     * Faces in a luma plane of width x height, in the coordinates of the image turned upright by rotation
     * (clockwise degrees), largest first; faces narrower than minWidthShare of the upright width are left out.
     */
    public synchronized List<Face> find(byte[] luma, int width, int height, int rotation, float minWidthShare) {
        boolean quarter = rotation == 90 || rotation == 270;
        float uprightWidth = quarter ? height : width;
        List<Face> faces = new ArrayList<>();
        for (FaceFinder.Blob blob : FaceFinder.find(luma, width, height)) {
            PointF a = turn(blob.left, blob.top, width, height, rotation);
            PointF b = turn(blob.right, blob.bottom, width, height, rotation);
            PointF centre = turn(blob.centerX, blob.centerY, width, height, rotation);
            Face face = new Face();
            face.left = Math.min(a.x, b.x);
            face.top = Math.min(a.y, b.y);
            face.width = Math.abs(a.x - b.x);
            face.height = Math.abs(a.y - b.y);
            if (face.width < minWidthShare * uprightWidth) {
                continue;
            }
            face.yaw = (centre.x - (face.left + face.width / 2)) / (face.width / 2) * 90f;
            face.tilt = (centre.y - (face.top + face.height / 2)) / (face.height / 2) * 90f;
            face.landmarks = new PointF[LANDMARK_AT.length];
            for (int i = 0; i < LANDMARK_AT.length; i++) {
                face.landmarks[i] = new PointF(face.left + LANDMARK_AT[i][0] * face.width, face.top + LANDMARK_AT[i][1] * face.height);
            }
            face.id = trackedId(face.left + face.width / 2, face.top + face.height / 2);
            faces.add(face);
        }
        this.previous = faces;
        return faces;
    }

    /** Faces in a bitmap, which is upright already. */
    public List<Face> find(Bitmap bitmap, float minWidthShare) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luma = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luma[i] = (byte) ((299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000);
        }
        return find(luma, width, height, 0, minWidthShare);
    }

    /** The id of the previous frame's face whose box holds this centre, or a new one. */
    private int trackedId(float x, float y) {
        if (this.tracking) {
            for (Face face : this.previous) {
                if (x >= face.left && x <= face.left + face.width && y >= face.top && y <= face.top + face.height) {
                    return face.id;
                }
            }
        }
        return this.nextId++;
    }

    private static PointF turn(float x, float y, int width, int height, int rotation) {
        switch (rotation) {
            case 90:
                return new PointF(height - y, x);
            case 180:
                return new PointF(width - x, height - y);
            case 270:
                return new PointF(y, width - x);
            default:
                return new PointF(x, y);
        }
    }
}
