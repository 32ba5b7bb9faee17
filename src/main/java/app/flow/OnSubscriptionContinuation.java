/*
 * Stores a suspended onSubscription call of a SubscribedFlowCollector: the flow, the subscription
 * collector, the resumed result and the label. It keeps its owner, so invokeSuspend can call
 * owner.onSubscription(this) after recording the result and setting the label's sign bit.
 */
package app.flow;

import continuation.ContinuationImpl;
import continuation.DebugMetadata;
import internal.SubscriptionCollector;

/**
 * Suspension state of {@code onSubscription}.
 */
@DebugMetadata(
        c = "kotlinx.coroutines.flow.SubscribedFlowCollector",
        f = "Share.kt",
        l = {419, 423},
        m = "onSubscription"
)
public final class OnSubscriptionContinuation extends ContinuationImpl {
    public SubscribedFlowCollector flow;

    public SubscriptionCollector slot;
    public final SubscribedFlowCollector<Object> owner;

    public Object result;

    public int label;

    public OnSubscriptionContinuation(SubscribedFlowCollector owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.onSubscription(this);
    }
}
