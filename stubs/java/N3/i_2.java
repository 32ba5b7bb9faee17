/** Stand-in for Kotlin's Intrinsics (obfuscated as N3.i_2): a = areEqual, e = checkNotNullParameter. */
package N3;

public final class i_2 {
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }
}
