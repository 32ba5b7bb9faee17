/** Stand-in for kotlin.coroutines.CoroutineContext; used as a type only (null stands for the empty context). */
package coroutine;

public interface CoroutineContext {
}
