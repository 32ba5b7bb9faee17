/** Stand-in for kotlinx.coroutines' Waiter (obfuscated as U3.t0_2): a = invokeOnCancellation(segment, index). */
package U3;

import Z3.w_2;

public interface t0_2 {
    void a(w_2<?> segment, int index);
}
