/*
 * Progress screen with no close button. w inflates the progress layout and tints the indeterminate
 * spinner with the progress_spinner color.
 */
package ui.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public final class ProgressFragment extends BaseUiFragment {
    @Override // ui.fragment.BaseUiFragment
    public final View findCloseButton(View view) {
        // Returns null for no close view; w here does not look one up at all.
        return null;
    }

    @Override // d0.g_2
    public final View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View inflate = inflater.inflate(R.layout.fragment_progress, container, false);
        ((ProgressBar) inflate.findViewById(R.id.progressBar)).getIndeterminateDrawable().setColorFilter(l().getColor(R.color.progress_spinner), PorterDuff.Mode.SRC_ATOP);
        return inflate;
    }
}
