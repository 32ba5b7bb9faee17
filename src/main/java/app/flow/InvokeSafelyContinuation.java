/*
 * Saves a suspended invokeSafely call: its resumed result, an exception field and the label.
 * invokeSuspend stores the result, sets the label's sign bit, so 1 becomes 0x80000001, and
 * re-enters Flows.invokeSafely with this object as its only non-null argument.
 */
package app.flow;

import continuation.ContinuationImpl;
import continuation.DebugMetadata;
import coroutine.Continuation;

/**
 * Suspension state of {@code invokeSafely}.
 */
@DebugMetadata(
        c = "kotlinx.coroutines.flow.FlowKt__EmittersKt",
        f = "Emitters.kt",
        l = {216},
        m = "invokeSafely$FlowKt__EmittersKt"
)
public final class InvokeSafelyContinuation<T> extends ContinuationImpl {
    public Object result;
    public java.lang.Throwable exception;

    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return Flows.invokeSafely(null, null, null, this);
    }

    public InvokeSafelyContinuation() {
        super((Continuation) null);
        throw null;
    }

    public InvokeSafelyContinuation(Continuation continuation) {
        super(continuation);
    }
}
