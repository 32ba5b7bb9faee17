/*
 * Detector that takes a raw frame buffer with its width, height and rotation and returns the
 * detected faces.
 */
package runtime;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface FaceDetector extends Detector {
   ArrayList detectFaces(int width, int height, ByteBuffer frame, int rotation);
}
