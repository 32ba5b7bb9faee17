package utils;

import app.flow.FirstOrNullContinuation;
import app.flow.FirstValueCollector;
import app.flow.Flow;
import coroutine.Continuation;
import coroutine.CoroutineSingletons;
import internal.AbortFlowException;
import ref.ObjectRef;
import result.Failures;

/**
 * Flow terminal operators.
 */
public final class FlowUtils {
    private FlowUtils() {
    }

    /**
     * The first value of the flow, or null when it ends empty; the flow is stopped by the
     * collector's abort. An abort this call does not own is rethrown. Returns the value or the
     * suspension marker.
     */
    public static Object firstOrNull(Flow flow, Continuation continuation) {
        FirstOrNullContinuation state;
        if (continuation instanceof FirstOrNullContinuation && (((FirstOrNullContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            state = (FirstOrNullContinuation) continuation;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new FirstOrNullContinuation(continuation);
        }
        if (state.label == 0) {
            state.holder = new ObjectRef();
            state.collector = new FirstValueCollector(state.holder);
        }
        try {
            if (state.label == 0) {
                state.label = 1;
                if (flow.collect(state.collector, state) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
            } else {
                Failures.throwOnFailure(state.result);
            }
        } catch (AbortFlowException e) {
            if (e.owner != state.collector) {
                throw e;
            }
        }
        return state.holder.value;
    }
}
