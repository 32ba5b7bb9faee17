/** Stand-in for Material's BottomSheetBehavior: i = the sheet's shape drawable, z = setState (1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden, 6 half-expanded). */
package com.google.android.material.bottomsheet;

import shape.MaterialShapeDrawable;

public class BottomSheetBehavior {
    public MaterialShapeDrawable i;
    public int state = 4;

    public void z(int newState) {
        if (newState == 1 || newState == 2) {
            throw new IllegalArgumentException("STATE_" + (newState == 1 ? "DRAGGING" : "SETTLING") + " should not be set externally.");
        }
        state = newState;
    }
}
