/** Stand-in for AndroidX's Fragment as fragment.HostFragment: its view lifecycle owner and the saved view-registry state (mSavedViewRegistryState). */
package fragment;

import android.os.Bundle;

public class HostFragment {
    public ViewOwner viewLifecycleOwner;
    public Bundle savedViewState;
}
