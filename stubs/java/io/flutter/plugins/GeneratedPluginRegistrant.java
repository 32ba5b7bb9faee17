package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Stand-in for the plugin registrant that Flutter generates per app: no plugin class is in this
 * tree, so it registers nothing.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
