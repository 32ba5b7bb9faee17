/** Stand-in for GMS's DynamiteModule: a = getLocalVersion(context, moduleId), 0 when the module is not bundled. A host or test sets localVersions. */
package com.google.android.gms.dynamite;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DynamiteModule {
    /** Versions of the modules bundled with the app, by module id. */
    public static final Map<String, Integer> localVersions = new ConcurrentHashMap<>();

    public static int a(Context context, String moduleId) {
        return localVersions.getOrDefault(moduleId, 0);
    }
}
