/** Stand-in for GMS's telemetry logging client (a GoogleApi for ClientTelemetry.API). */
package telemetry;

import android.content.Context;

import api.ApiClient;
import api.ApiDescriptor;
import common.LoggingOptions;

/**
 * Stores the context, API descriptor, options and settings it is given.
 */
public final class TelemetryClient extends ApiClient {
    public static final ApiDescriptor API = new ApiDescriptor("ClientTelemetry.API");

    public final Context context;
    public final ApiDescriptor api;
    public final LoggingOptions options;
    public final Settings settings;

    public TelemetryClient(Context context, ApiDescriptor api, LoggingOptions options, Settings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
        this.settings = settings;
    }
}
