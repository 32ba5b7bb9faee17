package q3;

import engine.Messenger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Flutter's MethodChannel (obfuscated as q3.k_2; b = setMethodCallHandler). A call
 * arrives as [method, arguments]; the reply is [result] on success, [code, message, details] on
 * error (also when the handler throws) and null when the method is not implemented.
 */
public final class k_2 {
    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public static final class MethodCall {
        public final String method;
        public final Object arguments;

        public MethodCall(String method, Object arguments) {
            this.method = method;
            this.arguments = arguments;
        }
    }

    private final Messenger messenger;
    private final String name;

    public k_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void b(MethodCallHandler handler) {
        messenger.setMessageHandler(name, (message, reply) -> {
            List<?> call = (List<?>) message;
            Result result = new Result() {
                @Override
                public void success(Object result) {
                    reply.accept(Collections.singletonList(result));
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply.accept(Arrays.asList(code, message, details));
                }

                @Override
                public void notImplemented() {
                    reply.accept(null);
                }
            };
            try {
                handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), result);
            } catch (RuntimeException e) { // as Flutter's channel does: the handler's exception becomes an error reply
                result.error("error", e.getMessage(), null);
            }
        });
    }
}
