// Stand-in for Flutter's method channels, which no reachable registry serves.
package io.flutter.plugin.common

class MethodCall(val method: String)

class BinaryMessenger {
    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    /**
     * Calls the handler directly and synchronously, while Flutter's messenger sends encoded bytes
     * instead.
     */
    fun invokeMethod(channel: String, method: String, result: MethodChannel.Result) =
        handlers.getValue(channel).onMethodCall(MethodCall(method), result)
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) { messenger.handlers[name] = handler }
    fun interface MethodCallHandler { fun onMethodCall(call: MethodCall, result: Result) }
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}
