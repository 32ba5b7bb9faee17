/*
 * Click handler for a ButtonsFragment's secondary button. It calls the host's onSecondaryAction,
 * or logs an error when no listener is set.
 */
package ui.fragment;

import android.view.View;

import runtime.Logger;

public final class SecondaryClickListener implements View.OnClickListener {
    public final ButtonsFragment fragment;

    public SecondaryClickListener(ButtonsFragment buttonsFragment) {
        this.fragment = buttonsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // The listener is read at click time, so one already cleared by A shows up here as null.
        UiListener uiListener = this.fragment.listener;
        if (uiListener == null) {
            Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
        } else {
            ((ButtonsFragment.ButtonsListener) uiListener).onSecondaryAction();
        }
    }
}
