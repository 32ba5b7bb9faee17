/** Stand-in for ML Kit's per-library logger registry: register records a library (model) name once. */
package versions;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LibraryVersions {
    public static final Set<String> registered = ConcurrentHashMap.newKeySet();

    public static void register(String library) {
        registered.add(library);
    }
}
