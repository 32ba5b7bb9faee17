/** Stand-in for the CCT LogResponse: read parses nextRequestWaitMillis (a string or a number) from the JSON answer. */
package payload;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;

public final class Reader {
    public final long value;

    private Reader(long value) {
        this.value = value;
    }

    public static Reader read(BufferedReader input) throws IOException {
        JsonReader json = new JsonReader(input);
        try {
            json.beginObject();
            while (json.hasNext()) {
                if (json.nextName().equals("nextRequestWaitMillis")) {
                    return new Reader(json.peek() == JsonToken.STRING ? Long.parseLong(json.nextString()) : json.nextLong());
                }
                json.skipValue();
            }
            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            json.close();
        }
    }
}
