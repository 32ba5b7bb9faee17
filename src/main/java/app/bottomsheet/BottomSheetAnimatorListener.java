/*
 * Feeds each animation frame's float value into the shape drawable held by the bottom sheet
 * behavior, setting that drawable's state interpolation and asking it to redraw.
 */
package app.bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import shape.MaterialShapeDrawable;

public final class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior bottomSheet;

    public BottomSheetAnimatorListener(BottomSheetBehavior bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast assumes the animator produces Float values, as a float ValueAnimator does; any
        // other value type throws ClassCastException.
        float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        MaterialShapeDrawable materialShapeDrawable = bottomSheet.i;
        if (materialShapeDrawable != null) {
            MaterialShapeDrawable.DrawableState drawableState = materialShapeDrawable.drawableState;
            // Skipping an equal value means frames where nothing changed neither mark the drawable
            // dirty nor invalidate it.
            if (drawableState.interpolation != value) {
                drawableState.interpolation = value;

                materialShapeDrawable.dirty = true;
                materialShapeDrawable.invalidateSelf();
            }
        }
    }
}
