/** Stand-in for AndroidX's FragmentStrictMode (obfuscated as e0.b_2): a default policy with no penalties; violations are logged at debug level. */
package e0;

import android.util.Log;

import d0.g_2;

public final class b_2 {
    /** defaultPolicy. */
    public static final b_3 a = new b_3();

    private b_2() {
    }

    /** Policy (no flags are set, so nothing is penalised). */
    public static final class b_3 {
    }

    /** logIfDebuggingEnabled. */
    public static void b(d_2 violation) {
        if (Log.isLoggable("FragmentStrictMode", Log.DEBUG)) {
            Log.d("FragmentStrictMode", "StrictMode violation in " + violation.fragment.getClass().getName(), violation);
        }
    }

    /** getNearestPolicy: fragments here have no parents or policies of their own, so the default. */
    public static b_3 a(g_2 fragment) {
        return a;
    }
}
