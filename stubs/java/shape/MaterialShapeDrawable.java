/** Stand-in for Material's MaterialShapeDrawable: a rounded shape whose corners scale with drawableState.interpolation; dirty = the path must be rebuilt. */
package shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MaterialShapeDrawable extends Drawable {
    public static final class DrawableState {
        public float interpolation = 1f;
        public float cornerSize;
    }

    public final DrawableState drawableState = new DrawableState();
    public boolean dirty = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    @Override
    public void draw(Canvas canvas) {
        // Material's drawable marks its path dirty on bounds changes, but this stub rebuilds it
        // only when dirty is set, so resized bounds keep the old path.
        if (dirty) {
            float radius = drawableState.cornerSize * drawableState.interpolation;
            path.reset();
            path.addRoundRect(new RectF(getBounds()), radius, radius, Path.Direction.CW);
            dirty = false;
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
