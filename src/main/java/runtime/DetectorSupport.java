package runtime;

import android.content.Context;
import android.content.pm.PackageManager;

/** Picks the face engine a device can run. */
public final class DetectorSupport {
    private DetectorSupport() {
    }

    /** The Huawei engine serves only where Huawei Mobile Services are installed and Google Play services are not. */
    public static boolean useHuaweiDetector(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return isInstalled(packageManager, "com.huawei.hwid") && !isInstalled(packageManager, "com.google.android.gms");
    }

    private static boolean isInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
