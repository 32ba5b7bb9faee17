/** Stand-in for Kotlin's ResultKt: wrap = createFailure, throwOnFailure rethrows a wrapped failure. */
package result;

public final class Failures {
    /**
     * Unlike Kotlin's Result.Failure, defines no equals, so failures wrapping one exception
     * compare unequal.
     */
    public static final class Failure {
        public final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    public static Object wrap(Throwable exception) {
        return new Failure(exception);
    }

    public static void throwOnFailure(Object result) {
        if (result instanceof Failure) {
            Failures.<RuntimeException>rethrow(((Failure) result).exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
