/** Stand-in for Kotlin's CollectionsKt (obfuscated as C3.i_2): a = listOf(element). */
package C3;

import java.util.Collections;
import java.util.List;

public final class i_2 {
    public static <T> List<T> a(T element) {
        return Collections.singletonList(element);
    }
}
