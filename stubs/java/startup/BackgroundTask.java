/** Stand-in for ProfileInstaller's background job (kind 1 = writeProfile): notes in the files dir which app update the profile was written for. */
package startup;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BackgroundTask implements Runnable {
    public static final String PROFILE_MARKER = "profileinstaller_profileWrittenFor_lastUpdateTime.dat";

    public final int kind;
    public final Context context;

    public BackgroundTask(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(context.getFilesDir(), PROFILE_MARKER)))) {
            out.writeLong(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            // The profile is written again on the next start.
        }
    }
}
