package com.ralnevio.facesdk.service;

import android.app.Application;

/**
 * The key that masks the liveness payload. The app ships it as the string resource
 * "face_api_payload_key", which the face API server shares; it is never written into the code.
 */
public final class Adb {
    private Adb() {
    }

    public static String a() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Application application = (Application) activityThreadClass.getMethod("getApplication").invoke(activityThread);
            return application.getString(application.getResources().getIdentifier("face_api_payload_key", "string", application.getPackageName()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read the payload key from", e);
        }
    }
}
