package imaging;

import android.graphics.Bitmap;

/** Turns camera frames into bitmaps. */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /**
     * An NV21 frame of width x height as an ARGB bitmap turned upright: rotation is the sensor orientation, the
     * clockwise turn (0, 90, 180 or 270) that makes the frame upright; 90 and 270 swap width and height.
     */
    public static Bitmap decode(int width, int height, int rotation, byte[] nv21) {
        boolean quarter = rotation == 90 || rotation == 270;
        int outWidth = quarter ? height : width;
        int outHeight = quarter ? width : height;
        int[] pixels = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                int outX, outY;
                if (rotation == 90) {
                    outX = height - 1 - y;
                    outY = x;
                } else if (rotation == 180) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else if (rotation == 270) {
                    outX = y;
                    outY = width - 1 - x;
                } else {
                    outX = x;
                    outY = y;
                }
                pixels[outY * outWidth + outX] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }
}
