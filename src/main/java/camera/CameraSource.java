/*
 * Runs a legacy android.hardware.Camera preview inside the fragment. H must first set previewView
 * to a SurfaceView. openCamera then chooses the camera id, preview and picture sizes, reads flash
 * and zoom capabilities, and registers this object as the surface callback. When the surface
 * changes, surfaceChanged applies focus, NV21 format, zoom, fps and sizes, resizes the view to the
 * preview ratio, queues four frame buffers and starts the preview. onPreviewFrame passes each
 * frame to frameListener and hands the buffer back to the camera. cameraLock guards camera
 * teardown and the flags that other callbacks read.
 */
package camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CameraSource extends CameraFragment implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusMoveCallback {

    /**
     * Maps each callback byte array to the ByteBuffer that wraps it, so onPreviewFrame can return
     * the same array to the camera.
     */
    public final HashMap bufferMap = new HashMap();
    public final Object cameraLock = new Object();
    public Camera camera;
    /**
     * Both sizes stay null until openCamera fills them, and surfaceChanged reads both.
     */
    public Camera.Size pictureSize;

    public Camera.Size previewSize;

    // Selects a fixed 30 fps preview range when the camera offers one.
    public static void applyFpsRange(Camera.Parameters params) {
        // Ranges are in frames per second times 1000, so 30 fps appears as 30000.
        List supportedFpsRanges = params.getSupportedPreviewFpsRange();
        if (supportedFpsRanges != null && !supportedFpsRanges.isEmpty()) {
            Iterator iterator = supportedFpsRanges.iterator();

            while (iterator.hasNext()) {
                Arrays.toString((int[]) iterator.next());
                iterator.hasNext();
            }
        }

        if (supportedFpsRanges != null && !supportedFpsRanges.isEmpty()) {
            Iterator preferredFps = supportedFpsRanges.iterator();
            int[] range;
            int minFps;
            int maxFps;

            do {
                if (!preferredFps.hasNext()) {
                    range = null;
                    break;
                }

                range = (int[]) preferredFps.next();
                minFps = range[0];
                maxFps = range[1];
            } while (minFps < 30000 || maxFps > 30000);

            if (range == null) {
                return;
            }

            int[] fpsRange = new int[2];
            params.getPreviewFpsRange(fpsRange);
            // The range is written only if it differs from the current one; the parameters are
            // changed only on this object until the caller applies them.
            if (Arrays.equals(fpsRange, range)) {
                Arrays.toString(range);
            } else {
                Arrays.toString(range);
                params.setPreviewFpsRange(range[0], range[1]);
            }
        }
    }

    @Override
    public final void H(View view) {
        this.previewView = view.findViewById(R.id.camera_preview_view);
    }

    @Override
    public final void setTorch(boolean torchOn) {
        // The request is silently ignored unless the camera has a torch, is open and is
        // previewing. Any exception while applying it is swallowed.
        if (this.flashSupported && this.camera != null && this.previewRunning) {
            try {
                // getParameters returns a copy, so the change takes effect only through
                // setParameters below.
                Camera.Parameters params = this.getCameraParameters();
                if (params == null) {
                    return;
                }

                if (torchOn) {
                    params.setFlashMode("torch");
                } else {
                    params.setFlashMode("off");
                }

                synchronized (this.cameraLock) {
                    this.camera.setParameters(params);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public final void openCamera() {
        // Opening requires a listener and is skipped when a camera is already open, so repeated
        // calls do not reopen it.
        if (this.frameListener != null && !this.cameraOpened) {
            int i = this.cameraId;
            int numberOfCameras = Camera.getNumberOfCameras();
            // A stored id past the device's camera count falls back to automatic selection.
            if (i >= numberOfCameras) {
                i = -1;
            }

            if (i == -1) {
                // Use the first back-facing camera, or the last camera if there is none.
                int lastId = i;
                i = 0;

                while (true) {
                    if (i >= numberOfCameras) {
                        i = lastId;
                        break;
                    }

                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    // facing is updated for each camera inspected. If no back camera exists, it
                    // ends with the facing of the last one, which matches lastId. With zero
                    // cameras the loop never runs and i stays -1.
                    this.facing = info.facing;
                    if (this.facing == 0) {
                        break;
                    }

                    lastId = i;
                    ++i;
                }

                synchronized (this.cameraLock) {
                    this.cameraId = i;
                }
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);

                synchronized (this.cameraLock) {
                    this.facing = info.facing;
                }
            }

            try {
                // A failure to open is caught here, and cameraOpened below then reports false.
                this.camera = Camera.open(i);
            } catch (Exception e) {
                this.camera = null;
            }

            this.cameraOpened = this.camera != null;
            if (this.cameraOpened) {
                Camera.Parameters params = this.getCameraParameters();
                if (params == null) {
                    return;
                }

                List<String> supportedFlash = params.getSupportedFlashModes();
                List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
                if (supportedPreviewSizes != null) {
                    // Only sizes with the target aspect ratio are considered; an exact match wins,
                    // otherwise sizeSelectionMode decides.
                    float targetRatio = (float) this.targetWidth / this.targetHeight;
                    Iterator<Camera.Size> sizeIterator = supportedPreviewSizes.iterator();
                    Camera.Size best = null;
                    Camera.Size chosen = null;
                    search:
                    while (true) {
                        if (!sizeIterator.hasNext()) {
                            // When the list is exhausted, the tracked best wins; if no size had
                            // the target ratio, the first supported size is used.
                            chosen = best == null ? supportedPreviewSizes.get(0) : best;
                            break;
                        }

                        Camera.Size size = sizeIterator.next();
                        int w = size.width;
                        int h = size.height;
                        if (targetRatio != (float) w / h) {
                            continue;
                        }

                        if (w == this.targetWidth && h == this.targetHeight) {
                            chosen = size;
                            break;
                        }

                        if (best == null) {
                            best = size;
                            chosen = size;
                            continue;
                        }

                        switch (this.sizeSelectionMode) {
                            case 1:
                                // Mode 1 replaces best only when both sides grow, giving the
                                // largest matching size; mode 2 mirrors this for the smallest.
                                if (h >= best.height && w >= best.width) {
                                    best = size;
                                }
                                break;
                            case 2:
                                if (h <= best.height && w <= best.width) {
                                    best = size;
                                }
                                break;
                            case 3:
                                // Mode 3 takes the first matching size that reaches the target on
                                // both sides. If none does, the end of the list falls back to
                                // best, which in this mode is the first match.
                                if (w >= this.targetWidth && h >= this.targetHeight) {
                                    chosen = size;
                                    break search;
                                }
                                break;
                            case 4:
                                // chosen still holds the previous matching size here. With target
                                // 1920x1080 and sizes 1280x720 then 2560x1440, the loop stops with
                                // 1280x720.
                                if (w >= this.targetWidth && h >= this.targetHeight
                                        && chosen.width <= this.targetWidth && chosen.height <= this.targetHeight) {
                                    break search;
                                }
                                break;
                            default:
                                break;
                        }

                        // Records the last matching size seen; mode 4 reads it on the next pass,
                        // and for modes 1 and 2 it is replaced by best at the end.
                        chosen = size;
                    }

                    this.previewSize = chosen;
                }

                List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
                if (supportedPictureSizes != null) {
                    // Prefers 1920x1080 with the preview's aspect ratio, then a size with that ratio
                    // (640x480 first), then the largest size.
                    float previewRatio = (float) this.previewSize.width / this.previewSize.height;
                    ArrayList<Camera.Size> sameRatio = new ArrayList<>();
                    Iterator<Camera.Size> pictureIterator = supportedPictureSizes.iterator();
                    Camera.Size picture = null;
                    while (true) {
                        if (!pictureIterator.hasNext()) {
                            Camera.Size candidate = null;
                            for (Camera.Size sameRatioSize : sameRatio) {
                                // The first size with the preview's ratio is taken, but a 640x480
                                // entry replaces it wherever it appears in the list.
                                if (candidate == null || sameRatioSize.width == 640 && sameRatioSize.height == 480) {
                                    candidate = sameRatioSize;
                                }
                            }

                            if (candidate != null) {
                                picture = candidate;
                            }
                            break;
                        }

                        Camera.Size size = pictureIterator.next();
                        int w = size.width;
                        int h = size.height;
                        // picture tracks the size that is at least as large on both sides as the
                        // previous pick, and it is used when no size has the preview's ratio.
                        if (picture == null || h >= picture.height && w >= picture.width) {
                            picture = size;
                        }

                        if (previewRatio != (float) w / h) {
                            continue;
                        }

                        if (w == 1920 && h == 1080) {
                            picture = size;
                            break;
                        }

                        sameRatio.add(size);
                    }

                    this.pictureSize = picture;
                }

                synchronized (this.cameraLock) {
                    // Torch use needs both the torch flash mode and the device flash feature.
                    this.flashSupported = supportedFlash != null && supportedFlash.contains("torch") && this.h().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
                }

                this.maxZoom = params.getMaxZoom();
                this.zoomRatios = params.getZoomRatios();
                this.zoomSupported = params.isZoomSupported();
                this.horizontalViewAngle = params.getHorizontalViewAngle();
                this.focalLength = params.getFocalLength();
                // previewView must be a SurfaceView; from here surfaceCreated and surfaceChanged
                // drive the preview.
                SurfaceHolder holder = ((SurfaceView) this.previewView).getHolder();
                holder.addCallback(this);
                holder.setKeepScreenOn(true);
                this.previewView.setVisibility(View.VISIBLE);
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(1000L);
                animation.setStartOffset(100L);
                animation.setFillAfter(true);
            }
        }
    }

    @Override
    public final void releaseCamera() {
        synchronized (this.cameraLock) {
            if (this.camera != null) {
                // The frame callback is detached before stopping and releasing, so no frame is
                // delivered for a released camera.
                this.camera.setPreviewCallbackWithBuffer(null);
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }

            this.cameraOpened = false;
            // The buffers belong to the old preview; surfaceChanged creates new ones.
            this.bufferMap.clear();
        }

        synchronized (this.cameraLock) {
            if (this.previewView != null) {
                ((SurfaceView) this.previewView).getHolder().removeCallback(this);
                this.previewView.destroyDrawingCache();
                this.previewView.setVisibility(View.GONE);
                this.previewRunning = false;
            }
        }
    }

    public final byte[] createPreviewBuffer(Camera.Size size) {
        int pixelCount = size.width * size.height;
        // Format 17 is ImageFormat.NV21, which uses 12 bits per pixel. A 1920x1080 frame therefore
        // needs 2073600 * 12 / 8 = 3110400 bytes.
        int bitsPerPixel = ImageFormat.getBitsPerPixel(17);
        int bufferSize = bitsPerPixel * pixelCount / 8;
        ByteBuffer buffer = ByteBuffer.wrap(new byte[bufferSize]);
        if (buffer.hasArray() && buffer.array() == buffer.array()) {
            // Registers the array so onPreviewFrame can find its wrapper and re-queue it.
            this.bufferMap.put(buffer.array(), buffer);
            return buffer.array();
        } else {
            throw new IllegalStateException("Failed to create valid buffer for camera source.");
        }
    }

    /**
     * Returns null when no camera is open or reading the parameters throws.
     */
    public final Camera.Parameters getCameraParameters() {
        Camera.Parameters params = null;

        try {
            if (this.camera != null) {
                params = this.camera.getParameters();
            }
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }

        return params;
    }

    /**
     * Computes the degrees passed to setDisplayOrientation from the sensor mounting angle and the
     * display rotation. As a side effect it stores the sensor angle in sensorOrientation, which
     * CaptureActivity reads.
     */
    public final int computeDisplayRotation(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) this.h().getSystemService(Context.WINDOW_SERVICE);
        int deviceOrientation = 0;
        if (windowManager != null) {
            deviceOrientation = windowManager.getDefaultDisplay().getRotation();
        }

        int dinv = 0;
        // The display reports rotation as 0 to 3 quarter turns; these become 0, 90, 180 or 270
        // degrees.
        switch (deviceOrientation) {
            case 0:
                dinv = 0;
                break;
            case 1:
                dinv = 90;
                break;
            case 2:
                dinv = 180;
                break;
            case 3:
                dinv = 270;
        }

        synchronized (this.cameraLock) {
            this.sensorOrientation = info.orientation;
        }

        int rotation;
        // The front camera is mirrored, so its result is negated. With sensor 270 and display 0
        // this gives 270, then 90. For the back camera, sensor 90 with display 90 gives (90 - 90 +
        // 360) % 360 = 0.
        if (info.facing == 1) {
            rotation = (info.orientation + dinv) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - dinv + 360) % 360;
        }

        return rotation;
    }

    /**
     * Returns 0 until openCamera has chosen a preview size.
     */
    public final int getPreviewHeight() {
        return this.previewSize == null ? 0 : this.previewSize.height;
    }

    public final int getPreviewWidth() {
        return this.previewSize == null ? 0 : this.previewSize.width;
    }

    @Override
    public final void onAutoFocusMoving(boolean start, Camera camera) {
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        FrameListener listener = this.frameListener;
        // Frames are forwarded only while the preview is marked running, but the buffer is always
        // re-queued.
        if (listener != null && this.previewRunning) {
            listener.onFrame(data);
        }

        // Arrays created by createPreviewBuffer are returned through their wrapper; any other
        // array is handed back as it is. The camera thus keeps its four buffers in circulation.
        ByteBuffer buffer = (ByteBuffer) this.bufferMap.get(data);
        if (buffer != null) {
            camera.addCallbackBuffer(buffer.array());
        } else {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int height, int width) {
        if (holder.getSurface() != null) {
            // Configuration runs only while the preview is stopped, so repeated surface changes do
            // not restart a running preview.
            if (!this.previewRunning) {
                try {
                    Camera.Parameters params = this.getCameraParameters();
                    if (params == null) {
                        return;
                    }

                    if (params.getSupportedFocusModes() != null) {
                        // Continuous picture focus is preferred, then continuous video; otherwise
                        // the focus mode is left as it is.
                        if (params.getSupportedFocusModes().contains("continuous-picture")) {
                            params.setFocusMode("continuous-picture");
                        } else if (params.getSupportedFocusModes().contains("continuous-video")) {
                            params.setFocusMode("continuous-video");
                        }
                    }

                    params.setPreviewFormat(ImageFormat.NV21);
                    int zoom = this.computeZoomIndex();
                    if (this.zoomSupported) {
                        params.setZoom(zoom);
                    }

                    params.getZoom();
                    if (this.fpsRangeEnabled) {
                        applyFpsRange(params);
                    }

                    int orientation = this.l().getConfiguration().orientation;
                    int minSide = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
                    int maxSide = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
                    // Each side is raised to at least the screen's short and long side. For a
                    // 1080x2340 screen with height 1080 and width 2340 the values are 1080 and
                    // 2340, and portrait swaps them to 2340 and 1080.
                    int targetHeight = height < minSide ? minSide : height;
                    int targetWidth = width < maxSide ? maxSide : width;
                    // In portrait the two sides are swapped.
                    if (orientation == 1) {
                        int shortSide = targetHeight;
                        targetHeight = targetWidth;
                        targetWidth = shortSide;
                    }

                    int displayRotation = 0;
                    if (this.previewSize != null) {
                        params.setPreviewSize(this.previewSize.width, this.previewSize.height);
                        // pictureSize must already be set whenever previewSize is.
                        params.setPictureSize(this.pictureSize.width, this.pictureSize.height);
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(this.cameraId, info);
                        View view = this.previewView;
                        double previewRatio = (double) this.previewSize.width / this.previewSize.height;
                        double viewRatio = (double) targetHeight / targetWidth;
                        // Shrinks one side so the view matches the preview aspect ratio.
                        if (Math.abs(previewRatio - viewRatio) > 0.1D) {
                            // Continuing the example, the preview ratio is 1920/1080 = 1.778 and
                            // the view ratio is 2340/1080 = 2.167. Since 2340 >= 1080 * 1.778 =
                            // 1920, targetHeight becomes 1920.
                            if ((double) targetHeight >= (double) targetWidth * previewRatio) {
                                targetHeight = (int) ((double) targetWidth * previewRatio);
                            } else {
                                targetWidth = (int) ((double) targetHeight / previewRatio);
                            }
                        }

                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        int currentOrientation = this.l().getConfiguration().orientation;
                        // In portrait the layout gets targetWidth by targetHeight, here 1080 by
                        // 1920; in other orientations the sides are swapped. The result is kept in
                        // viewWidth and viewHeight.
                        layoutParams.width = currentOrientation == 1 ? targetWidth : targetHeight;
                        this.viewWidth = layoutParams.width;
                        layoutParams.height = currentOrientation == 1 ? targetHeight : targetWidth;
                        this.viewHeight = layoutParams.height;
                        view.setLayoutParams(layoutParams);
                        displayRotation = this.computeDisplayRotation(info);
                    }

                    // The preview is stopped before parameters change, and the display, callbacks
                    // and buffers are set before startPreview.
                    this.camera.stopPreview();
                    this.camera.setParameters(params);
                    this.camera.setDisplayOrientation(displayRotation);
                    this.camera.setPreviewDisplay(holder);
                    this.camera.setAutoFocusMoveCallback(this);
                    this.camera.setPreviewCallbackWithBuffer(this);
                    // Four buffers let the camera fill some while others are still being handled
                    // in onPreviewFrame.
                    this.camera.addCallbackBuffer(this.createPreviewBuffer(this.previewSize));
                    this.camera.addCallbackBuffer(this.createPreviewBuffer(this.previewSize));
                    this.camera.addCallbackBuffer(this.createPreviewBuffer(this.previewSize));
                    this.camera.addCallbackBuffer(this.createPreviewBuffer(this.previewSize));
                    this.camera.enableShutterSound(true);
                    synchronized (this.cameraLock) {
                        // The flag is set before startPreview so the first frame passes the check
                        // in onPreviewFrame.
                        this.previewRunning = true;
                    }

                    this.camera.startPreview();
                    // The listener hears the result only after the preview has started.
                    this.frameListener.onStatusChanged(this.cameraOpened);
                } catch (Exception e) {
                    // Any failure here leaves the preview unstarted and the listener is not
                    // notified; the next surfaceChanged tries again.
                    synchronized (this.cameraLock) {
                        this.previewRunning = false;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            if (holder == null || holder.getSurface() == null) {
                return;
            }

            this.previewView.setWillNotDraw(false);
            // Attaches the surface as soon as it exists; an IOException leaves it unattached until
            // surfaceChanged sets it again.
            this.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
        }

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this.cameraLock) {
            // Clearing the flag stops frame forwarding and lets the next surfaceChanged
            // reconfigure the camera.
            this.previewRunning = false;
        }
    }
}
