/** Stand-in for the string concatenation helper R8 outlined (text.Formatter.join). */
package text;

public final class Formatter {
    public static String join(String prefix, int value) {
        return prefix + value;
    }
}
