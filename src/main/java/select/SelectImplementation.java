package select;

import N3.i_2;

import U3.e_2;
import U3.f_2;
import U3.t0_2;

import Z3.w_2;

import app.transport.TransportBackendHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SelectImplementation<R> extends e_2 implements SelectInstance, t0_2 {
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
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = stateUpdater;
        while (true) {
            Object obj = atomicReferenceFieldUpdater.get(this);
            if (obj == SelectStates.stateCompleted) {
                return;
            }
            TransportBackendHelper transportBackendHelper = SelectStates.stateCancelled;
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(this, obj, transportBackendHelper)) {
                    return;
                }
            } while (atomicReferenceFieldUpdater.get(this) == obj);
        }
    }

    @Override
    public final Object l(Object invoke) {
        d((Throwable) invoke);
        return B3.i_2.a;
    }

    // Returns 0 when the operation completes a waiting select, 1 once it is registered, 2 when
    // cancelled and 3 when already completed.
    public final int tryRegister(Object op) {
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = stateUpdater;
        while (true) {
            Object obj = atomicReferenceFieldUpdater.get(this);
            if (obj instanceof f_2) {
                // A waiting select is completed by this operation.
                if (atomicReferenceFieldUpdater.compareAndSet(this, obj, SelectStates.stateCompleted)) {
                    return 0;
                }
                continue;
            }
            if (!i_2.a(obj, SelectStates.stateCompleted) && !(obj instanceof SelectImplementation.CancelledMarker)) {
                if (i_2.a(obj, SelectStates.stateCancelled)) {
                    return 2;
                }
                if (i_2.a(obj, SelectStates.stateReg)) {
                    Object objListOf = C3.i_2.a(op);
                    do {
                        if (atomicReferenceFieldUpdater.compareAndSet(this, obj, objListOf)) {
                            return 1;
                        }
                    } while (atomicReferenceFieldUpdater.get(this) == obj);
                } else {
                    if (!(obj instanceof List)) {
                        throw new IllegalStateException(("Unexpected state: " + obj).toString());
                    }
                    Collection collection = (Collection) obj;
                    i_2.e(collection, "<this>");
                    ArrayList arrayList = new ArrayList(collection.size() + 1);
                    arrayList.addAll(collection);
                    arrayList.add(op);
                    do {
                        if (atomicReferenceFieldUpdater.compareAndSet(this, obj, arrayList)) {
                            return 1;
                        }
                    } while (atomicReferenceFieldUpdater.get(this) == obj);
                }
            } else {
                return 3;
            }
        }
    }
}
