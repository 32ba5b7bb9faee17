/** Stand-in for Kotlin's SuspendLambda: a compiled suspending block, invoked with its receiver and continuation. */
package continuation;

import function.Function2;

public interface Chain extends Function2<Object, Object, Object> {
}
