/*
 * Click handler for a close button. It calls onUiDetach on the owning fragment's listener, or logs
 * an error when there is none.
 */
package ui.fragment;

import android.view.View;

import runtime.Logger;

public final class CloseClickListener implements View.OnClickListener {
    public final BaseUiFragment fragment;

    public CloseClickListener(BaseUiFragment baseUiFragment) {
        this.fragment = baseUiFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        UiListener uiListener = this.fragment.listener;
        // This is null when the host did not implement UiListener or after A cleared it.
        if (uiListener == null) {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            uiListener.onUiDetach();
        }
    }
}
