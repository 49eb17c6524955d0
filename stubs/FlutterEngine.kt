// Stand-in for Flutter's engine, which no reachable registry serves.
package io.flutter.embedding.engine

/**
 * Takes no Context, unlike Flutter's engine.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = io.flutter.plugin.common.BinaryMessenger()
}
