/** Stand-in for AppCompat's AlertController (members obfuscated): holds what a Builder collects for the dialog. */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertController {
    private AlertController() {
    }

    /** The dialog's settings: a context, d title, f message, g positive button text, h its listener, i cancelable. */
    public static final class AlertParams {
        public final Context a;
        public CharSequence d;
        public CharSequence f;
        public CharSequence g;
        public DialogInterface.OnClickListener h;
        public boolean i = true;

        public AlertParams(Context context) {
            this.a = context;
        }
    }
}
