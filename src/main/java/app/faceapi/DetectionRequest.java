/*
 * An HTTP request whose two hooks turn a JSON response into errors. parseErrorBody wraps any body
 * lacking a code field in an ApiException with 7. parseError yields a CodedException from a
 * nonzero code, otherwise one with 11 when results is absent, otherwise null.
 */
package app.faceapi;

import org.json.JSONObject;

import config.ApiOptions;
import app.network.ApiException;
import app.network.CodedException;
import app.network.HttpRequest;
import runtime.Logger;

public final class DetectionRequest extends HttpRequest<CodedException> implements RequestConfig.RequestSource {
    @Override
    public final ApiException parseErrorBody(JSONObject jSONObject) {
        if (jSONObject.has("code")) {
            return null;
        }
        return new ApiException(jSONObject.toString(), 7);
    }

    @Override
    public final Exception parseError(JSONObject jSONObject) {
        // A nonzero code checked below takes precedence over this missing-results error.
        CodedException codedException = (jSONObject.optJSONArray("results") == null) ? new CodedException(11) : null;
        int code = jSONObject.optInt("code");
        if (code != 0) {
            return new CodedException(Logger.errorKind(code));
        }
        return codedException;
    }

    public DetectionRequest(String url, boolean cacheable, ApiOptions options) {
        super(url, cacheable, options);
    }
}
