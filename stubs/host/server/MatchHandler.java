/*
 * Answers are computed locally from the pixels sent, using FaceFinder, fixed landmark proportions,
 * a pixel-moment tilt and a dot product of luma grids, so its detections, angles and scores prove
 * nothing about those of the real face API server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vision.FaceFinder;

/**
 * Stand-in for the face API server's face matching, POST /api/match: decodes each image, finds its
 * faces with the detector stand-ins' {@link FaceFinder}, and compares every two faces of different
 * images by their crops, shrunk to a grid of luma.
 */
public final class MatchHandler implements HttpHandler {
    /** Status of an image that cannot be decoded (a server code of the SDK's table). */
    public static final int UNDECODABLE = 231;
    /** Requests received by any server of this run. */
    public static final AtomicInteger REQUESTS = new AtomicInteger();
    /** When not 0, the server refuses each comparison and the whole match with this code and {@link #errorMessage}. */
    public static volatile int errorCode;
    public static volatile String errorMessage;

    /** Landmarks (eyes, nose, mouth corners) as fixed proportions of the face box. */
    private static final float[][] LANDMARKS = {{0.3f, 0.4f}, {0.7f, 0.4f}, {0.5f, 0.6f}, {0.35f, 0.8f}, {0.65f, 0.8f}};
    private static final int GRID = 16;

    /** One face found: the JSON answered for it and its crop's normalized luma grid. */
    private static final class Face {
        final JSONObject json;
        final double[] grid;

        Face(JSONObject json, double[] grid) {
            this.json = json;
            this.grid = grid;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        REQUESTS.incrementAndGet();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        int code = errorCode;
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONArray images = request.getJSONArray("images");
            double threshold = request.optDouble("similarityThreshold", 0.75);
            JSONArray detections = new JSONArray();
            List<Integer> indexes = new ArrayList<>();
            List<List<Face>> faces = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                JSONObject detection = new JSONObject().put("imageIndex", image.getInt("index"));
                BufferedImage picture = decode(image.optString("data"));
                if (picture == null) {
                    detections.put(detection.put("status", UNDECODABLE));
                    continue;
                }
                List<Face> found = find(picture, image.optBoolean("detectAll"), request.optBoolean("thumbnails"));
                JSONArray list = new JSONArray();
                for (Face face : found) {
                    list.put(face.json);
                }
                detections.put(detection.put("status", 0).put("faces", list));
                indexes.add(image.getInt("index"));
                faces.add(found);
            }
            JSONArray results = new JSONArray();
            for (int a = 0; a < faces.size(); a++) {
                for (int b = a + 1; b < faces.size(); b++) {
                    for (Face first : faces.get(a)) {
                        for (Face second : faces.get(b)) {
                            JSONObject result = new JSONObject().put("firstIndex", indexes.get(a)).put("firstFaceIndex", first.json.getInt("faceIndex"))
                                    .put("secondIndex", indexes.get(b)).put("secondFaceIndex", second.json.getInt("faceIndex"));
                            if (code != 0) {
                                result.put("errorCode", code).put("errorMsg", errorMessage);
                            } else {
                                double similarity = 0;
                                for (int k = 0; k < first.grid.length; k++) {
                                    similarity += first.grid[k] * second.grid[k];
                                }
                                similarity = Math.max(0, similarity);
                                result.put("similarity", similarity).put("score", 1 / (1 + Math.exp(-20 * (similarity - threshold))));
                            }
                            results.put(result);
                        }
                    }
                }
            }
            JSONObject answer = new JSONObject().put("code", code).put("detections", detections).put("results", results);
            if (code != 0) {
                answer.put("message", errorMessage);
            }
            FaceApiServer.reply(exchange, code == 0 ? 200 : 400, answer.toString());
        } catch (JSONException e) {
            FaceApiServer.reply(exchange, 400, "{\"code\":-1}");
        }
    }

    private static BufferedImage decode(String data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static List<Face> find(BufferedImage picture, boolean all, boolean thumbnails) throws IOException, JSONException {
        int width = picture.getWidth(), height = picture.getHeight();
        byte[] luma = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = picture.getRGB(x, y);
                luma[y * width + x] = (byte) ((299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000);
            }
        }
        List<Face> faces = new ArrayList<>();
        for (FaceFinder.Blob blob : FaceFinder.find(luma, width, height)) {
            if (!all && !faces.isEmpty()) {
                break;
            }
            JSONArray landmarks = new JSONArray();
            for (float[] at : LANDMARKS) {
                landmarks.put(new JSONArray().put(Math.round(blob.left + at[0] * blob.width())).put(Math.round(blob.top + at[1] * blob.height())));
            }
            JSONObject face = new JSONObject().put("faceIndex", faces.size())
                    .put("roi", new JSONArray().put(blob.left).put(blob.top).put(blob.width()).put(blob.height()))
                    .put("landmarks", landmarks).put("rotationAngle", roll(luma, width, blob));
            if (thumbnails) {
                BufferedImage crop = new BufferedImage(blob.width(), blob.height(), BufferedImage.TYPE_INT_RGB);
                crop.getGraphics().drawImage(picture.getSubimage(blob.left, blob.top, blob.width(), blob.height()), 0, 0, null);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(crop, "jpg", jpeg);
                face.put("thumbnail", Base64.getEncoder().encodeToString(jpeg.toByteArray()));
            }
            faces.add(new Face(face, grid(luma, width, blob)));
        }
        return faces;
    }

    /** The face's tilt in degrees: how far the long axis of its bright pixels leans from upright. */
    private static double roll(byte[] luma, int width, FaceFinder.Blob blob) {
        double xx = 0, yy = 0, xy = 0;
        for (int y = blob.top; y < blob.bottom; y++) {
            for (int x = blob.left; x < blob.right; x++) {
                if ((luma[y * width + x] & 0xff) > FaceFinder.THRESHOLD) {
                    double dx = x - blob.centerX, dy = y - blob.centerY;
                    xx += dx * dx;
                    yy += dy * dy;
                    xy += dx * dy;
                }
            }
        }
        double angle = Math.toDegrees(0.5 * Math.atan2(2 * xy, xx - yy)) - 90;
        return angle < -90 ? angle + 180 : angle;
    }

    /** The crop's mean luma per cell of a GRID x GRID grid, less its mean and scaled to length 1. */
    private static double[] grid(byte[] luma, int width, FaceFinder.Blob blob) {
        double[] grid = new double[GRID * GRID];
        int[] counts = new int[GRID * GRID];
        for (int y = blob.top; y < blob.bottom; y++) {
            for (int x = blob.left; x < blob.right; x++) {
                int cell = (y - blob.top) * GRID / blob.height() * GRID + (x - blob.left) * GRID / blob.width();
                grid[cell] += luma[y * width + x] & 0xff;
                counts[cell]++;
            }
        }
        double mean = 0, length = 0;
        for (int k = 0; k < grid.length; k++) {
            grid[k] /= Math.max(1, counts[k]);
            mean += grid[k] / grid.length;
        }
        for (int k = 0; k < grid.length; k++) {
            grid[k] -= mean;
            length += grid[k] * grid[k];
        }
        for (int k = 0; k < grid.length; k++) {
            grid[k] /= Math.max(1e-9, Math.sqrt(length));
        }
        return grid;
    }
}
