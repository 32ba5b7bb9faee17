/*
 * Base for the UI fragments. u keeps the object returned by f() as listener only when it
 * implements UiListener, and A drops that listener again.
 */
package ui.fragment;

import android.view.View;

import d0.g_2;
import d0.m_2;

public abstract class BaseUiFragment<T extends UiListener> extends g_2 {
    /**
     * Stays null when the host lacks UiListener. Every click listener checks for null and logs an
     * error instead of calling it.
     */
    public T listener;

    @Override // d0.g_2
    public final void u(m_2 activity) {
        super.u(activity);
        m_2 host = f();
        if (host instanceof UiListener) {
            this.listener = (T) host;
        }
    }

    public abstract View findCloseButton(View view);

    @Override // d0.g_2
    public final void A() {
        this.F = true;
        this.listener = null;
    }
}
