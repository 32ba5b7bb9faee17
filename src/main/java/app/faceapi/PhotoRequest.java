/*
 * An HTTP request that also turns photos into JPEG upload bytes and maps server error codes to
 * ApiFailure kinds. toJpegBytes rescales a bitmap to 1280 pixels high and compresses it at quality
 * 80. parseErrorBody wraps a body that lacks a code field in an ApiException with 7. parseError
 * looks up a nonzero code in the fixed code table and returns null for a zero or missing code.
 */
package app.faceapi;

import android.graphics.Bitmap;

import androidx.datastore.preferences.protobuf.s_2;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import config.ApiOptions;
import errors.ApiFailure;
import app.network.ApiException;
import app.network.HttpRequest;

public final class PhotoRequest extends HttpRequest<ApiFailure> implements RequestConfig.ResponseSink {
    public static byte[] toJpegBytes(Bitmap bitmap) {
        // The scale is the ratio to a 1280 pixel height, so bitmaps are enlarged as well as
        // shrunk; for example a bitmap 1920 wide and 2560 high scales by 0.5 to 960 by 1280.
        float scale = 1280.0f / bitmap.getHeight();
        if (scale != 1.0f) {
            // The int casts truncate fractional sizes toward zero, and with filtering off the
            // scaling uses nearest-neighbour sampling.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public final ApiException parseErrorBody(JSONObject jSONObject) {
        // A body that carries code is left to parseError; any other body becomes an ApiException
        // holding the whole JSON text.
        if (jSONObject.has("code")) {
            return null;
        }
        return new ApiException(jSONObject.toString(), 7);
    }

    @Override
    public final Exception parseError(JSONObject jSONObject) {
        // optInt gives 0 for a missing or non-numeric code, which ends at the null return below.
        int code = jSONObject.optInt("code");
        if (code != 0) {
            // Each value from s_2.b(21) is paired with a server code by the switch, and the first
            // whose code equals it is returned. A value outside 1 to 21 hits throw null,
            // raising NullPointerException.
            for (int kind : s_2.b(21)) {
                int serverCode;
                switch (kind) {
                    case 1:
                        serverCode = -1;
                        break;
                    case 2:
                        serverCode = 200;
                        break;
                    case 3:
                        serverCode = 231;
                        break;
                    case 4:
                        serverCode = 232;
                        break;
                    case 5:
                        serverCode = 246;
                        break;
                    case 6:
                        serverCode = 230;
                        break;
                    case 7:
                        serverCode = 233;
                        break;
                    case 8:
                        serverCode = 234;
                        break;
                    case 9:
                        serverCode = 235;
                        break;
                    case 10:
                        serverCode = 236;
                        break;
                    case 11:
                        serverCode = 239;
                        break;
                    case 12:
                        serverCode = 240;
                        break;
                    case 13:
                        serverCode = 242;
                        break;
                    case 14:
                        serverCode = 243;
                        break;
                    case 15:
                        serverCode = 244;
                        break;
                    case 16:
                        serverCode = 237;
                        break;
                    case 17:
                        serverCode = 238;
                        break;
                    case 18:
                        serverCode = 245;
                        break;
                    case 19:
                        serverCode = 247;
                        break;
                    case 20:
                        serverCode = 248;
                        break;
                    case 21:
                        serverCode = 249;
                        break;
                    default:
                        throw null;
                }
                // For example, server code 231 returns ApiFailure(3) once the loop reaches kind 3,
                // and code -1 pairs with kind 1.
                if (serverCode == code) {
                    return new ApiFailure(kind);
                }
            }
            // Unknown code falls back to the first kind
            return new ApiFailure(1);
        }
        return null;
    }

    public PhotoRequest(String url, boolean cacheable, ApiOptions options) {
        super(url, cacheable, options);
    }
}
