package ui.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.facesdk.view.NotificationTextView;

import runtime.Logger;

/**
 * Base for help screens. Subclasses return the action, toggle, help text and close views, and any
 * of them may be null.
 */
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
     * A NotificationTextView only has its hint cleared and keeps its visibility. A plain TextView
     * loses its text and is set to visibility 8.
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

    public void updateGuideline(RectF cameraRect) {
    }

    /**
     * Overrides must call super so the listener still receives the change.
     */
    public void setHelpVisible(boolean visible) {
        HelpListener helpListener = (HelpListener) this.listener;
        if (helpListener == null) {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            helpListener.onHelpVisibilityChanged(visible);
        }
    }

    public void applyTheme(boolean isDarkMode) {
    }

    @Override // d0.g_2
    public final View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        TextView textView = null;
        View inflate = inflater.inflate(R.layout.fragment_help, container, false);
        if (inflate != null) {
            this.actionButton = findActionButton(inflate);
            this.toggleButton = findToggleButton(inflate);
            this.helpText = findHelpText(inflate);
            this.closeButton = findCloseButton(inflate);
        }
        // findCloseButton runs a second time here, so it should return the same view on both
        // calls.
        View view = findCloseButton(inflate);
        if (view != null) {
            view.setOnClickListener(new CloseClickListener(this));
        }
        View view2 = this.actionButton;
        if (view2 != null) {
            view2.setOnClickListener(new HelpActionClickListener(this));
        }
        View view3 = this.toggleButton;
        if (view3 != null) {
            view3.setOnClickListener(new ButtonClickListener(this, 1));
        }
        // Help text starts at visibility 8, and setHelpText makes it visible again.
        TextView textView2 = this.helpText;
        if (textView2 != null) {
            textView2.setVisibility(View.GONE);
        }
        // The blinking flag defaults to false when the key is missing. It applies only if the help
        // view is a NotificationTextView.
        Bundle bundle = this.g;
        if (bundle != null) {
            boolean blinking = bundle.getBoolean("showHelpTextAnimation", false);
            TextView textView3 = this.helpText;
            if (textView3 != null && (textView3 instanceof NotificationTextView)) {
                textView = textView3;
            }
            NotificationTextView notificationTextView = (NotificationTextView) textView;
            if (notificationTextView != null) {
                notificationTextView.setShowBlinkingAnimation(blinking);
            }
        }
        return inflate;
    }

    /**
     * Mirror of clearHelpText: a NotificationTextView receives the string as its hint with no
     * visibility change. A plain TextView gets the text and visibility 0.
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
