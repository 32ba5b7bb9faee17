/*
 * Routes one click by an action code. Code 0 runs the primary action of a ButtonsFragment's
 * listener, and any other code flips help visibility on a HelpFragment.
 */
package ui.fragment;

import android.view.View;

import runtime.Logger;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final BaseUiFragment owner;

    public ButtonClickListener(BaseUiFragment baseUiFragment, int i) {
        this.action = i;
        this.owner = baseUiFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // ButtonsFragment passes 0 for its primary button and HelpFragment passes 1 for its
        // toggle. The owner's runtime type must match the code, or the cast throws
        // ClassCastException.
        switch (this.action) {
            case 0:
                UiListener uiListener = ((ButtonsFragment) this.owner).listener;
                if (uiListener == null) {
                    Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
                    return;
                } else {
                    ((ButtonsFragment.ButtonsListener) uiListener).onPrimaryAction();
                    return;
                }
            default:
                HelpFragment helpFragment = (HelpFragment) this.owner;
                if (helpFragment.listener == null) {
                    Logger.logError("BaseUiFragment#UiListener interface is not implemented in Activity");
                    return;
                }
                // Reads the current state from the listener and asks for the opposite:
                // isHelpVisible true leads to setHelpVisible(false). OverlayFragment's override
                // also swaps the toggle icon.
                helpFragment.setHelpVisible(!helpFragment.listener.isHelpVisible());
                return;
        }
    }
}
