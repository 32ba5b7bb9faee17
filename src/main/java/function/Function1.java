/*
 * Function type with one parameter: invoke maps a P1 value to an R.
 */
package function;

import functional.Invocable;

public interface Function1<P1, R> extends Invocable<R> {
    R invoke(P1 p1);
}
