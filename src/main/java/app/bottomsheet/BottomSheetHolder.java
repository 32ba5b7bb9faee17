/*
 * Holds one bottom sheet behavior in a final public field, with no other logic.
 */
package app.bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetHolder {
    public final BottomSheetBehavior sheet;

    public BottomSheetHolder(BottomSheetBehavior sheet) {
        this.sheet = sheet;
    }
}
