/** Stand-in for AndroidX's PermissionChecker (renamed permission.PermissionChecker): 0 when granted, -1 when denied. */
package permission;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
