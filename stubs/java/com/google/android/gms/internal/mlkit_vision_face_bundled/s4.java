/** Stand-in for ML Kit's firelog/transport sink (obfuscated as mlkit_vision_face_bundled.s4): keeps every event it is sent, with its name and version. */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class s4 {
    public static final class Sent {
        public final y4 event;
        public final l3_2 name;
        public final String version;

        Sent(y4 event, l3_2 name, String version) {
            this.event = event;
            this.name = name;
            this.version = version;
        }
    }

    public final Context context;
    public final q4 options;
    public final List<Sent> sent = new CopyOnWriteArrayList<>();

    public s4(Context context, q4 options) {
        this.context = context;
        this.options = options;
    }

    public void send(y4 event, l3_2 name, String version) {
        sent.add(new Sent(event, name, version));
    }
}
