/** Stand-in for Flutter's JSONMessageCodec; INSTANCE is the shared codec. */
package messaging;

public final class Codec {
    public static final Codec INSTANCE = new Codec();

    private Codec() {
    }
}
