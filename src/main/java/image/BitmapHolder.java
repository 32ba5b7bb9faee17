package image;

import android.graphics.Bitmap;

/** A captured image handed to the caller. */
public final class BitmapHolder {
    public final Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
