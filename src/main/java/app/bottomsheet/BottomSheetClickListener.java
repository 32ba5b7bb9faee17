/*
 * A click callback that passes the state fixed at construction to the behavior's z method on every
 * click and always returns true to report the click handled.
 */
package app.bottomsheet;

import accessibility.ViewClickCallback;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetClickListener implements ViewClickCallback {
    public final BottomSheetBehavior behavior;
    public final int        state;

    public BottomSheetClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public final boolean onClick(View view) {
        behavior.z(state);
        return true;
    }
}
