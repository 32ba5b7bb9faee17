package request;

import android.graphics.Bitmap;

import errors.Options;
import status.SourceType;

/**
 * The result of a liveness check: the session id (url), the two captured images, the verdict and the
 * error, if any.
 */
public final class ImageRequest {
    public String url;
    public Bitmap[] bitmaps;
    public SourceType source;
    public Options options;

    /** Starts with no verdict (UNKNOWN). */
    public ImageRequest(int unused) {
        this.source = SourceType.UNKNOWN;
    }
}
