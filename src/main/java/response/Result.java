package response;

import app.network.ApiException;

/**
 * What an HTTP request returned: the response body, if any was read, and the error, or null on success.
 */
public final class Result {
    public final String body;
    public final ApiException error;

    public Result(String body, ApiException error) {
        this.body = body;
        this.error = error;
    }
}
