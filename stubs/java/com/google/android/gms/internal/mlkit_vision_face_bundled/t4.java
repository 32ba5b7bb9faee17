/** Stand-in for ML Kit's asynchronous send job (obfuscated as mlkit_vision_face_bundled.t4): hands the event to the logger's sink. */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

public final class t4 implements Runnable {
    public final v4 client;
    public final y4 event;
    public final l3_2 name;
    public final String version;

    public t4(v4 client, y4 event, l3_2 name, String version) {
        this.client = client;
        this.event = event;
        this.name = name;
        this.version = version;
    }

    @Override
    public void run() {
        client.sink.send(event, name, version);
    }
}
