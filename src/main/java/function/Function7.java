/*
 * Type with seven parameter types and result R; it declares no method itself.
 */
package function;

import functional.Invocable;

public interface Function7<P1, P2, P3, P4, P5, P6, P7, R> extends Invocable<R> {
}
