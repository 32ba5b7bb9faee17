package app.flow;

import core.Unit;
import coroutine.Continuation;

/**
 * Receives the values emitted by a {@link Flow}.
 */
public interface FlowCollector<T> {
    /**
     * Like collect, this may suspend and resume the emitter through the continuation.
     */
    public abstract Object emit(T value, Continuation<? super Unit> continuation);
}
