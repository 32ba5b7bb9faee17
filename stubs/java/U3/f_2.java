/** Stand-in for kotlinx.coroutines' CancellableContinuation (obfuscated as U3.f_2); the code only tests for it. */
package U3;

public interface f_2 {
}
