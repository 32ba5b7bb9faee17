/** Stand-in for R8's unboxed-enum values() helper, merged into datastore's protobuf class (obfuscated as androidx.datastore.preferences.protobuf.s_2). */
package androidx.datastore.preferences.protobuf;

public final class s_2 {
    /** The ordinals 1..count of an unboxed enum with count constants. */
    public static int[] b(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
