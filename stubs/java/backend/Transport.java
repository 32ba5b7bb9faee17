/** Stand-in for data-transport's CctTransportBackend with its HttpRequest and HttpResponse: the read timeout, the encoder config, a request and its answer. */
package backend;

import core.Config;

import java.net.URL;

import payload.Payload;

/**
 * Holds values only: a backend's config and read timeout, a request's URL, key and payload, and a
 * response's code, redirect and next-request time.
 */
public final class Transport {
    public final Config config;
    public final int readTimeout;

    public Transport(Config config, int readTimeout) {
        this.config = config;
        this.readTimeout = readTimeout;
    }

    public static final class Request {
        public final URL url;
        public final String apiKey;
        public final Payload payload;

        public Request(URL url, String apiKey, Payload payload) {
            this.url = url;
            this.apiKey = apiKey;
            this.payload = payload;
        }
    }

    public static final class Response {
        public final int code;
        public final URL redirect;
        public final long nextRequestMillis;

        public Response(int code, URL redirect, long nextRequestMillis) {
            this.code = code;
            this.redirect = redirect;
            this.nextRequestMillis = nextRequestMillis;
        }
    }
}
