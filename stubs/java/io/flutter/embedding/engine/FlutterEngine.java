package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for Flutter's FlutterEngine: only its dart executor (obfuscated field c). */
public final class FlutterEngine {
    public final DartExecutor c = new DartExecutor();
}
