package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP connection: the body is posted through {@link #output}, which the caller closes after the
 * response has been read.
 */
public final class HttpConnection {
    private final HttpURLConnection connection;
    public OutputStream output;

    public HttpConnection(String url) throws HttpConnectionException {
        try {
            this.connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            throw new HttpConnectionException(e);
        }
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    /** Posts the body; the stream stays open in {@link #output}. */
    public void send(byte[] body) throws HttpConnectionException {
        try {
            connection.setDoOutput(true);
            output = connection.getOutputStream();
            output.write(body);
            output.flush();
        } catch (IOException e) {
            throw new HttpConnectionException(e);
        }
    }

    /** The response body as UTF-8, from the error stream for a status of 400 or more; null without a stream. */
    public static String readBody(HttpConnection c) throws HttpConnectionException {
        try {
            InputStream in = c.connection.getResponseCode() < 400 ? c.connection.getInputStream() : c.connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                stream.transferTo(bytes);
            }
            return bytes.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new HttpConnectionException(e);
        }
    }

    public static final class HttpConnectionException extends Exception {
        public HttpConnectionException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }
}
