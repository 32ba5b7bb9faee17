/*
 * Exercises flow plumbing with hand-built continuations and no dispatcher. The tests cover
 * firstOrNull on finite, empty, state and foreign-aborting flows, and emitAllImpl draining a
 * channel whose iterator suspends once and then resumes through the parked continuation. They also
 * cover invokeSafely running a completion action, nested SubscribedFlowCollectors running their
 * subscription actions in order across a suspension, and small pieces such as ThrowingCollector,
 * FlowSlot and BlockFlow.toString. Caller records every resumeWith, so a test can see whether a
 * suspended call finished and with what.
 */
package app.flow;

import static org.junit.Assert.*;

import builder.Block;
import channel.BufferOverflow;
import channel.ChannelIterator;
import channel.ReceiveChannel;
import continuation.Chain;
import continuation.ContinuationImpl;
import core.Unit;
import coroutine.Continuation;
import coroutine.CoroutineContext;
import internal.AbortFlowException;
import internal.SubscriptionCollector;
import runtime.Logger;
import utils.FlowUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;

public class FlowTest {
    private static final Object SUSPENDED = coroutine.CoroutineSingletons.COROUTINE_SUSPENDED;

    /**
     * The root continuation for every call under test: its results list gains one entry each time
     * a suspended call completes.
     */
    private static final class Caller implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();

        public CoroutineContext getContext() {
            return null;
        }

        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    private final Caller caller = new Caller();
    private final List<Object> seen = new ArrayList<>();
    private final FlowCollector<Object> recorder = (value, continuation) -> {
        seen.add(value);
        return Unit.INSTANCE;
    };

    /**
     * Emits each value with a null continuation, so the collector has to answer without
     * suspending; recorder always returns Unit at once.
     */
    private static SafeFlow<Object> flowOf(Object... values) {
        return new SafeFlow<>((Chain) (collector, continuation) -> {
            for (Object value : values) {
                ((FlowCollector<Object>) collector).emit(value, null);
            }
            return Unit.INSTANCE;
        });
    }

    @Test
    public void firstOrNullStopsTheFlowAtItsFirstValue() {
        assertEquals("a", FlowUtils.firstOrNull(flowOf("a", "b"), caller));
        assertNull(FlowUtils.firstOrNull(flowOf(), caller));
        // A StateFlowImpl holding "s" yields its current value; firstOrNull ends the collection
        // through its collector's abort rather than waiting for the flow to end.
        assertEquals("s", FlowUtils.firstOrNull(new StateFlowImpl<>("s"), caller));
        AbortFlowException foreign = new AbortFlowException(new Object());
        SafeFlow<Object> aborting = new SafeFlow<>((Chain) (collector, continuation) -> {
            throw foreign;
        });
        // The thrown abort's owner is some other object, not firstOrNull's collector, so
        // firstOrNull rethrows the same exception instead of returning a value.
        assertSame(foreign, assertThrows(AbortFlowException.class, () -> FlowUtils.firstOrNull(aborting, caller)));
    }

    /** Its iterator suspends once before the element at suspendAt. */
    private static final class ListChannel implements ReceiveChannel<Object> {
        final List<Object> values;
        final int suspendAt;
        int position;
        /**
         * The continuation hasNext handed over when it suspended; resuming it with true lets the
         * iteration go on from the same position.
         */
        Continuation<? super Boolean> parked;
        List<CancellationException> cancelled;

        ListChannel(int suspendAt, Object... values) {
            this.suspendAt = suspendAt;
            this.values = List.of(values);
        }

        public ChannelIterator<Object> iterator() {
            return new ChannelIterator<Object>() {
                public Object hasNext(Continuation<? super Boolean> continuation) {
                    // Suspends only while parked is still null, so after one suspension the same
                    // position answers normally; a suspendAt of -1 never matches.
                    if (position == suspendAt && parked == null) {
                        parked = continuation;
                        return SUSPENDED;
                    }
                    return position < values.size();
                }

                public Object next() {
                    return values.get(position++);
                }
            };
        }

        public void cancel(CancellationException cause) {
            // Recorded as a one-element list so that a cancel with a null cause can be told apart
            // from no cancel at all, which leaves the field null.
            cancelled = java.util.Arrays.asList(cause);
        }
    }

    @Test
    public void emitAllSendsEveryElementAndCancelsAConsumedChannel() {
        ListChannel channel = new ListChannel(1, "a", "b", "c");
        // With suspendAt 1, "a" is emitted and hasNext then parks at position 1, so emitAllImpl
        // returns the suspension marker after one value.
        assertSame(SUSPENDED, Logger.emitAllImpl(recorder, channel, true, caller));
        assertEquals(List.of("a"), seen);
        // Resuming with true drains "b" and "c", hands Unit to caller once, and, because the
        // channel was consumed, cancels it with a null cause.
        channel.parked.resumeWith(true);
        assertEquals(List.of("a", "b", "c"), seen);
        assertEquals(List.of(Unit.INSTANCE), caller.results);
        assertEquals(java.util.Collections.singletonList(null), channel.cancelled);

        ListChannel kept = new ListChannel(-1, "d");
        // Never suspends, so Unit comes back directly; with consume false the channel is left
        // uncancelled.
        assertSame(Unit.INSTANCE, Logger.emitAllImpl(recorder, kept, false, caller));
        assertNull(kept.cancelled);

        IllegalStateException failure = new IllegalStateException("collector failed");
        ListChannel failed = new ListChannel(-1, "e");
        FlowCollector<Object> failing = (value, continuation) -> {
            throw failure;
        };
        assertSame(failure, assertThrows(IllegalStateException.class, () -> Logger.emitAllImpl(failing, failed, true, caller)));
        // With consume true, a collector failure is rethrown as is, and the channel is cancelled
        // with a CancellationException whose cause is that failure.
        assertSame(failure, failed.cancelled.get(0).getCause());
    }

    @Test
    public void completionActionsSubscriptionsAndSmallPieces() {
        IOException cause = new IOException("upstream");
        List<Object> calls = new ArrayList<>();
        // The upstream cause reaches the action as its second argument, and the call completes
        // with Unit.
        assertSame(Unit.INSTANCE, Flows.invokeSafely(recorder, (collector, c, k) -> calls.add(c), cause, caller));
        assertEquals(List.of(cause), calls);
        IllegalStateException actionFailure = new IllegalStateException("action");
        assertSame(actionFailure, assertThrows(IllegalStateException.class,
                () -> Flows.invokeSafely(recorder, (collector, c, k) -> { throw actionFailure; }, cause, caller)));
        // When the action itself throws, its exception propagates and carries the upstream cause
        // as a suppressed exception.
        assertArrayEquals(new Throwable[] {cause}, actionFailure.getSuppressed());

        // Returns whatever result it is resumed with, so completion passes straight through to
        // caller.
        ContinuationImpl frame = new ContinuationImpl(caller) {
            public Object invokeSuspend(Object result) {
                return result;
            }
        };
        SubscribedFlowCollector<Object> inner = new SubscribedFlowCollector<>(recorder, (collector, k) -> {
            seen.add("inner subscribed");
            return ((FlowCollector<Object>) collector).emit("from inner", null);
        });
        Object[] parked = new Object[1];
        SubscribedFlowCollector<Object> outer = new SubscribedFlowCollector<>(inner, (collector, k) -> {
            assertTrue(collector instanceof SubscriptionCollector);
            seen.add("outer subscribed");
            parked[0] = k;
            return SUSPENDED;
        });
        // The outer action receives a SubscriptionCollector and suspends after parking its
        // continuation, so the inner action has not run yet.
        assertSame(SUSPENDED, outer.onSubscription(frame));
        assertEquals(List.of("outer subscribed"), seen);
        ((Continuation<?>) parked[0]).resumeWith(Unit.INSTANCE);
        // Resuming the parked continuation runs the inner subscription, whose emit goes through to
        // recorder, and then delivers a single Unit to caller.
        assertEquals(List.of("outer subscribed", "inner subscribed", "from inner"), seen);
        assertEquals(List.of(Unit.INSTANCE), caller.results);

        assertSame(cause, assertThrows(IOException.class, () -> new ThrowingCollector(cause).emit("x", null)));
        FlowSlot slot = new FlowSlot();
        assertTrue(slot.tryAcquire(null));
        // A slot can be taken once; a second tryAcquire on the same slot fails.
        assertFalse(slot.tryAcquire(null));

        Block block = new Block() {
            public String toString() {
                return "B";
            }
        };
        // The block's own toString comes first. With capacity -3 and SUSPEND the brackets stay
        // empty, while capacity 2 with DROP_OLDEST lists both settings.
        assertEquals("block[B] -> BlockFlow[]", new BlockFlow<>(block, null, -3, BufferOverflow.SUSPEND).toString());
        assertEquals("block[B] -> BlockFlow[capacity=2, onBufferOverflow=DROP_OLDEST]", new BlockFlow<>(block, null, 2, BufferOverflow.DROP_OLDEST).toString());
    }
}
