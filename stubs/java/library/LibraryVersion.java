/** Stand-in for GMS's LibraryVersion: format(library) = the "version" of /<library>.properties on the class path, or "UNKNOWN". */
package library;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class Clock {
    public static final Clock DEFAULT = new Clock();

    private final ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();

    public String format(String library) {
        return versions.computeIfAbsent(library, name -> {
            try (InputStream in = Clock.class.getResourceAsStream("/" + name + ".properties")) {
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
