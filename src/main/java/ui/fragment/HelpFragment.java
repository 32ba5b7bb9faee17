/*
 * Abstract help overlay. w inflates the help layout, asks subclasses for the action, toggle,
 * help-text and close views, and wires them to click listeners that forward to the host's
 * HelpListener. The help text starts hidden. setHelpText and clearHelpText show or clear it, and
 * they use the hint instead when the view is a NotificationTextView. setHelpVisible only reports
 * the change to the listener. Subclasses override the empty hooks to add visuals, and a Bundle
 * read from g can switch on blinking.
 */
package ui.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.facesdk.view.NotificationTextView;

import runtime.Logger;

public abstract class HelpFragment extends BaseUiFragment<HelpFragment.HelpListener> {
    public View actionButton;
    public View closeButton;
    public TextView helpText;
    public View toggleButton;

    public interface HelpListener extends UiListener {
        boolean isHelpVisible();

        void onHelpAction();

        void onHelpVisibilityChanged(boolean visible);
    }

    /**
     * For a NotificationTextView only the hint is cleared and visibility is left alone. A plain
     * TextView is emptied and set to GONE.
     */
    public final void clearHelpText() {
        TextView textView = this.helpText;
        if (textView == null) {
            return;
        }
        if (textView instanceof NotificationTextView) {
            ((NotificationTextView) textView).setHintText(null);
            return;
        }
        textView.setText((CharSequence) null);
        this.helpText.setVisibility(View.GONE);
    }

    public abstract View findActionButton(View view);

    public abstract TextView findHelpText(View view);

    public abstract View findToggleButton(View view);

    /**
     * Does nothing here; OverlayFragment overrides it to place its guideline from the camera
     * rectangle.
     */
    public void updateGuideline(RectF cameraRect) {
    }

    public void setHelpVisible(boolean visible) {
        HelpListener helpListener = (HelpListener) this.listener;
        if (helpListener == null) {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            helpListener.onHelpVisibilityChanged(visible);
        }
    }

    /**
     * Does nothing here; OverlayFragment overrides it to recolor its buttons and help text.
     */
    public void applyTheme(boolean isDarkMode) {
    }

    @Override // d0.g_2
    public final View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View inflate = inflater.inflate(R.layout.fragment_help, container, false);
        // The fields are filled before the wiring below, because those null checks read them.
        if (inflate != null) {
            this.actionButton = findActionButton(inflate);
            this.toggleButton = findToggleButton(inflate);
            this.helpText = findHelpText(inflate);
            this.closeButton = findCloseButton(inflate);
        }
        View closeView = findCloseButton(inflate);
        if (closeView != null) {
            closeView.setOnClickListener(new CloseClickListener(this));
        }
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(new HelpActionClickListener(this));
        }
        if (this.toggleButton != null) {
            // Code 1 makes ButtonClickListener toggle help visibility through this fragment.
            this.toggleButton.setOnClickListener(new ButtonClickListener(this, 1));
        }
        // Help text starts hidden, and setHelpText makes it visible again.
        if (this.helpText != null) {
            this.helpText.setVisibility(View.GONE);
        }
        Bundle bundle = this.g;
        if (bundle != null) {
            // A missing key defaults to false, so blinking stays off unless the bundle sets it.
            boolean blinking = bundle.getBoolean("showHelpTextAnimation", false);
            if (this.helpText instanceof NotificationTextView) {
                ((NotificationTextView) this.helpText).setShowBlinkingAnimation(blinking);
            }
        }
        return inflate;
    }

    /**
     * Counterpart of clearHelpText. A NotificationTextView gets the hint, while a plain TextView
     * gets the text and is made VISIBLE, which undoes the GONE set in w.
     */
    public final void setHelpText(String text) {
        TextView textView = this.helpText;
        if (textView == null) {
            return;
        }
        if (textView instanceof NotificationTextView) {
            ((NotificationTextView) textView).setHintText(text);
            return;
        }
        textView.setText(text);
        this.helpText.setVisibility(View.VISIBLE);
    }
}
