/** Stand-in for Flutter's PlatformViewsController (obfuscated as io.flutter.plugin.platform.p_2): i = finishFrame, showing the platform views drawn in this frame and hiding the rest. */
package io.flutter.plugin.platform;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class p_2 {
    public final Map<Integer, View> platformViews = new HashMap<>();
    public final Set<Integer> drawnThisFrame = new HashSet<>();

    public void i(boolean isFrameRenderedUsingImageReaders) {
        for (Map.Entry<Integer, View> view : platformViews.entrySet()) {
            view.getValue().setVisibility(drawnThisFrame.contains(view.getKey()) ? View.VISIBLE : View.GONE);
        }
        drawnThisFrame.clear();
    }
}
