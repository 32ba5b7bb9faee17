/** Stand-in for the face API server's liveness check, POST /api/liveness/3d. */
package server;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import vision.FaceFinder;

/**
 * Stand-in for the face API server's POST /api/liveness/3d: unmasks the body with the key the app
 * ships, reads the two length-prefixed JPEGs and the JSON info, and passes the check when both
 * images hold a face, the second one larger (closer), and the info matches the query.
 */
public final class LivenessCheckHandler implements HttpHandler {
    /** What one request carried and what it was answered. */
    public static final class Received {
        public final Map<String, String> query = new HashMap<>();
        public final BufferedImage[] images = new BufferedImage[2];
        /** The largest face of each image, or null. */
        public final FaceFinder.Blob[] faces = new FaceFinder.Blob[2];
        public JSONObject info;
        public String reply;
    }

    /** The requests received since this handler was made, in order. */
    public static final List<Received> received = new CopyOnWriteArrayList<>();
    /** A body a test asks the server to answer instead of its verdict (e.g. an error code), or null. */
    public static volatile String answer;

    private final byte[] key;

    public LivenessCheckHandler() {
        Application app = RuntimeEnvironment.getApplication();
        key = app.getString(app.getResources().getIdentifier("face_api_payload_key", "string", app.getPackageName()))
                .getBytes(StandardCharsets.UTF_8);
        received.clear();
        answer = null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        for (int i = 0; i < body.length; i++) {
            body[i] ^= key[i % key.length];
        }
        Received r = new Received();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            r.query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int status = 200;
        try {
            ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            byte[][] parts = new byte[3][];
            for (int k = 0; k < 3; k++) {
                parts[k] = new byte[in.getInt()];
                in.get(parts[k]);
            }
            if (in.hasRemaining()) {
                throw new IllegalArgumentException(in.remaining() + " bytes after the info");
            }
            for (int k = 0; k < 2; k++) {
                r.images[k] = ImageIO.read(new ByteArrayInputStream(parts[k]));
                r.faces[k] = r.images[k] == null ? null : largestFace(r.images[k]);
            }
            r.info = new JSONObject(new String(parts[2], StandardCharsets.UTF_8));
            r.reply = answer != null ? answer
                    : "{\"code\":0,\"results\":{\"livenessStatus\":" + (passed(r) ? 0 : 1) + "}}";
        } catch (Exception e) {
            status = 400;
            r.reply = "{\"code\":-1,\"message\":" + JSONObject.quote("Malformed payload: " + e) + "}";
        }
        received.add(r);
        FaceApiServer.reply(exchange, status, r.reply);
    }

    private static boolean passed(Received r) {
        JSONObject metadata = r.info.optJSONObject("metadata");
        return r.faces[0] != null && r.faces[1] != null
                && r.faces[1].height() > r.faces[0].height()
                && r.info.optString("guid").equals(r.query.get("id"))
                && r.info.optString("try_id").equals(r.query.get("try_id"))
                && metadata != null
                && metadata.optString("platform").equals("Android")
                && !metadata.optString("sdkVersion").isEmpty();
    }

    private static FaceFinder.Blob largestFace(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        byte[] luma = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                luma[y * w + x] = (byte) ((299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000);
            }
        }
        List<FaceFinder.Blob> faces = FaceFinder.find(luma, w, h);
        return faces.isEmpty() ? null : faces.get(0);
    }
}
