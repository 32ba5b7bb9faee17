package vision;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a face detection engine's core, shared by the detector stand-ins and the face API
 * server stand-in: a face is a bright region of the luma plane on a darker background.
 */
public final class FaceFinder {
    /** Luma above this is part of a face. */
    public static final int THRESHOLD = 128;
    /** Regions smaller than this many grid cells are noise. */
    private static final int MIN_CELLS = 4;
    private static final int STEP = 4;

    /** One bright region: its box in pixels and its luma-weighted centre. */
    public static final class Blob {
        public int left, top, right, bottom;
        public float centerX, centerY;

        public int width() { return right - left; }
        public int height() { return bottom - top; }
    }

    private FaceFinder() {
    }

    /** The bright regions of a luma plane of width x height (row stride = width), largest first. */
    public static List<Blob> find(byte[] luma, int width, int height) {
        int gw = width / STEP, gh = height / STEP;
        boolean[] bright = new boolean[gw * gh];
        for (int gy = 0; gy < gh; gy++) {
            for (int gx = 0; gx < gw; gx++) {
                bright[gy * gw + gx] = (luma[(gy * STEP) * width + gx * STEP] & 0xff) > THRESHOLD;
            }
        }
        boolean[] seen = new boolean[gw * gh];
        List<Blob> blobs = new ArrayList<>();
        int[] queue = new int[gw * gh];
        for (int start = 0; start < bright.length; start++) {
            if (!bright[start] || seen[start]) {
                continue;
            }
            int head = 0, tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            int minX = gw, minY = gh, maxX = 0, maxY = 0;
            double sum = 0, sumX = 0, sumY = 0;
            while (head < tail) {
                int cell = queue[head++];
                int cx = cell % gw, cy = cell / gw;
                minX = Math.min(minX, cx); maxX = Math.max(maxX, cx);
                minY = Math.min(minY, cy); maxY = Math.max(maxY, cy);
                int value = luma[(cy * STEP) * width + cx * STEP] & 0xff;
                sum += value; sumX += value * (cx * STEP + 0.5 * STEP); sumY += value * (cy * STEP + 0.5 * STEP);
                int[] next = {cx > 0 ? cell - 1 : -1, cx < gw - 1 ? cell + 1 : -1, cy > 0 ? cell - gw : -1, cy < gh - 1 ? cell + gw : -1};
                for (int n : next) {
                    if (n >= 0 && bright[n] && !seen[n]) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            if (tail < MIN_CELLS) {
                continue;
            }
            Blob blob = new Blob();
            blob.left = minX * STEP; blob.top = minY * STEP;
            blob.right = Math.min(width, (maxX + 1) * STEP); blob.bottom = Math.min(height, (maxY + 1) * STEP);
            blob.centerX = (float) (sumX / sum);
            blob.centerY = (float) (sumY / sum);
            blobs.add(blob);
        }
        blobs.sort((a, b) -> b.width() * b.height() - a.width() * a.height());
        return blobs;
    }
}
