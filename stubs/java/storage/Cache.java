/** Stand-in for data-transport's SQLiteEventStore: built from a wall clock, a monotonic clock, the store config and the schema. */
package storage;

import java.util.Objects;

import queue.Pending;
import time.Clock;
import time.TimeSource;

public final class Cache {
    /** The encoding events are stored in (PROTOBUF_ENCODING). */
    public static final Pending pending = new Pending("proto");

    public final Clock wallClock;
    public final TimeSource monotonicClock;
    public final Registry config;
    public final Store schema;

    public Cache(Clock wallClock, TimeSource monotonicClock, Registry config, Store schema) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.config = config;
        this.schema = schema;
    }

    /** One metadata row of an event: key and value. */
    public static final class Entry {
        public final String key;
        public final String value;

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Entry && key.equals(((Entry) other).key) && Objects.equals(value, ((Entry) other).value);
        }

        @Override
        public int hashCode() {
            return key.hashCode() * 31 + Objects.hashCode(value);
        }
    }

    /** Maps a query's cursor to a result (the store's Function<Cursor, T>). */
    public interface Mapper {
        Object apply(Object input);
    }
}
