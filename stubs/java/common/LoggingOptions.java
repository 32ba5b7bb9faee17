/** Stand-in for GMS's TelemetryLoggingOptions: the API name telemetry is logged for. */
package common;

public final class LoggingOptions {
    public static final LoggingOptions DEFAULT = new LoggingOptions(null);

    public final String api;

    public LoggingOptions(String api) {
        this.api = api;
    }
}
