package face.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import face.model.FaceInfo;

/**
 * The oval a face should fill, drawn over the camera preview, and the mapping of detected faces from the upright
 * camera frame into preview-view coordinates.
 */
public final class FaceFrame extends View {
    /** Detectors box a face from brow to chin; the frame is drawn for the whole head, about a fifth taller. */
    private static final float HEAD_TO_FACE = 1.2f;
    /** Default frame width as a share of the preview width; the frame is 4:3 high. */
    private static final float DEFAULT_WIDTH = 0.6f;
    public final RectF frameRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;
    private int viewHeight;
    private float scaleX;
    private float scaleY;
    private boolean mirrored;
    private boolean faceInFrame;

    public FaceFrame(Context context) {
        super(context);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(4f);
    }

    /** How much larger the head is than a detected face box. */
    public static float scaleFactor() {
        return HEAD_TO_FACE;
    }

    /** Preview view size, upright frame size and mirroring (front camera); resets the frame to its default size. */
    public void setGeometry(int viewWidth, int viewHeight, int imageWidth, int imageHeight, boolean mirrored) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.scaleX = (float) viewWidth / imageWidth;
        this.scaleY = (float) viewHeight / imageHeight;
        this.mirrored = mirrored;
        setFrameWidth(viewWidth * DEFAULT_WIDTH);
    }

    /** Centres a frame of this width (in view pixels) in the preview. */
    public void setFrameWidth(float width) {
        float height = width * 4f / 3f;
        this.frameRect.set((this.viewWidth - width) / 2f, (this.viewHeight - height) / 2f, (this.viewWidth + width) / 2f, (this.viewHeight + height) / 2f);
        postInvalidate();
    }

    public void setFaceInFrame(boolean inFrame) {
        this.faceInFrame = inFrame;
        postInvalidate();
    }

    /** A face's box in preview-view coordinates. */
    public Rect faceRect(FaceInfo face) {
        float left = face.position.x * this.scaleX;
        float right = (face.position.x + face.width) * this.scaleX;
        if (this.mirrored) {
            float mirroredLeft = this.viewWidth - right;
            right = this.viewWidth - left;
            left = mirroredLeft;
        }
        return new Rect((int) left, (int) (face.position.y * this.scaleY), (int) right, (int) ((face.position.y + face.height) * this.scaleY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.paint.setColor(this.faceInFrame ? Color.GREEN : Color.WHITE);
        canvas.drawOval(this.frameRect, this.paint);
    }
}
