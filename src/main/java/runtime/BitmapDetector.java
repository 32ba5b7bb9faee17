/*
 * Detector variant that takes an Android Bitmap and returns its detections in an ArrayList.
 */
package runtime;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface BitmapDetector extends Detector {
   ArrayList detectBitmap(Bitmap bitmap);
}
