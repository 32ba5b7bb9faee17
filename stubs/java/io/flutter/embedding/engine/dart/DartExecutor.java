package io.flutter.embedding.engine.dart;

import engine.Messenger;

/** Stand-in for Flutter's DartExecutor: only its binary messenger (obfuscated field e). */
public final class DartExecutor {
    public final Messenger e = new Messenger();
}
