/*
 * Receives preview frames and the camera-open status from CameraSource.
 */
package camera;

public interface FrameListener {
	void onFrame(byte[] data);

	void onStatusChanged(boolean cameraOpened);
}
