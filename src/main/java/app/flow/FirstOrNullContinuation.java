/*
 * Keeps the state of a suspended firstOrNull call: the value holder, the collector that fills it,
 * the resumed result and the label. On resumption, invokeSuspend records the result, sets the
 * label's sign bit and re-enters FlowUtils.firstOrNull with only this object.
 */
package app.flow;

import continuation.ContinuationImpl;
import continuation.DebugMetadata;
import coroutine.Continuation;
import ref.ObjectRef;
import utils.FlowUtils;

/**
 * Suspension state of {@code firstOrNull}.
 */
@DebugMetadata(
        c = "kotlinx.coroutines.flow.FlowKt__ReduceKt",
        f = "Reduce.kt",
        l = {183},
        m = "firstOrNull"
)
public final class FirstOrNullContinuation<T> extends ContinuationImpl {
    public ObjectRef holder;
    public FirstValueCollector collector;

    public Object result;

    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return FlowUtils.firstOrNull(null, this);
    }

    public FirstOrNullContinuation() {
        super((Continuation) null);
        throw null;
    }

    public FirstOrNullContinuation(Continuation continuation) {
        super(continuation);
    }
}
