/*
 * Runs Transport through TransportBackendHelper against a local HttpServer. The server's handler
 * gunzips and records each request body, then answers by path: "/gzip" gets a gzipped JSON body
 * whose wait time is a string, "/movedNNN" gets status NNN with a Location header, "/busy" gets
 * 503, and any other path gets plain JSON. A third test covers the other uses of
 * TransportBackendHelper, picked by constructor argument: grouping cursor rows into metadata sets,
 * a store factory, a delegating data store, two toString forms and a method channel target.
 */
package app.transport;

import static org.junit.Assert.*;

import android.database.MatrixCursor;

import backend.Transport;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import core.Config;
import core.Delegate;
import engine.Messenger;
import facedetection.mlkit.MlKitClock;
import interceptors.Interception;
import json.WriterSettings;
import messaging.Channel;
import messaging.Codec;
import payload.Payload;
import storage.Cache;
import storage.Registry;
import storage.Store;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportBackendTest {
    private final List<HttpExchange> requests = new CopyOnWriteArrayList<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the chosen port back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange);
            // Every request body is read as gzip, so the helper has to compress each upload for
            // the handler to record it.
            bodies.add(new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            byte[] answer = path.equals("/gzip") ? gzip("{\"other\":[1],\"nextRequestWaitMillis\":\"1234\"}") : "{\"nextRequestWaitMillis\":55}".getBytes();
            exchange.getResponseHeaders().add(path.equals("/gzip") ? "Content-Encoding" : "Location", path.equals("/gzip") ? "gzip" : "http://127.0.0.1/next");
            // The digits after "/moved" become the status, for example "/moved307".substring(6)
            // gives "307"; any other path answers 200.
            int code = path.startsWith("/moved") ? Integer.parseInt(path.substring(6)) : path.equals("/busy") ? 503 : 200;
            // A length of -1 tells HttpServer that a non-200 answer has no body.
            exchange.sendResponseHeaders(code, code == 200 ? answer.length : -1);
            exchange.getResponseBody().write(code == 200 ? answer : new byte[0]);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private Transport.Response send(URL url, Object logRequest) throws IOException {
        Transport transport = new Transport(new Config(new WriterSettings("", "", ":", ",")), 5000);
        Payload payload = new Payload(Collections.singletonList(logRequest));
        // Sends one upload through TransportBackendHelper built with 0 and the transport; the
        // caller-side key "key-1" travels with the request.
        return new TransportBackendHelper(0, transport).sendRequest(new Transport.Request(url, "key-1", payload));
    }

    private URL url(String path) throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void uploadPostsGzippedJsonAndReadsTheWaitTime() throws IOException {
        Transport.Response response = send(url("/gzip"), Map.of("source", "face"));

        assertEquals(200, response.code);
        assertNull(response.redirect);
        // The response was gzip-encoded and its wait time came as the string "1234"; both are
        // decoded into the number 1234.
        assertEquals(1234, response.nextRequestMillis);
        // The payload list is written under the logRequest key, so a one-entry map becomes a
        // one-element array.
        assertEquals("{\"logRequest\":[{\"source\":\"face\"}]}", bodies.get(0));
        Headers headers = requests.get(0).getRequestHeaders();
        // The upload is a POST of gzipped JSON, carries the request's key in the API key header,
        // and sends the user agent shown.
        assertEquals(List.of("POST", "gzip", "application/json", "key-1", "datatransport/2.3.3 android/"), List.of(requests.get(0).getRequestMethod(),
                headers.getFirst("Content-Encoding"), headers.getFirst("Content-Type"), headers.getFirst("X-Goog-Api-Key"), headers.getFirst("User-Agent")));
    }

    @Test
    public void answersOtherThanPlainSuccessAndFailuresBeforeTheAnswer() throws IOException {
        assertEquals(55, send(url("/plain"), "x").nextRequestMillis);
        for (int code : new int[] {301, 302, 307}) {
            Transport.Response moved = send(url("/moved" + code), "x");
            assertEquals(code, moved.code);
            // Each of the three redirect codes is returned as is, together with the Location
            // header parsed into the redirect URL.
            assertEquals(new URL("http://127.0.0.1/next"), moved.redirect);
        }
        Transport.Response busy = send(url("/busy"), "x");
        // A 503 comes back as its code, with a wait time of 0.
        assertEquals(List.of(503, 0L), List.of(busy.code, busy.nextRequestMillis));

        int closedPort;
        // Binding and closing a socket yields a port nothing listens on, so the connection attempt
        // fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // A failed connection is reported as code 500 rather than thrown.
        assertEquals(500, send(new URL("http://127.0.0.1:" + closedPort + "/"), "x").code);
        // A plain Object cannot be written as JSON and is answered with 400 before anything is
        // sent.
        assertEquals(400, send(url("/plain"), new Object()).code);
        // Five requests reach the server: /plain, the three redirects and /busy; the closed port
        // and the unwritable payload add none.
        assertEquals(5, requests.size());
    }

    @Test
    public void eventStoreHelpers() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"id", "key", "value"});
        cursor.addRow(new Object[] {1L, "a", "x"});
        cursor.addRow(new Object[] {1L, "b", "y"});
        cursor.addRow(new Object[] {2L, "a", "z"});
        HashMap<Long, Set<Cache.Entry>> metadata = new HashMap<>();
        // Rows are grouped by id into sets of key and value entries, so id 1 collects two entries
        // and id 2 one. The call returns null and leaves the cursor open for the caller to close.
        assertNull(new TransportBackendHelper(1, metadata).apply(cursor));
        assertEquals(Map.of(1L, Set.of(new Cache.Entry("a", "x"), new Cache.Entry("b", "y")), 2L, Set.of(new Cache.Entry("a", "z"))), metadata);
        assertFalse(cursor.isClosed());
        cursor.close();

        Store schema = new Store();
        TransportBackendHelper factory = new TransportBackendHelper(2, (inject.Provider) () -> schema);
        Cache store = (Cache) factory.get();
        assertSame(schema, store.schema);
        assertSame(Registry.DEFAULT, store.config);
        assertTrue(store.monotonicClock instanceof MlKitClock);
        // Each get() builds a new Cache over the provider's schema, with Registry.DEFAULT and a
        // monotonic clock of the class shown.
        assertNotSame(store, factory.get());

        app.flow.Flow data = (collector, continuation) -> null;
        List<Object> handedOn = new ArrayList<>();
        Delegate dataStore = new Delegate() {
            public Object intercept(function.Function2 transform, chains.Chain continuation) {
                handedOn.add(transform);
                handedOn.add(continuation);
                return transform.invoke("old", null);
            }

            public app.flow.Flow getExtras() {
                return data;
            }
        };
        chains.Chain continuation = new chains.Chain() { };
        TransportBackendHelper delegating = new TransportBackendHelper(3, dataStore);
        // The transform reaches the delegate wrapped in an Interception, alongside the same
        // continuation. The delegate's call on "old" produces "old+new".
        assertEquals("old+new", delegating.intercept((value, c) -> value + "+new", continuation));
        assertTrue(handedOn.get(0) instanceof Interception);
        assertSame(continuation, handedOn.get(1));
        assertSame(data, delegating.getExtras());

        // A helper built with 5 and a string prints that string in angle brackets, while one built
        // with 6 keeps Object's default toString.
        assertEquals("<STATE_REG>", new TransportBackendHelper(5, "STATE_REG").toString());
        assertTrue(new TransportBackendHelper(6, "x").toString().startsWith("app.transport.TransportBackendHelper@"));

        Messenger messenger = new Messenger();
        // A helper built from a Messenger alone targets a channel named "flutter/system" on that
        // messenger with the shared Codec.
        Channel<?> system = (Channel<?>) new TransportBackendHelper(messenger).target;
        assertEquals("flutter/system", system.name);
        assertSame(messenger, system.messenger);
        assertSame(Codec.INSTANCE, system.codec);
    }
}
