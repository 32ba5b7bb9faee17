/*
 * Concrete help overlay. Each finder looks up its view by id and also keeps it in this class's own
 * field, so that theme and icon changes can reach it later. The class places a guideline from a
 * camera rectangle, swaps the toggle icon when help visibility changes, and recolors the buttons
 * and help text for dark or light mode.
 */
package ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

public class OverlayFragment extends HelpFragment {
    /**
     * Each field is set only by its matching finder, which HelpFragment.w calls. Until then every
     * field is null.
     */
    public View closeButton2;
    public View primaryButton;
    public View secondaryButton;
    public TextView helpText2;

    @Override // ui.fragment.BaseUiFragment
    public final View findCloseButton(View view) {
        View findViewById = view.findViewById(R.id.buttonClose);
        this.closeButton2 = findViewById;
        return findViewById;
    }

    @Override // ui.fragment.HelpFragment
    public final View findToggleButton(View view) {
        View findViewById = view.findViewById(R.id.buttonToggle);
        // The toggle button is stored as secondaryButton. setHelpVisible and applyTheme read it
        // under that name.
        this.secondaryButton = findViewById;
        return findViewById;
    }

    @Override // ui.fragment.HelpFragment
    public final TextView findHelpText(View view) {
        TextView textView = (TextView) view.findViewById(R.id.helpText);
        this.helpText2 = textView;
        return textView;
    }

    @Override // ui.fragment.HelpFragment
    public final View findActionButton(View view) {
        View findViewById = view.findViewById(R.id.buttonAction);
        this.primaryButton = findViewById;
        return findViewById;
    }

    @Override // ui.fragment.HelpFragment
    public final void updateGuideline(RectF rectF) {
        View view = this.H;
        if (view == null) {
            return;
        }
        // guideline sits 20% of the frame height below its top edge
        int begin = (int) (rectF.height() * 0.2d + (int) rectF.top);
        Guideline guideline = (Guideline) view.findViewById(R.id.helpGuideline);
        // Layouts without a helpGuideline view are left unchanged.
        if (guideline != null) {
            guideline.setGuidelineBegin(begin);
        }
    }

    @Override // ui.fragment.HelpFragment
    public final void setHelpVisible(boolean visible) {
        Drawable drawable;
        // The listener is told first. The icon then shows the reverse: visible selects the off
        // drawable, and hidden selects the on drawable.
        super.setHelpVisible(visible);
        View view = this.secondaryButton;
        // Only an ImageButton toggle gets the icon swap; other view types only report the change.
        if (view != null && (view instanceof ImageButton)) {
            if (visible) {
                drawable = l().getDrawable(R.drawable.ic_bucketgirl_off);
            } else {
                drawable = l().getDrawable(R.drawable.ic_bucketgirl_on);
            }
            ((ImageButton) this.secondaryButton).setImageDrawable(drawable);
        }
    }

    @Override // ui.fragment.HelpFragment
    public final void applyTheme(boolean isDarkMode) {
        int color;
        Drawable drawable;
        if (isDarkMode) {
            color = Color.BLACK;
        } else {
            color = Color.WHITE;
        }
        // instanceof is false for null, so a button the layout lacks is skipped.
        if (this.closeButton2 instanceof ImageButton) {
            ((ImageButton) this.closeButton2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (this.primaryButton instanceof ImageButton) {
            ((ImageButton) this.primaryButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (this.secondaryButton instanceof ImageButton) {
            ((ImageButton) this.secondaryButton).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // When h() returns null the help-text background stays unchanged, but the text color below
        // is still applied.
        Context context = h();
        if (context != null) {
            if (isDarkMode) {
                drawable = D.a_2.a_3.b(context, R.drawable.radius_8dp_dark);
            } else {
                drawable = D.a_2.a_3.b(context, R.drawable.radius_8dp);
            }
            if (this.helpText2 != null) {
                this.helpText2.setBackground(drawable);
            }
        }
        // The text color comes from background color resources, picked by the same dark-mode flag
        // as the tint.
        int textColor = l().getColor(isDarkMode ? R.color.background_default_dark : R.color.screen_default_background);
        if (this.helpText2 != null) {
            this.helpText2.setTextColor(textColor);
        }
    }
}
