/*
 * Draws a yellow two-pixel outline around the face held in the public face field, asking the
 * shared FaceFrame to map that face's box from upright camera-frame coordinates into view
 * coordinates, so the outline follows the frame's scaling and front-camera mirroring.
 */
package face.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import face.model.FaceInfo;

/** Draws the box of the face last detected, mapped through the face frame. */
public final class FaceOverlayView extends View {
    public FaceInfo face;
    private final FaceFrame frame;
    private final Paint paint = new Paint();

    public FaceOverlayView(Context context, FaceFrame frame) {
        super(context);
        this.frame = frame;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2f);
        this.paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The field is read once into a local so the null check and the draw use the same face
        // even if the field is replaced in between.
        FaceInfo current = this.face;
        if (current != null) {
            canvas.drawRect(this.frame.faceRect(current), this.paint);
        }
    }
}
