/*
 * Click handler for a help fragment's action button. It forwards to HelpListener.onHelpAction, or
 * logs an error when no listener is set.
 */
package ui.fragment;

import android.view.View;

import runtime.Logger;

public final class HelpActionClickListener implements View.OnClickListener {
    public final HelpFragment fragment;

    public HelpActionClickListener(HelpFragment helpFragment) {
        this.fragment = helpFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        UiListener uiListener = this.fragment.listener;
        // With no host listener, the click is logged and dropped instead of throwing.
        if (uiListener == null) {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            ((HelpFragment.HelpListener) uiListener).onHelpAction();
        }
    }
}
