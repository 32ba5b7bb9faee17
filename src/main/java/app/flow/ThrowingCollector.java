/*
 * A collector whose every emit throws the stored error, whatever the value.
 */
package app.flow;

import core.Unit;
import coroutine.Continuation;

public final class ThrowingCollector implements FlowCollector<Object> {
    public final Throwable error;

    public ThrowingCollector(Throwable error) {
        this.error = error;
    }

    @Override
    public final Object emit(Object elem, Continuation<? super Unit> cont) {
        throw sneakyThrow(this.error);
    }

    // Rethrows the error without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape without a throws clause; the method
        // always throws, so its return type only lets callers write throw.
        throw (T) thrown;
    }
}
