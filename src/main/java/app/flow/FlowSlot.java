/*
 * A slot of a StateFlowImpl whose _state field, read and written through an atomic field updater,
 * tells whether the slot is in use; null means free.
 */
package app.flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import internal.AbstractSharedFlowSlot;

public final class FlowSlot extends AbstractSharedFlowSlot<StateFlowImpl<?>> {
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(FlowSlot.class, Object.class, "_state");
    private volatile Object _state;

    /**
     * Marks the slot as taken; returns false if it already was.
     */
    @Override
    public final boolean tryAcquire(StateFlowImpl<?> flow) {
        if (stateUpdater.get(this) != null) {
            return false;
        }
        // Flows.NONE is the non-null marker that makes later tryAcquire calls return false.
        stateUpdater.set(this, Flows.NONE);
        return true;
    }
}
