/*
 * Converts a list of landmarks into a JSON array with one object per landmark, each holding a type
 * name and the point's x and y as doubles. A switch maps the numeric type to a fixed name. The
 * JSONException that the library declares is rethrown unchecked, so callers need not catch it.
 */
package app.faceapi;

import android.graphics.PointF;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Landmark;

public final class LandmarkJsonEncoder {
    public static JSONArray toJsonArray(List list) {
        try {
            JSONArray jSONArray = new JSONArray();
            // Every element is cast to Landmark, so any other element type throws
            // ClassCastException; an empty list yields an empty array.
            Iterator it = list.iterator();

            while (it.hasNext()) {
                Landmark landmark = (Landmark) it.next();
                JSONObject jSONObject = new JSONObject();
                int type = landmark.type;
                String typeName = null;
                // A type outside 0 to 11 leaves typeName null; put with a null value removes the key,
                // so that landmark is written without "type".
                switch (type) {
                    case 0:
                        typeName = "BOTTOM_MOUTH";
                        break;
                    case 1:
                        typeName = "LEFT_CHEEK";
                        break;
                    case 2:
                        typeName = "LEFT_EAR_TIP";
                        break;
                    case 3:
                        typeName = "LEFT_EAR";
                        break;
                    case 4:
                        typeName = "LEFT_EYE";
                        break;
                    case 5:
                        typeName = "LEFT_MOUTH";
                        break;
                    case 6:
                        typeName = "NOSE_BASE";
                        break;
                    case 7:
                        typeName = "RIGHT_CHEEK";
                        break;
                    case 8:
                        typeName = "RIGHT_EAR_TIP";
                        break;
                    case 9:
                        typeName = "RIGHT_EAR";
                        break;
                    case 10:
                        typeName = "RIGHT_EYE";
                        break;
                    case 11:
                        typeName = "RIGHT_MOUTH";
                        break;
                }
                jSONObject.put("type", typeName);
                PointF pointF = landmark.point;
                // Floats are widened to double because put has no float overload, so x of 12.5f is
                // written as 12.5; put throws JSONException on NaN or infinite coordinates, which
                // reaches the catch below.
                jSONObject.put("x", (double) pointF.x);
                jSONObject.put("y", (double) pointF.y);
                jSONArray.put(jSONObject);
            }
            return jSONArray;
        } catch (JSONException e) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler that
            // this path exits.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception passes through unchanged
        // while the compiler treats it as unchecked.
        throw (T) thrown;
    }
}
