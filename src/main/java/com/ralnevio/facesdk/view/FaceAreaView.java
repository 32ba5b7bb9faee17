package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import face.overlay.FaceFrame;
import face.overlay.FaceOverlayView;

/** The face frame (b) and the detected face's box (c) over the camera preview. */
public final class FaceAreaView extends FrameLayout {
    public final FaceFrame b;
    public final FaceOverlayView c;
    /** Liveness screens dim everything outside the frame, so only the frame guides the user. */
    public boolean livenessMode;
    private final Paint dim = new Paint();

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.b = new FaceFrame(context);
        this.c = new FaceOverlayView(context, this.b);
        addView(this.b);
        addView(this.c);
        this.dim.setColor(Color.argb(160, 0, 0, 0));
        setWillNotDraw(false);
    }

    /** The frame's width in view pixels. */
    public void setFaceAreaSize(float size) {
        this.b.setFrameWidth(size);
        invalidate();
    }

    public void setFaceIntoFrame(boolean inFrame) {
        this.b.setFaceInFrame(inFrame);
    }

    /** Shows or hides the area; hiding also forgets the last face. */
    public void setActive(boolean active) {
        if (!active) {
            this.c.face = null;
        }
        setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.livenessMode) {
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addOval(this.b.frameRect, Path.Direction.CW);
            canvas.drawPath(outside, this.dim);
        }
    }
}
