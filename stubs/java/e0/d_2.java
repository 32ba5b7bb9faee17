/** Stand-in for AndroidX's SetRetainInstanceUsageViolation (obfuscated as e0.d_2, merged with Violation). */
package e0;

import d0.g_2;

public final class d_2 extends RuntimeException {
    public final g_2 fragment;

    public d_2(g_2 fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
