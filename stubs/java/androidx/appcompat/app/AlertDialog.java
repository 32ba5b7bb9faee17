/** Stand-in for AppCompat's AlertDialog (members obfuscated): a platform alert dialog with title, message and one positive button. */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context) {
        super(context);
    }

    public static final class Builder {
        public final AlertController.AlertParams a;

        public Builder(Context context) {
            this.a = new AlertController.AlertParams(context);
        }

        /** create(): the dialog built from the collected settings. */
        public AlertDialog a() {
            AlertDialog dialog = new AlertDialog(a.a);
            dialog.setTitle(a.d);
            dialog.setMessage(a.f);
            if (a.g != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, a.g, a.h);
            }
            dialog.setCancelable(a.i);
            return dialog;
        }
    }
}
