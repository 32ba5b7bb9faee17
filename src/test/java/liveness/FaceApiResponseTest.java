/*
 * Checks how PhotoRequest turns a response body and HTTP status into an ApiException code, and how
 * parseError maps the server's numeric code to an ApiFailure kind. The one send attempt runs
 * without the INTERNET permission.
 */
package liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.faceapi.PhotoRequest;
import app.network.ApiException;
import errors.ApiFailure;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpRequest's response codes and the face API server-code table of PhotoRequest. */
@RunWith(RobolectricTestRunner.class)
public class FaceApiResponseTest {
    private final PhotoRequest request = new PhotoRequest("http://127.0.0.1:9", false, null);

    /**
     * Gives 0 when parseResponse reports no error, and the exception's code otherwise.
     */
    private int code(String body, int status) {
        ApiException e = request.parseResponse(body, status);
        return e == null ? 0 : e.code;
    }

    @Test
    public void parseResponseGivesEachErrorItsCode() {
        assertEquals(0, code("{\"code\":0,\"results\":{}}", 200));
        // A body code of 0 counts as success even with status 400. A 404 is 4 whatever the body,
        // and a non-JSON 500 is also 4, with the body as its message.
        assertEquals(0, code("{\"code\":0}", 400));
        // A missing body is 3, an unparseable body with 200 is 1, and JSON without a code field is
        // 7.
        assertEquals(3, code(null, 200));
        assertEquals(4, code("{\"code\":0}", 404));
        assertEquals(4, code("oops", 500));
        assertEquals("oops", request.parseResponse("oops", 500).getMessage());
        assertEquals(1, code("<html>", 200));
        assertEquals(7, code("{\"results\":{}}", 200));
        // A non-zero body code with status 400 gives code 2 and carries the parsed ApiFailure,
        // whose kind for server code 200 is also 2.
        ApiException e = request.parseResponse("{\"code\":200,\"message\":\"x\"}", 400);
        assertEquals(2, e.code);
        assertEquals(2, ((ApiFailure) e.cause).errorCode);
        // Without the INTERNET permission nothing is sent.
        assertEquals(6, request.performRequest("http://127.0.0.1:9/api/liveness/3d", null, new byte[1]).error.code);
    }

    @Test
    public void parseErrorMapsEveryServerCodeToItsKind() throws Exception {
        // Kind k is the position of its server code here, counting from 1: -1 → 1, 200 → 2, 231 →
        // 3, and so on to 249 → 21.
        int[] serverCodes = {-1, 200, 231, 232, 246, 230, 233, 234, 235, 236, 239, 240, 242, 243, 244, 237, 238, 245, 247, 248, 249};
        for (int kind = 1; kind <= serverCodes.length; kind++) {
            Exception e = request.parseError(new JSONObject().put("code", serverCodes[kind - 1]));
            assertEquals("server code " + serverCodes[kind - 1], kind, ((ApiFailure) e).errorCode);
        }
        // Unknown codes fall back to kind 1, the same kind as -1. A code of 0, or no code at all,
        // is no error.
        assertEquals(1, ((ApiFailure) request.parseError(new JSONObject("{\"code\":999}"))).errorCode);
        assertNull(request.parseError(new JSONObject("{\"code\":0}")));
        assertNull(request.parseError(new JSONObject("{}")));
    }
}
