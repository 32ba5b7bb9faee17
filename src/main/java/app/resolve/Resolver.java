/*
 * Resolves a value of any type from a Supplier that yields it.
 */
package app.resolve;

public interface Resolver {
    <T> T resolve(Supplier<T> exempt);

    interface Supplier<T> {
        T get();
    }

}
