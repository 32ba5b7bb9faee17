/** Stand-in for ML Kit's log event with its flag (obfuscated as mlkit_vision_face_bundled.y4). */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import events.EventBuilder;

public final class y4 {
    public final EventBuilder event;
    public final int flag;

    public y4(EventBuilder event, int flag) {
        this.event = event;
        this.flag = flag;
    }
}
