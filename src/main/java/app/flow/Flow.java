package app.flow;

import core.Unit;
import coroutine.Continuation;

/**
 * A stream of values that are delivered to a {@link FlowCollector}.
 */
public interface Flow<T> {
    /**
     * Follows the Kotlin suspend convention: the return value is either the result or a suspension
     * marker.
     */
    Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}
