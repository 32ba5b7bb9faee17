/*
 * Tracks one select's progress in a single volatile field that is changed only by compare-and-set.
 * The field starts at stateReg, becomes a list of registered operations that is copied on each
 * change, and ends at stateCompleted or stateCancelled. An f_2 instance in the field is completed
 * by the next registration. tryRegister drives registration and trySelect, while d, also reached
 * through l, cancels. Each transition rereads the field and retries when a compare-and-set fails.
 */
package select;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import U3.e_2;
import U3.f_2;
import U3.t0_2;

import Z3.w_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SelectImplementation<R> extends e_2 implements SelectInstance, t0_2 {
    /**
     * Bound by name to the field state, which must stay a volatile Object field.
     */
    public static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(SelectImplementation.class, Object.class, "state");
    private volatile Object state = SelectStates.stateReg;

    public final class CancelledMarker {
    }

    @Override
    public final void a(w_2<?> waiter, int segmentIndex) {
    }

    @Override
    public final boolean trySelect(Object idempotent, Object otherOp) {
        return tryRegister(idempotent) == 0;
    }

    @Override
    public final void d(Throwable cause) {
        // A completed select is left alone; any other state, including a registration list,
        // becomes stateCancelled. The inner loop retries while the field is unchanged, and the
        // outer loop rereads it after a change.
        while (true) {
            Object current = stateUpdater.get(this);
            if (current == SelectStates.stateCompleted) {
                return;
            }
            do {
                if (stateUpdater.compareAndSet(this, current, SelectStates.stateCancelled)) {
                    return;
                }
            } while (stateUpdater.get(this) == current);
        }
    }

    @Override
    public final Object l(Object invoke) {
        // The argument is cast to Throwable, so any other type throws ClassCastException.
        d((Throwable) invoke);
        return Unit.INSTANCE;
    }

    // Returns 0 when the operation completes a waiting select, 1 once it is registered, 2 when
    // cancelled and 3 when already completed.
    public final int tryRegister(Object op) {
        while (true) {
            Object current = stateUpdater.get(this);
            if (current instanceof f_2) {
                // A waiting select is completed by this operation.
                if (stateUpdater.compareAndSet(this, current, SelectStates.stateCompleted)) {
                    return 0;
                }
                continue;
            }
            if (!Intrinsics.areEqual(current, SelectStates.stateCompleted) && !(current instanceof SelectImplementation.CancelledMarker)) {
                if (Intrinsics.areEqual(current, SelectStates.stateCancelled)) {
                    return 2;
                }
                if (Intrinsics.areEqual(current, SelectStates.stateReg)) {
                    Object registered = CollectionsKt.listOf(op);
                    do {
                        if (stateUpdater.compareAndSet(this, current, registered)) {
                            return 1;
                        }
                    } while (stateUpdater.get(this) == current);
                } else {
                    if (!(current instanceof List)) {
                        throw new IllegalStateException("Unexpected state: " + current);
                    }
                    Collection collection = (Collection) current;
                    Intrinsics.checkNotNullParameter(collection, "<this>");
                    // Copy on write: [a, b] becomes a new [a, b, op] and the old list is never
                    // changed, so a failed compare-and-set simply retries against the new state.
                    ArrayList arrayList = new ArrayList(collection.size() + 1);
                    arrayList.addAll(collection);
                    arrayList.add(op);
                    do {
                        if (stateUpdater.compareAndSet(this, current, arrayList)) {
                            return 1;
                        }
                    } while (stateUpdater.get(this) == current);
                }
            } else {
                // Reached for stateCompleted or a CancelledMarker.
                return 3;
            }
        }
    }
}
