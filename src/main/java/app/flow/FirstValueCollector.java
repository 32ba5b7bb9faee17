package app.flow;

import core.Unit;
import coroutine.Continuation;
import internal.AbortFlowException;
import ref.ObjectRef;

/**
 * Stores the first emitted value in the holder and aborts the flow.
 */
public final class FirstValueCollector implements FlowCollector<Object> {
    public final ObjectRef holder;

    public FirstValueCollector(ObjectRef holder) {
        this.holder = holder;
    }

    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        // The value is stored before the throw, so the holder is set when the flow stops. emit
        // never returns normally.
        this.holder.value = value;
        // This collector is passed as the owner so the abort can be matched to it.
        throw new AbortFlowException(this);
    }
}
