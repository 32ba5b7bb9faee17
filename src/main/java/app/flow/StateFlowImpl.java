/*
 * Keeps one value under the instance's monitor, plus subscribers that each pair a collector with
 * the continuation of its collect call. collect registers a subscriber and emits the current value
 * to it. setValue, and emit, which forwards to it, push each changed value to a snapshot of the
 * subscribers and drop any whose emit throws.
 */
package app.flow;

import core.Unit;
import coroutine.Continuation;
import coroutine.CoroutineSingletons;
import result.Failures;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A flow that holds one value: each collector takes a slot, gets the current value and then every
 * new value that differs from the last one. Collection never ends normally; a collector whose emit
 * fails is dropped and its collect call is resumed with that failure.
 */
public final class StateFlowImpl<T> implements MutableSafeFlow<T> {
    private static final class Subscriber {
        final FlowSlot slot = new FlowSlot();
        final FlowCollector collector;
        final Continuation continuation;

        Subscriber(FlowCollector collector, Continuation continuation) {
            this.collector = collector;
            this.continuation = continuation;
        }
    }

    private final List<Subscriber> subscribers = new ArrayList<>();
    private Object value;

    public StateFlowImpl(T initialValue) {
        this.value = initialValue;
    }

    public synchronized T getValue() {
        return (T) value;
    }

    @Override
    public void setValue(T newValue) {
        List<Subscriber> targets;
        synchronized (this) {
            // Equal values are ignored: with value "a", setValue("a") emits nothing, while
            // setValue("b") stores it and emits "b" to each subscriber.
            if (Objects.equals(value, newValue)) {
                return;
            }
            value = newValue;
            // Emitting from a copy lets collectors run without the lock held, and lets failing
            // subscribers be removed mid-loop without disturbing the iteration.
            targets = new ArrayList<>(subscribers);
        }
        for (Subscriber subscriber : targets) {
            try {
                subscriber.collector.emit(newValue, subscriber.continuation);
            } catch (Throwable e) {
                synchronized (this) {
                    subscribers.remove(subscriber);
                }
                subscriber.continuation.resumeWith(Failures.wrap(e));
            }
        }
    }

    @Override
    public Object emit(Object newValue, Continuation continuation) {
        setValue((T) newValue);
        return Unit.INSTANCE;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation continuation) {
        Subscriber subscriber = new Subscriber(collector, continuation);
        Object current;
        // Reading the value and registering happen in one locked step, so any later setValue finds
        // this subscriber in its snapshot.
        synchronized (this) {
            subscriber.slot.tryAcquire(this);
            subscribers.add(subscriber);
            current = value;
        }
        boolean delivered = false;
        try {
            collector.emit(current, continuation);
            delivered = true;
        } finally {
            // If the first emit throws, the subscriber is removed and the exception still
            // propagates to the caller.
            if (!delivered) {
                synchronized (this) {
                    subscribers.remove(subscriber);
                }
            }
        }
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
