/*
 * Abstract screen with buttons. w inflates the buttons layout and asks subclasses for each view.
 * It wires the close, primary and secondary buttons to listeners that forward to the host's
 * ButtonsListener, then keeps the content and detail views in fields.
 */
package ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ButtonsFragment extends BaseUiFragment<ButtonsFragment.ButtonsListener> {
    public View contentView;
    public View detailView;

    public interface ButtonsListener extends UiListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }

    @Override // d0.g_2
    public View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_buttons, container, false);
        View findCloseButton = findCloseButton(inflate);
        // Any finder may return null; that button then simply gets no click listener.
        if (findCloseButton != null) {
            findCloseButton.setOnClickListener(new CloseClickListener(this));
        }
        View findPrimaryButton = findPrimaryButton(inflate);
        if (findPrimaryButton != null) {
            findPrimaryButton.setOnClickListener(new ButtonClickListener(this, 0));
        }
        View findSecondaryButton = findSecondaryButton(inflate);
        if (findSecondaryButton != null) {
            findSecondaryButton.setOnClickListener(new SecondaryClickListener(this));
        }
        // Both fields stay null until w runs, and they stay null if a finder finds nothing.
        this.contentView = findContentView(inflate);
        this.detailView = findDetailView(inflate);
        return inflate;
    }

    public abstract View findContentView(View view);

    public abstract View findDetailView(View view);

    public abstract View findPrimaryButton(View view);

    public abstract View findSecondaryButton(View view);

    /**
     * In ChecklistFragment's implementation, the array holds string resource ids.
     */
    public abstract void showMessages(int[] messages);
}
