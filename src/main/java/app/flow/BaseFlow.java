package app.flow;

import core.Unit;
import coroutine.Continuation;
import internal.SubscriptionCollector;

/**
 * A flow whose body emits through a collector that wraps the downstream one; subclasses supply the
 * body in collectSafely.
 */
public abstract class BaseFlow<T> implements Flow<T> {
    @Override
    public final Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        return collectSafely(new SubscriptionCollector<>(collector, continuation.getContext()), continuation);
    }

    public abstract Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}
