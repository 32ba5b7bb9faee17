/** Stand-in for kotlinx.coroutines' AbstractSharedFlowSlot: tryAcquire = allocateLocked. */
package internal;

public abstract class AbstractSharedFlowSlot<F> {
    public abstract boolean tryAcquire(F flow);
}
