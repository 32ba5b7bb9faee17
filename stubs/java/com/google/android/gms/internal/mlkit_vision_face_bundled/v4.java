/** Stand-in for ML Kit's per-library event logger (obfuscated as mlkit_vision_face_bundled.v4): i = last logged time per event name, e = the pending library-version lookup, g = the library name. */
package com.google.android.gms.internal.mlkit_vision_face_bundled;

import android.content.Context;

import java.util.HashMap;

import library.LibraryVersion;
import tasks.Executors2;
import tasks.FirelogWrapper;
import util.Supplier;

public final class v4 {
    public final Context context;
    public final FirelogWrapper prefs;
    public final s4 sink;
    public final String g;
    public final HashMap i = new HashMap();
    public Supplier e;

    public v4(Context context, FirelogWrapper prefs, s4 sink, String libraryName) {
        this.context = context;
        this.prefs = prefs;
        this.sink = sink;
        this.g = libraryName;
        Supplier version = new Supplier();
        this.e = version;
        Executors2.INSTANCE.execute(() -> version.set(LibraryVersion.DEFAULT.getVersion(libraryName)));
    }
}
