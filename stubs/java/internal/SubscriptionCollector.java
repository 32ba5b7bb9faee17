/** Stand-in for kotlinx.coroutines' SafeCollector: the collector a flow body emits to, passing each value downstream. */
package internal;

import app.flow.FlowCollector;
import core.Unit;
import coroutine.Continuation;
import coroutine.CoroutineContext;

public final class SubscriptionCollector<T> implements FlowCollector<T> {
    public final FlowCollector<T> collector;
    public final CoroutineContext collectContext;

    public SubscriptionCollector(FlowCollector<T> collector, CoroutineContext collectContext) {
        this.collector = collector;
        this.collectContext = collectContext;
    }

    @Override
    public Object emit(T value, Continuation<? super Unit> continuation) {
        return collector.emit(value, continuation);
    }
}
