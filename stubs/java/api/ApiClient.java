/** Stand-in for GMS's GoogleApi: Settings.DEFAULT = DEFAULT_SETTINGS. */
package api;

public class ApiClient {
    public static final class Settings {
        public static final Settings DEFAULT = new Settings();
    }
}
