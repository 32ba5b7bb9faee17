/** Stand-in for GMS's Preconditions. */
package common;

/**
 * Returns the reference; null throws NullPointerException.
 */
public final class Checks {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
