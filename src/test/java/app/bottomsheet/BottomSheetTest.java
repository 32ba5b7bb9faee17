/*
 * Checks two listeners that act on a BottomSheetBehavior. An animator update listener pushes the
 * animated value into the behavior's shape drawable, and marks and invalidates the drawable only
 * when that value changes. A click listener built with a state number sets that state on the
 * behavior and consumes the click.
 */
package app.bottomsheet;

import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shape.MaterialShapeDrawable;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {
    @Test
    public void animatorDrivesTheShapeAndClicksSetTheState() {
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // With a null interpolator, ValueAnimator uses linear timing, so the animated value equals
        // the fraction set: setting 0.25 gives the 0.25 checked on the drawable.
        animator.setInterpolator(null);
        animator.addUpdateListener(new BottomSheetAnimatorListener(behavior));
        // The behavior has no shape yet, and this update is expected to pass without throwing.
        animator.setCurrentFraction(0.5f);

        MaterialShapeDrawable shape = new MaterialShapeDrawable();
        List<Drawable> invalidated = new ArrayList<>();
        shape.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) {
                invalidated.add(who);
            }

            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
        shape.dirty = false;
        behavior.i = shape;
        animator.setCurrentFraction(0.25f);
        assertEquals(0.25f, shape.drawableState.interpolation, 0f);
        assertTrue(shape.dirty);
        assertEquals(List.of(shape), invalidated);

        shape.dirty = false;
        // The same fraction again carries no new value, so the drawable stays clean and no second
        // invalidate arrives.
        animator.setCurrentFraction(0.25f);
        assertFalse(shape.dirty);
        assertEquals(1, invalidated.size());

        assertTrue(new BottomSheetClickListener(behavior, 3).onClick(new View(RuntimeEnvironment.getApplication())));
        assertEquals(3, behavior.state);
    }
}
