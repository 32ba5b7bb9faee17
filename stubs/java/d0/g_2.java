/** Stand-in for AndroidX's Fragment (obfuscated as d0.g_2): the lifecycle callbacks its manager (d0.w_2) drives. */
package d0;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g_2 {
    /** mCalled: set by every lifecycle callback of this class. */
    public boolean F;
    /** mRetainInstance. */
    public boolean C;
    /** mRetainInstanceChangedWhileDetached. */
    public boolean D_3;
    /** mFragmentManager, null while detached. */
    public w_2 t;
    /** mArguments. */
    public Bundle g;
    /** mView, the root view from w(). */
    public View H;
    m_2 host;
    int containerId;
    boolean resumed;

    /** onAttach. */
    public void u(m_2 activity) {
        this.F = true;
    }

    /** onCreate. */
    public void v(Bundle savedInstanceState) {
        this.F = true;
    }

    /** onCreateView: no view unless a subclass makes one. */
    public View w(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onViewCreated. */
    public void H(View view) {
    }

    /** onResume. */
    public void D() {
        this.F = true;
    }

    /** onPause. */
    public void C() {
        this.F = true;
    }

    /** onDestroy. */
    public void x() {
        this.F = true;
    }

    /** onDetach. */
    public void A() {
        this.F = true;
    }

    /** getActivity. */
    public final m_2 f() {
        return this.host;
    }

    /** getContext: null while detached. */
    public final Context h() {
        return this.host;
    }

    /** getResources (requireContext().getResources()). */
    public final Resources l() {
        if (this.host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return this.host.getResources();
    }
}
