/** Stand-in for Firebase's JsonValueObjectEncoderContext: writes a value as JSON (null, booleans, finite numbers, strings, maps, iterables and payload.Payload); any other type has no encoder. */
package json;

import encoding.EncodingException;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import payload.Payload;

public final class JsonWriter {
    public final Writer writer;
    private final String indent;
    private final String lineSeparator;
    private final String keySeparator;
    private final String valueSeparator;
    private int depth;

    public JsonWriter(Writer writer, String indent, String lineSeparator, String keySeparator, String valueSeparator) {
        this.writer = writer;
        this.indent = indent;
        this.lineSeparator = lineSeparator;
        this.keySeparator = keySeparator;
        this.valueSeparator = valueSeparator;
    }

    public JsonWriter value(Object value) throws IOException {
        if (value == null || value instanceof Boolean) {
            writer.write(String.valueOf(value));
        } else if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                throw new EncodingException("Numeric values must be finite, but was " + value);
            }
            writer.write(value.toString());
        } else if (value instanceof CharSequence) {
            string(value.toString());
        } else if (value instanceof Map) {
            writer.write('{');
            depth++;
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writer.write(separator);
                newLine();
                // Any key is written through String.valueOf, unlike Firebase's encoder, which
                // throws EncodingException for a map key that is not a String.
                string(String.valueOf(entry.getKey()));
                writer.write(keySeparator);
                value(entry.getValue());
                separator = valueSeparator;
            }
            close('}');
        } else if (value instanceof Iterable) {
            writer.write('[');
            depth++;
            Iterator<?> items = ((Iterable<?>) value).iterator();
            while (items.hasNext()) {
                newLine();
                value(items.next());
                if (items.hasNext()) {
                    writer.write(valueSeparator);
                }
            }
            close(']');
        } else if (value instanceof Payload) {
            value(Map.of("logRequest", ((Payload) value).logRequests));
        } else {
            throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        }
        return this;
    }

    /** Ends the document and pushes it to the writer. */
    public void finish() throws IOException {
        writer.flush();
    }

    private void close(char bracket) throws IOException {
        depth--;
        newLine();
        writer.write(bracket);
    }

    private void newLine() throws IOException {
        writer.write(lineSeparator);
        for (int i = 0; i < depth; i++) {
            writer.write(indent);
        }
    }

    private void string(String text) throws IOException {
        writer.write('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                writer.write('\\');
                writer.write(c);
            } else if (c < 0x20) {
                writer.write(String.format("\\u%04x", (int) c));
            } else {
                writer.write(c);
            }
        }
        writer.write('"');
    }
}
