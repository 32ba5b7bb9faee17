/** Stand-in for kotlin.Unit (obfuscated as B3.i_2): a = Unit.INSTANCE. */
package B3;

public final class i_2 {
    public static final i_2 a = new i_2();

    private i_2() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
