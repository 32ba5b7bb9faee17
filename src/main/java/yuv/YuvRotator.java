package yuv;

/**
 * Turns and mirrors NV21 frames for the video recorder. An NV21 frame is a width x height Y plane
 * followed by V,U byte pairs, one pair per 2x2 block, in rows of width bytes.
 */
public final class YuvRotator {
    private YuvRotator() {
    }

    /**
     * A quarter turn counter-clockwise (the one a sensor mounted at 270 degrees needs) of a
     * width x height frame into a new height x width frame. AvcRecorder turns clockwise inline.
     */
    public static byte[] rotate(byte[] data, int width, int height) {
        byte[] out = new byte[data.length];
        int ySize = width * height;
        int i = 0;
        // Each output row is a source column, from the rightmost one, read top-down.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[i++] = data[y * width + x];
            }
        }
        // The same turn over the half-size grid of V,U pairs, each pair kept together.
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                int p = ySize + y * width + x;
                out[i++] = data[p];
                out[i++] = data[p + 1];
            }
        }
        return out;
    }

    /** Mirrors a width x height frame left to right in place, keeping each V,U pair in order. */
    public static void flip(byte[] data, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int l = y * width, r = l + width - 1; l < r; l++, r--) {
                swap(data, l, r);
            }
        }
        int ySize = width * height;
        for (int y = 0; y < height / 2; y++) {
            for (int l = ySize + y * width, r = l + width - 2; l < r; l += 2, r -= 2) {
                swap(data, l, r);
                swap(data, l + 1, r + 1);
            }
        }
    }

    private static void swap(byte[] data, int a, int b) {
        byte t = data[a];
        data[a] = data[b];
        data[b] = t;
    }
}
