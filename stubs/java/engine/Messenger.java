package engine;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for Flutter's BinaryMessenger: channels by name, with plain objects for messages. The
 * Dart side (or a host test) calls send; the platform side registers handlers.
 */
public final class Messenger {
    public interface Handler {
        void onMessage(Object message, Consumer<Object> reply);
    }

    private final Map<String, Handler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, Handler handler) {
        handlers.put(channel, handler);
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Delivers a message from the Dart side; an unknown channel replies null. */
    public void send(String channel, Object message, Consumer<Object> reply) {
        Handler handler = handlers.get(channel);
        if (handler == null) {
            reply.accept(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
