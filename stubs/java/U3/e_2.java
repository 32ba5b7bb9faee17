/** Stand-in for kotlinx.coroutines' CancelHandler (obfuscated as U3.e_2): d = invoke(cause), l = the Function1 bridge. */
package U3;

public abstract class e_2 {
    public abstract void d(Throwable cause);

    public Object l(Object cause) {
        d((Throwable) cause);
        return kotlin.Unit.INSTANCE;
    }
}
