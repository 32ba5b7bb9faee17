/*
 * An HTTP request whose two JSON error hooks return null for any input, so this subclass never
 * reports a response body as a failure.
 */
package app.faceapi;

import org.json.JSONObject;

import config.ApiOptions;
import app.network.ApiException;
import app.network.HttpRequest;

public final class EmptyRequest extends HttpRequest<Exception> {
    @Override
    public final ApiException parseErrorBody(JSONObject jSONObject) {
        return null;
    }

    @Override
    public final Exception parseError(JSONObject jSONObject) {
        return null;
    }

    public EmptyRequest(String url, boolean cacheable, ApiOptions options) {
        super(url, cacheable, options);
    }
}
