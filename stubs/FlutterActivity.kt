// Stand-in for Flutter's activity, which no reachable registry serves.
package io.flutter.embedding.android

import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity: android.app.Activity() {
    /**
     * Built without a Context, unlike Flutter's engine.
     */
    val flutterEngine = FlutterEngine()
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(flutterEngine)
    }
    open fun configureFlutterEngine(engine: FlutterEngine) {}
}
