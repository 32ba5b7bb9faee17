/** Stand-in for AndroidX's ContextCompat (obfuscated as D.a_2) and its Api21Impl (a_3). */
package D;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

public final class a_2 {
    private a_2() {
    }

    /** checkSelfPermission: 0 granted, -1 denied. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static final class a_3 {
        private a_3() {
        }

        /** getDrawable. */
        public static Drawable b(Context context, int id) {
            return context.getDrawable(id);
        }
    }
}
