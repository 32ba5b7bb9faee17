package imaging;

/** Converts NV21 camera frames to the encoder's semi-planar colour format. */
public final class YuvFormatConverter {
    private YuvFormatConverter() {
    }

    /**
     * NV21 (Y plane, then V,U pairs) to NV12, COLOR_FormatYUV420SemiPlanar (Y plane, then U,V
     * pairs): the Y plane is copied and every chroma pair swapped.
     */
    public static void convert(byte[] src, byte[] dst, int width, int height) {
        int ySize = width * height;
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = ySize; i + 1 < ySize + ySize / 2; i += 2) {
            dst[i] = src[i + 1];
            dst[i + 1] = src[i];
        }
    }
}
