/*
 * Type with five parameter types and result R; it declares no method itself.
 */
package function;

import functional.Invocable;

public interface Function5<P1, P2, P3, P4, P5, R> extends Invocable<R> {
}
