/*
 * Pairs a downstream collector with a subscription action. emit passes values straight through,
 * and onSubscription is a hand-written suspendable state machine. It runs the action, then the
 * downstream collector's onSubscription when that collector is one too, so nested actions run
 * outermost first.
 */
package app.flow;

import continuation.ContinuationImpl;
import core.Unit;
import coroutine.Continuation;
import coroutine.CoroutineSingletons;
import function.Function2;
import internal.SubscriptionCollector;
import result.Failures;

/**
 * The collector of a shared flow's onSubscription: it emits downstream, and onSubscription runs
 * the action on the downstream collector, then the nested subscriber's own onSubscription.
 */
public final class SubscribedFlowCollector<T> implements FlowCollector<T> {
    public final FlowCollector<T> collector;
    public final Function2 action;

    public SubscribedFlowCollector(FlowCollector<T> collector, Function2 action) {
        this.collector = collector;
        this.action = action;
    }

    @Override
    public Object emit(T value, Continuation<? super Unit> continuation) {
        return collector.emit(value, continuation);
    }

    /** Returns Unit or the suspension marker. */
    public Object onSubscription(ContinuationImpl continuation) {
        OnSubscriptionContinuation state;
        // A set sign bit in label marks a resumed call, so the state object is reused with the bit
        // cleared; any other continuation gets a fresh state wrapping it.
        if (continuation instanceof OnSubscriptionContinuation && (((OnSubscriptionContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            state = (OnSubscriptionContinuation) continuation;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new OnSubscriptionContinuation(this, continuation);
        }
        switch (state.label) {
            case 0:
                // The flow and the wrapping collector are kept in the state so they survive a
                // suspension; both are cleared once the action completes.
                state.flow = this;
                state.slot = new SubscriptionCollector<>(collector, state.getContext());
                state.label = 1;
                if (action.invoke(state.slot, state) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            // Label 1 resumes after the action suspended, label 2 after the nested onSubscription
            // did; each rethrows a failure from the resumed result, and label 2 ends without
            // chaining again.
            case 1:
                Failures.throwOnFailure(state.result);
                break;
            case 2:
                Failures.throwOnFailure(state.result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        state.flow = null;
        state.slot = null;
        if (collector instanceof SubscribedFlowCollector) {
            state.label = 2;
            if (((SubscribedFlowCollector) collector).onSubscription(state) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
        }
        return Unit.INSTANCE;
    }
}
