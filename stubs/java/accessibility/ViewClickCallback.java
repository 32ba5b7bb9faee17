/** Stand-in for AndroidX's AccessibilityViewCommand: perform(view), the command's arguments dropped. */
package accessibility;

import android.view.View;

public interface ViewClickCallback {
    boolean onClick(View view);
}
