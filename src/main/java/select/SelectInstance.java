/*
 * Contract implemented by SelectImplementation, where true means the state was completed.
 */
package select;

public interface SelectInstance<R> {
    boolean trySelect(Object idempotent, Object otherOp);
}
