/**
 * Stand-in for AndroidX's FragmentManager (obfuscated as d0.w_2): hosts fragments in container views of its
 * activity and moves them through their lifecycle with it. Transactions run synchronously.
 */
package d0;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class w_2 {
    /** mNonConfig (FragmentManagerViewModel): the fragments kept across configuration changes. */
    public final NonConfig N = new NonConfig();
    final m_2 host;
    final ArrayList<g_2> added = new ArrayList<>();
    boolean resumed;

    public static final class NonConfig {
        public final ArrayList<g_2> retained = new ArrayList<>();

        /** addRetainedFragment. */
        public void b(g_2 fragment) {
            if (!this.retained.contains(fragment)) {
                this.retained.add(fragment);
            }
        }
    }

    w_2(m_2 host) {
        this.host = host;
    }

    /** Attaches the fragment, creates its view inside the container and resumes it if the activity is resumed. */
    void add(int containerId, g_2 fragment) {
        fragment.t = this;
        fragment.host = this.host;
        fragment.containerId = containerId;
        this.added.add(fragment);
        fragment.u(this.host);
        fragment.v(null);
        ViewGroup container = this.host.findViewById(containerId);
        View view = fragment.w(LayoutInflater.from(this.host), container, null);
        if (view != null) {
            fragment.H = view;
            container.addView(view);
            fragment.H(view);
        }
        if (this.resumed) {
            fragment.resumed = true;
            fragment.D();
        }
    }

    /** Takes out every fragment in the container, as a replace does before its add. */
    void removeFrom(int containerId) {
        for (g_2 fragment : new ArrayList<>(this.added)) {
            if (fragment.containerId == containerId) {
                remove(fragment);
            }
        }
    }

    void remove(g_2 fragment) {
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.C();
        }
        if (fragment.H != null && fragment.H.getParent() != null) {
            ((ViewGroup) fragment.H.getParent()).removeView(fragment.H);
        }
        fragment.H = null;
        fragment.x();
        fragment.A();
        this.added.remove(fragment);
        this.N.retained.remove(fragment);
        fragment.t = null;
        fragment.host = null;
    }

    void dispatchResume() {
        this.resumed = true;
        for (g_2 fragment : new ArrayList<>(this.added)) {
            if (!fragment.resumed) {
                fragment.resumed = true;
                fragment.D();
            }
        }
    }

    void dispatchPause() {
        this.resumed = false;
        for (g_2 fragment : new ArrayList<>(this.added)) {
            if (fragment.resumed) {
                fragment.resumed = false;
                fragment.C();
            }
        }
    }

    void dispatchDestroy() {
        for (g_2 fragment : new ArrayList<>(this.added)) {
            remove(fragment);
        }
    }
}
