/*
 * Function type with two parameters: invoke maps a P1 and a P2 to an R.
 */
package function;

import functional.Invocable;

public interface Function2<P1, P2, R> extends Invocable<R> {
    R invoke(P1 p1, P2 p2);
}
