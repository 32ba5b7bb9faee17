/*
 * Base fragment that owns the camera state shared with CameraSource and leaves opening, releasing
 * and torch control to subclasses. D calls openCamera, and C clears pending main-thread callbacks,
 * marks the preview stopped, turns the torch off and then calls releaseCamera. u stores what f()
 * returns as frameListener, and x clears it again. While frameListener is null, openCamera does
 * nothing. v marks the fragment retained and may take a cameraID from g. The size and zoom fields
 * are filled by the subclass and read back by its surface and zoom code.
 */
package camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import d0.g_2;
import d0.m_2;
import d0.w_2;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraFragment extends g_2 {

    /**
     * Bound to the main looper; C removes every callback and message queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View previewView;
    public int cameraId = -1;
    /**
     * Rule used by CameraSource when several preview sizes share the target aspect ratio: 1 keeps
     * the largest, 2 the smallest, 3 the first at least the target, and 4 the last below the
     * target.
     */
    public int sizeSelectionMode = 1;
    public boolean previewRunning;
    public boolean cameraOpened;
    public boolean flashSupported;
    public boolean zoomSupported;
    public int sensorOrientation;
    public int viewWidth;
    public int viewHeight;
    public int maxZoom;
    public float horizontalViewAngle;
    public float focalLength;
    public List<Integer> zoomRatios;
    public FrameListener frameListener;
    public int facing;
    public boolean fpsRangeEnabled;
    /**
     * Target preview size; an exact match wins, otherwise its width/height ratio filters the
     * candidates.
     */
    public int targetWidth = 1920;
    public int targetHeight = 1080;
    public final float requestedZoom = 1.0F;
    /**
     * Guards the frameListener assignment in u.
     */
    public final Object lock = new Object();

    public CameraFragment() {
        this.maxZoom = 0;
        this.zoomRatios = new ArrayList<>();
        new Handler();
    }

    @Override
    public final void C() {
        this.F = true;
        this.handler.removeCallbacksAndMessages(null);
        this.previewRunning = false;
        this.setTorch(false);
        // Runs after the flags are cleared, because releaseCamera drops the camera object that
        // setTorch needs.
        this.releaseCamera();
    }

    public abstract void setTorch(boolean torchOn);

    @Override
    public final void D() {
        this.F = true;
        this.openCamera();
    }

    public abstract void openCamera();

    public abstract void releaseCamera();

    /**
     * Turns requestedZoom into an index into zoomRatios, whose entries are ratios times 100 (100
     * means 1.0x). Because requestedZoom is final at 1.0, the outer test at the first branch is
     * false, the index stays 0 and the method returns 0.
     */
    public final int computeZoomIndex() {
        float requestedZoom = this.requestedZoom;
        int requestedZoomIndex = 0;
        if (requestedZoom > 1.0F) {
            if (this.zoomSupported) {

                List<Integer> zoomRatios = this.zoomRatios;
                float scaledZoom = (float) zoomRatios.get(0).intValue() / 100.0F * requestedZoom;
                if ((double) scaledZoom > 1.0D) {
                    int maxZoomIndex = this.maxZoom;

                    requestedZoomIndex = maxZoomIndex;
                    if ((float) zoomRatios.get(maxZoomIndex).intValue() / 100.0F < scaledZoom) {
                        if (requestedZoom > 1.0F) {
                            requestedZoomIndex = 0;
                            for (int e = 0; e < zoomRatios.size(); ++e) {
                                if ((float) zoomRatios.get(e).intValue() / 100.0F >= scaledZoom) {
                                    zoomRatios.get(e).intValue();
                                    requestedZoomIndex = e;
                                    break;
                                }
                            }
                        } else {
                            requestedZoomIndex = 0;
                            for (int e = 0; e >= 0; --e) {
                                if ((float) zoomRatios.get(e).intValue() / 100.0F <= scaledZoom) {
                                    zoomRatios.get(e).intValue();
                                    requestedZoomIndex = e;
                                    break;
                                }
                            }
                        }
                    }
                }

                zoomRatios.get(0).intValue();
                zoomRatios.get(requestedZoomIndex).intValue();
            } else {
                requestedZoomIndex = 0;
            }
        }

        // An index of 0 or 1, or an empty or null ratio list, yields 0; otherwise the index is
        // clamped to maxZoom, e.g. index 5 with maxZoom 3 returns 3.
        if (requestedZoomIndex <= 1.0F || this.zoomRatios == null || this.zoomRatios.size() == 0) {
            return 0;
        }

        return Math.min(requestedZoomIndex, this.maxZoom);
    }

    @Override
    public final void u(m_2 activity) {
        super.u(activity);
        synchronized (this.lock) {
            // Whatever f() returns must implement FrameListener, or this cast throws
            // ClassCastException.
            this.frameListener = (FrameListener) this.f();
        }

    }

    @Override
    public final void v(Bundle savedInstanceState) {
        super.v(savedInstanceState);
        // Retains this fragment across configuration changes.
        e0.b_2.b_3 policy = e0.b_2.a;
        e0.b_2.b(new e0.d_2(this, "Attempting to set retain instance for fragment " + this));
        e0.b_2.a(this);
        this.C = true;
        w_2 fragmentManager = this.t;
        if (fragmentManager != null) {
            fragmentManager.N.b(this);
        } else {
            this.D_3 = true;
        }

        if (this.g != null) {

            // A cameraID entry overrides the default -1; a missing entry keeps the current value.
            this.cameraId = this.g.getInt("cameraID", this.cameraId);
        }

    }

    @Override
    public final View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container; H then finds camera_preview_view
        // inside it.
        return inflater.inflate(2131427457, container, false);
    }

    @Override
    public final void x() {
        this.F = true;
        // With the listener cleared, a later openCamera returns at once until u sets it again.
        this.frameListener = null;
    }
}
