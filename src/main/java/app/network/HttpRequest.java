package app.network;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONObject;

import config.ApiOptions;
import http.HttpConnection;
import permission.PermissionChecker;
import response.Result;

/**
 * Base for requests that are sent over HTTP and whose JSON responses are checked for errors.
 */
public abstract class HttpRequest<E extends Exception> {

    public final boolean cacheable;
    public final String baseUrl;

    /**
     * Creates a request for the given URL.
     *
     * @param url       - the URL
     * @param cacheable - whether to use cache if already requested
     * @param options   - not used
     */
    public HttpRequest(String url, boolean cacheable, ApiOptions options) {
        this.baseUrl = url;
        this.cacheable = cacheable;
    }

    /**
     * Sends a request with the given headers and body and returns the response with its error, if any.
     *
     * @param requestUrl - request url
     * @param headers    - request headers
     * @param body       - request body
     */
    public final Result performRequest(
            String requestUrl,
            Map<String, String> headers,
            byte[] body) {
        Context context = null;
        try {
            // Get the current Application via reflection
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Application application = (Application) activityThreadClass.getMethod("getApplication").invoke(activityThread);
            context = application;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 IllegalArgumentException | InvocationTargetException ignored) {
        }

        Context applicationContext = context != null ? context.getApplicationContext() : null;
        // Any check result other than 0 counts as denied, and no connection is opened.
        if (applicationContext == null
                || PermissionChecker.checkSelfPermission(applicationContext, "android.permission.INTERNET") != 0) {
            return new Result(null, new ApiException("Permission denied (missing INTERNET permission?)", 6));
        } else {
            String responseString = null;
            ApiException errorResponse;
            try {
                // Set the request headers and send the body
                final HttpConnection connection = new HttpConnection(requestUrl);
                // With null or empty headers, no request properties are set.
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        connection.getConnection().setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // The body is sent before the response body is read, and both happen before the
                // status code is read.
                connection.send(body);
                responseString = HttpConnection.readBody(connection);
                try {
                    // The output stream is closed and cleared first. A failed close is ignored so
                    // the status can still be read.
                    if (connection.output != null) {
                        try {
                            connection.output.close();
                        } catch (IOException ex) {
                        }

                        connection.output = null;
                    }

                    int statusCode = connection.getConnection().getResponseCode();
                    connection.getConnection().disconnect();
                    errorResponse = parseResponse(responseString, statusCode);
                } catch (IOException ex) {
                    // Wrapping the exception lets the single outer catch turn every I/O failure
                    // into code 5.
                    throw new HttpConnection.HttpConnectionException(ex);
                }
            } catch (HttpConnection.HttpConnectionException ex) {
                // responseString keeps any body already read, so a Result can carry both text and
                // an error.
                errorResponse = new ApiException(ex.getMessage(), 5);
            }

            // The error is null only when parseResponse found nothing wrong.
            return new Result(responseString, errorResponse);
        }
    }

    /**
     * Parses a HTTP response, returning an error if it did not succeed.
     *
     * @param response   - HTTP response
     * @param statusCode - HTTP status code
     */
    public final ApiException parseResponse(String response, int statusCode) {
        // Error codes: 3 no body, 4 bad status, 1 unparsable JSON, then parseErrorBody's error,
        // then 2 from parseError. A null result means success.
        if (response == null) {
            ApiException ex = new ApiException();
            ex.code = 3;
            return ex;
        }

        // A 400 response still has its body parsed, so its JSON error can be reported. A 404
        // returns code 4 with the raw text.
        boolean hasError = statusCode != 200 && statusCode != 400;
        if (hasError) return new ApiException(response, 4);

        JSONObject body;
        try {
            body = new JSONObject(response);
        } catch (Exception ex) {
            return new ApiException(ex.getMessage(), 1);
        }

        // parseErrorBody is checked before parseError, so its error wins when both report one.
        ApiException errorResponse = parseErrorBody(body);
        if (errorResponse != null) return errorResponse;

        Exception exception = parseError(body);
        if (exception != null) {
            ApiException error = new ApiException(exception.getMessage(), 2);
            error.cause = exception;
            return error;
        }

        return null;
    }

    /**
     * Parses a JSON error body, returning an error if it did not succeed.
     *
     * @param body - JSON object
     */
    public abstract ApiException parseErrorBody(JSONObject body);

    /**
     * Parses the error that a JSON body reports, or returns null when it reports none.
     *
     * @param body - JSON object
     */
    public abstract Exception parseError(JSONObject body);

}
