/** Stand-in for kotlinx.coroutines' internal Segment (obfuscated as Z3.w_2); used as a type only. */
package Z3;

public abstract class w_2<S> {
}
