package function;

import functional.Invocable;

/**
 * Three parameter types and R, but no invoke declared here.
 */
public interface Function3<P1, P2, P3, R> extends Invocable<R> {
}
