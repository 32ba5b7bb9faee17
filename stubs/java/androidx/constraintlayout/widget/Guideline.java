/**
 * Stand-in for ConstraintLayout's Guideline (androidx.constraintlayout.widget.Guideline): an invisible line whose
 * distance from the parent's top is its top margin; views laid out against it follow it.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class Guideline extends View {
    public Guideline(Context context) {
        this(context, null);
    }

    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setVisibility(View.INVISIBLE); // laid out, so views can be placed against it, but not drawn
    }

    public void setGuidelineBegin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.topMargin = margin;
        setLayoutParams(params);
    }
}
