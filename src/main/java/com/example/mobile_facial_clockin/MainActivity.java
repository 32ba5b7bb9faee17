/*
 * Flutter host activity: on engine setup it registers the generated plugins, then wires a
 * SettingsHandler holding this activity to an object built from the engine and channelName, so
 * incoming calls can reach openSettings.
 */
package com.example.mobile_facial_clockin;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;

import c3.e_2;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import q3.k_2;

import settings.SettingsHandler;

public final class MainActivity extends e_2 {
    public static final int $stable = 0;
    public final String channelName = "com.example.mobile_facial_clockin/device_settings";

    @Override
    public final void a(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        new k_2(flutterEngine.c.e, this.channelName).b(new SettingsHandler(this));
    }

    // Starts the screen for the given intent action; false when it cannot be opened.
    public final boolean openSettings(String action) {
        try {
            Intent intent = new Intent(action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
