/*
 * Wraps a two-argument block as a flow; collectSafely passes the collector and continuation
 * straight to it and returns its result.
 */
package app.flow;

import continuation.Chain;
import core.Unit;
import coroutine.Continuation;
import function.Function2;

/**
 * A flow backed by a suspending block.
 */
public final class SafeFlow<T> extends BaseFlow<T> {
    public final Chain body;

    public SafeFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ?> block) {
        // If the block is not a Chain, this cast throws ClassCastException at construction.
        this.body = (Chain) block;
    }

    @Override
    public final Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        return body.invoke(collector, continuation);
    }
}
