/*
 * Reports face-detection events to a logging client, with each event name limited to one report
 * per window. The constructor builds the client once. reportEvent checks and updates the client's
 * map of last-logged times. When an event is due, it turns the detector's settings into a
 * descriptive record, tags it with the event name and a version string, and hands sending to a
 * shared executor.
 */
package app.transport;

import options.Options;

import util.Supplier;

import events.EventBuilder;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.internal.mlkit_vision_face_bundled.I4;
import com.google.android.gms.internal.mlkit_vision_face_bundled.T2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.U2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.V2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.W2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.X2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.Y2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.Z2_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.i3_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.k3_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.l3_2;
import com.google.android.gms.internal.mlkit_vision_face_bundled.q4;
import com.google.android.gms.internal.mlkit_vision_face_bundled.s4;
import com.google.android.gms.internal.mlkit_vision_face_bundled.t4;
import com.google.android.gms.internal.mlkit_vision_face_bundled.v4;
import com.google.android.gms.internal.mlkit_vision_face_bundled.y4;

import library.LibraryVersion;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import tasks.FirelogWrapper;
import tasks.Executors2;

public final class FaceDetectionLogger {
    public final v4 eventClient;

    public FaceDetectionLogger(Context context) {
        // Both required flags are always set here.
        byte flags = ((byte) ((byte) 1 | 0x02));
        // flags is always 3, so this branch always runs; the code below names each unset flag in
        // the error.
        if (flags == 3) {
            q4 loggingOptions = new q4();
            this.eventClient = new v4(context, new FirelogWrapper(context), new s4(context, loggingOptions), loggingOptions.a);
            return;
        }

        StringBuilder missing = new StringBuilder();
        if ((flags & 1) == 0) {
            missing.append(" enableFirelog");
        }

        if ((flags & 2) == 0) {
            missing.append(" firelogEventType");
        }

        throw new IllegalStateException("Missing required properties:" + missing);
    }

    public final void reportEvent(I4 detectorSettings, l3_2 eventName, k3_2 eventType) {
        // This is 1 only for the create event, so the record can set creation apart from every
        // other event name.
        int isCreateEvent = l3_2.OPTIONAL_MODULE_FACE_DETECTION_CREATE == eventName ? 1 : 0;
        v4 client = this.eventClient;
        // Time since boot is used because wall-clock changes do not affect it, which keeps the
        // throttle steady.
        long now = SystemClock.elapsedRealtime();
        HashMap lastLogged = client.i;
        // Each event is logged at most once every 30 seconds.
        if (lastLogged.get(eventName) == null || now - (Long) lastLogged.get(eventName) > TimeUnit.SECONDS.toMillis(30)) {
            // The time is stored before the event is sent, so a send that later fails still holds
            // back repeats for the whole window.
            lastLogged.put(eventName, now);
            EventBuilder builder = new EventBuilder();
            builder.modelType = i3_2.TYPE_THICK;
            Options detectorInfo = new Options(3, false);
            U2_2 settings = new U2_2();
            // Each setting equal to 2 turns its feature on, and any other value gives the off
            // form; for example, d of 2 gives ACCURATE and d of 1 gives FAST.
            V2_2 classifications = detectorSettings.f == 2 ? V2_2.ALL_CLASSIFICATIONS : V2_2.NO_CLASSIFICATIONS;
            settings.b = classifications;
            X2_2 landmarks = detectorSettings.e == 2 ? X2_2.ALL_LANDMARKS : X2_2.NO_LANDMARKS;
            settings.a = landmarks;
            W2_2 contours = detectorSettings.g == 2 ? W2_2.ALL_CONTOURS : W2_2.NO_CONTOURS;
            settings.d = contours;
            Y2_2 performance = detectorSettings.d == 2 ? Y2_2.ACCURATE : Y2_2.FAST;
            settings.c = performance;
            settings.f = detectorSettings.i;
            settings.e = detectorSettings.h;
            detectorInfo.detectorOptions = new Z2_2(settings);
            detectorInfo.eventType = eventType;
            builder.faceDetectorInfo = new T2_2(detectorInfo);
            y4 event = new y4(builder, isCreateEvent);
            Supplier appVersion = client.e;
            // A version supplied to the client takes priority; otherwise the library's default
            // version is looked up.
            String version = appVersion.isPresent() ? (String) appVersion.get() : LibraryVersion.DEFAULT.getVersion(client.g);
            // Sending runs on the shared executor, so reportEvent returns without waiting for it.
            Executors2.INSTANCE.execute(new t4(client, event, eventName, version));
        }
    }
}
