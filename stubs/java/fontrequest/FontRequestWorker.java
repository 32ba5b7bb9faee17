/** Stand-in for AndroidX core's FontRequestWorker; PendingRequest is a queued request with the callback its result goes to. */
package fontrequest;

import fonts.FontLoader;

public final class FontRequestWorker {
    public static final class PendingRequest {
        public final FontLoader.Callback callback;

        public PendingRequest(FontLoader.Callback callback) {
            this.callback = callback;
        }
    }
}
