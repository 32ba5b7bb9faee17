/** Stand-in for AndroidX's FragmentViewLifecycleOwner; stateController = its SavedStateRegistryController, restored once. */
package fragment;

import android.os.Bundle;

public class ViewOwner {
    public static final class StateController {
        public Bundle restoredState;
        public boolean restored;

        /**
         * Has no lifecycle-state check, unlike AndroidX, which requires INITIALIZED.
         */
        public void restore(Bundle savedState) {
            if (restored) {
                throw new IllegalStateException("SavedStateRegistry was already restored.");
            }
            restoredState = savedState;
            restored = true;
        }
    }

    public final StateController stateController = new StateController();
}
