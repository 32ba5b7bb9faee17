/** Stand-in for kotlin.Function, the marker super-interface of function types. */
package functional;

public interface Invocable<R> {
}
