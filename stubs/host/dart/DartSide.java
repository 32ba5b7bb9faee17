package dart;

import engine.Messenger;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the app's Dart side: invokes a method on a platform channel as Flutter's
 * MethodChannel.invokeMethod does, and hands back the reply envelope.
 */
public final class DartSide {
    private DartSide() {
    }

    public static Object invokeMethod(Messenger messenger, String channel, String method, Object arguments) {
        AtomicReference<Object> reply = new AtomicReference<>();
        messenger.send(channel, Arrays.asList(method, arguments), reply::set);
        return reply.get();
    }
}
