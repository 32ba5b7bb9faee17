/** Stand-in for Kotlin's ContinuationImpl: a suspended frame that runs invokeSuspend on resumption and then resumes its completion. */
package continuation;

import coroutine.Continuation;
import coroutine.CoroutineContext;
import coroutine.CoroutineSingletons;
import result.Failures;

public abstract class ContinuationImpl implements Continuation<Object> {
    public final Continuation completion;

    public ContinuationImpl(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return;
            }
        } catch (Throwable e) {
            outcome = Failures.wrap(e);
        }
        // Resumes the completion by a direct recursive call, whereas Kotlin's BaseContinuationImpl
        // loops up chained frames instead of recursing.
        completion.resumeWith(outcome);
    }
}
