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
    /**
     * Scales to 1280 px tall with the aspect ratio kept, then encodes JPEG at quality 80. A
     * 640x480 image gets factor 2.667 and becomes 1706x1280, so smaller images are enlarged.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        float f = 1280.0f / ((float) bitmap.getHeight());
        // Only an image exactly 1280 px tall skips scaling; filter false means no bilinear
        // filtering.
        if (f != 1.0f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (((float) bitmap.getWidth()) * f), (int) (((float) bitmap.getHeight()) * f), false);
        }
        bitmap.getHeight();
        bitmap.getWidth();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public final ApiException parseErrorBody(JSONObject jSONObject) {
        // A body with "code" is left to parseError; any other body becomes an ApiException holding
        // the raw JSON with code 7.
        if (jSONObject.has("code")) {
            return null;
        }
        return new ApiException(jSONObject.toString(), 7);
    }

    @Override
    public final Exception parseError(JSONObject jSONObject) {
        // A missing or zero code means no error, and null is returned.
        int optInt = jSONObject.optInt("code");
        if (optInt != 0) {
            // Each value from s_2.b(21) is paired with a server code by the switch, and the first
            // whose code equals optInt is returned. A value outside 1 to 21 hits throw null,
            // raising NullPointerException.
            for (int i : s_2.b(21)) {
                int i2;
                switch (i) {
                    case 1:
                        i2 = -1;
                        break;
                    case 2:
                        i2 = 200;
                        break;
                    case 3:
                        i2 = 231;
                        break;
                    case 4:
                        i2 = 232;
                        break;
                    case 5:
                        i2 = 246;
                        break;
                    case 6:
                        i2 = 230;
                        break;
                    case 7:
                        i2 = 233;
                        break;
                    case 8:
                        i2 = 234;
                        break;
                    case 9:
                        i2 = 235;
                        break;
                    case 10:
                        i2 = 236;
                        break;
                    case 11:
                        i2 = 239;
                        break;
                    case 12:
                        i2 = 240;
                        break;
                    case 13:
                        i2 = 242;
                        break;
                    case 14:
                        i2 = 243;
                        break;
                    case 15:
                        i2 = 244;
                        break;
                    case 16:
                        i2 = 237;
                        break;
                    case 17:
                        i2 = 238;
                        break;
                    case 18:
                        i2 = 245;
                        break;
                    case 19:
                        i2 = 247;
                        break;
                    case 20:
                        i2 = 248;
                        break;
                    case 21:
                        i2 = 249;
                        break;
                    default:
                        throw null;
                }
                if (i2 == optInt) {
                    return new ApiFailure(i);
                }
            }
            // Unknown code falls back to the first kind
            return new ApiFailure(1);
        }
        return null;
    }

    public PhotoRequest(String str, boolean z, ApiOptions options) {
        super(str, z, options);
    }
}
