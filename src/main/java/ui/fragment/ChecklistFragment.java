/*
 * Concrete checklist screen. Its finders map the close, try-again and details buttons and the
 * message containers to ids in the buttons layout. Its w first runs the parent's inflation and
 * wiring, then grabs the description text view and tints the progress spinner. showMessages turns
 * resource ids into bulleted lines in that text view.
 */
package ui.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import runtime.Logger;

public final class ChecklistFragment extends ButtonsFragment {
    public TextView messageText;

    @Override // ui.fragment.BaseUiFragment
    public final View findCloseButton(View view) {
        return view.findViewById(R.id.buttonClose);
    }

    @Override // ui.fragment.ButtonsFragment
    public final void showMessages(int[] messages) {
        StringBuilder sb = new StringBuilder();
        // A null array is not iterated. It is replaced by two fixed resource ids and an error is
        // logged.
        if (messages == null) {
            messages = new int[]{R.string.cardwheel_setup_issue_cannot_verify, R.string.error_unknown};
            Logger.logError("Not defined error caught");
        }
        for (int i : messages) {
            // Each id becomes one line, "- " plus the text plus a newline. Two ids therefore give
            // two lines, and the result ends with a newline.
            sb.append("- " + l().getString(i) + "\n");
        }
        // messageText is assigned in w, so calling this before w has run throws
        // NullPointerException.
        this.messageText.setText(sb);
    }

    @Override // ui.fragment.ButtonsFragment
    public final View findSecondaryButton(View view) {
        return view.findViewById(R.id.buttonDetails);
    }

    @Override // ui.fragment.ButtonsFragment
    public final View findContentView(View view) {
        return view.findViewById(R.id.askMessageContainer);
    }

    @Override // ui.fragment.ButtonsFragment
    public final View findPrimaryButton(View view) {
        return view.findViewById(R.id.buttonTryAgain);
    }

    @Override // ui.fragment.ButtonsFragment
    public final View findDetailView(View view) {
        return view.findViewById(R.id.messageDetails);
    }

    @Override // ui.fragment.ButtonsFragment
    public final View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The parent inflates the layout and wires the buttons first. The view it returns holds
        // the ids looked up below.
        View onCreateView = super.w(inflater, container, savedInstance);
        this.messageText = (TextView) onCreateView.findViewById(R.id.text_error_description);
        ((ProgressBar) onCreateView.findViewById(R.id.progressBar)).getIndeterminateDrawable().setColorFilter(l().getColor(R.color.progress_spinner), PorterDuff.Mode.SRC_ATOP);
        return onCreateView;
    }
}
