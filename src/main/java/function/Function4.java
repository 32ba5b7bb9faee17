/*
 * Type with four parameter types and result R; it declares no method itself.
 */
package function;

import functional.Invocable;

public interface Function4<P1, P2, P3, P4, R> extends Invocable<R> {
}
