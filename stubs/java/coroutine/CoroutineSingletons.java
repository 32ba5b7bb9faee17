/** Stand-in for kotlin.coroutines.intrinsics.CoroutineSingletons: the marker a suspending call returns when it suspended. */
package coroutine;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED
}
