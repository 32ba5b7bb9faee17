package app.flow;

import app.transport.TransportBackendHelper;
import core.Unit;
import coroutine.Continuation;
import coroutine.CoroutineSingletons;
import function.Function3;
import result.Failures;

/**
 * Shared flow symbols and helpers.
 */
public final class Flows {
    /** Marks a state-flow slot that is taken but holds no value yet. */
    public static final Object NONE = new TransportBackendHelper(5, "NONE");

    private Flows() {
    }

    /**
     * Runs action(collector, cause). A failure of the action is rethrown with cause added as
     * suppressed, unless it is cause itself. Returns Unit or the suspension marker.
     */
    public static Object invokeSafely(FlowCollector collector, Function3 action, Throwable cause, Continuation continuation) {
        InvokeSafelyContinuation state;
        if (continuation instanceof InvokeSafelyContinuation && (((InvokeSafelyContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            state = (InvokeSafelyContinuation) continuation;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new InvokeSafelyContinuation(continuation);
        }
        try {
            if (state.label == 0) {
                state.exception = cause;
                state.label = 1;
                if (action.invoke(collector, cause, state) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
            } else {
                cause = state.exception;
                Failures.throwOnFailure(state.result);
            }
            return Unit.INSTANCE;
        } catch (Throwable e) {
            if (cause != null && cause != e) {
                e.addSuppressed(cause);
            }
            throw Flows.<RuntimeException>rethrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
