/** Stand-in for Firebase's JSON data-encoder settings, as the layout strings the JSON writer puts between tokens. */
package json;

public final class WriterSettings {
    public final String indent;
    public final String lineSeparator;
    public final String keySeparator;
    public final String valueSeparator;

    public WriterSettings(String indent, String lineSeparator, String keySeparator, String valueSeparator) {
        this.indent = indent;
        this.lineSeparator = lineSeparator;
        this.keySeparator = keySeparator;
        this.valueSeparator = valueSeparator;
    }
}
