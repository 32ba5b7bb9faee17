/*
 * Holds the saved locals of a suspended emitAllImpl call: the collector, channel, iterator, a
 * flag, the resumed value and the state index. On resumption, invokeSuspend stores the value and
 * re-enters Logger.emitAllImpl with this object as its only non-null argument.
 */
package app.flow;

import channel.ChannelIterator;
import channel.ReceiveChannel;
import continuation.ContinuationImpl;
import continuation.DebugMetadata;
import coroutine.Continuation;
import runtime.Logger;

/**
 * Suspension state of {@code emitAllImpl}.
 */
@DebugMetadata(
        c = "kotlinx.coroutines.flow.FlowKt__ChannelsKt",
        f = "Channels.kt",
        l = {36, 37},
        m = "emitAllImpl$FlowKt__ChannelsKt"
)
public final class EmitAllContinuation<T> extends ContinuationImpl {
    public int stateIndex;
    public Object value;
    public boolean flag;
    public FlowCollector collector;
    public ChannelIterator iterator;
    public ReceiveChannel channel;

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // ORing in Integer.MIN_VALUE sets the sign bit and keeps the lower bits, so a state index
        // of 1 becomes 0x80000001.
        this.stateIndex |= Integer.MIN_VALUE;
        return Logger.emitAllImpl(null, null, false, this);
    }

    public EmitAllContinuation() {
        super((Continuation) null);
        throw null;
    }

    public EmitAllContinuation(Continuation continuation) {
        super(continuation);
    }
}
