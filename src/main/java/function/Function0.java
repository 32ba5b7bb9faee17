/*
 * Function type with no parameters: invoke takes nothing and returns an R.
 */
package function;

import functional.Invocable;

public interface Function0<R> extends Invocable<R> {
    R invoke();
}
