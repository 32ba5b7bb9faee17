/** Stand-in for kotlin.coroutines.Continuation: the context and the resumption with a result (a value or a result.Failures failure). */
package coroutine;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
