/** Stand-in for AndroidX core's FontsContractCompat; Callback = FontRequestCallback, onRequestFailed = onTypefaceRequestFailed(reason). */
package fonts;

public final class FontLoader {
    public interface Callback {
        void onRequestFailed(int reason);
    }
}
