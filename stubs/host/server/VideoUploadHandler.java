package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the face API server's video endpoint, POST /api/liveness?tag=&id=&try_id=: keeps
 * what each upload carried in {@link #UPLOADS} and answers 200 {} (the client ignores the reply).
 */
public final class VideoUploadHandler implements HttpHandler {
    /** Every upload received, oldest first, by any server of this run. */
    public static final List<Upload> UPLOADS = new CopyOnWriteArrayList<>();

    /** What one upload carried. */
    public static final class Upload {
        public final String tag;
        public final String id;
        public final String tryId;
        public final String contentType;
        public final int size;
        /** The body opens with an MP4 'ftyp' box (its type at offset 4). */
        public final boolean mp4;

        Upload(Map<String, String> query, String contentType, byte[] body) {
            tag = query.get("tag");
            id = query.get("id");
            tryId = query.get("try_id");
            this.contentType = contentType;
            size = body.length;
            mp4 = body.length >= 8 && new String(body, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
        }

        @Override
        public String toString() {
            return "tag=" + tag + " id=" + id + " try_id=" + tryId + " type=" + contentType + " size=" + size + " mp4=" + mp4;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        UPLOADS.add(new Upload(query, exchange.getRequestHeaders().getFirst("Content-Type"), body));
        FaceApiServer.reply(exchange, 200, "{}");
    }
}
