/** Stand-in for GMS's LibraryVersion: getVersion(library) = the "version" of /<library>.properties on the class path, or "UNKNOWN". */
package library;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class LibraryVersion {
    public static final LibraryVersion DEFAULT = new LibraryVersion();

    private final ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();

    public String getVersion(String library) {
        return versions.computeIfAbsent(library, name -> {
            try (InputStream in = LibraryVersion.class.getResourceAsStream("/" + name + ".properties")) {
                if (in != null) {
                    Properties properties = new Properties();
                    properties.load(in);
                    return properties.getProperty("version", "UNKNOWN");
                }
            } catch (IOException e) {
                // An unreadable file counts as a missing version.
            }
            return "UNKNOWN";
        });
    }
}
