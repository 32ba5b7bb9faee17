package strings;

public final class StringUtils {
    private StringUtils() {
    }

    /** Appends both strings to the builder and returns its whole text. */
    public static String appendAll(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
