/*
 * Drives MainActivity's photo channel under Robolectric, with the test class itself serving as the
 * MethodChannel.Result that records answers in order. Camera calls go through capture, which plays
 * the camera app: it writes to the URI that the launched intent names, then returns a result code.
 */
package cn.elvalio.plant_butler

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.flutter.plugin.common.MethodChannel
import java.io.OutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode gives real JPEG encoding and decoding for the size check.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest: MethodChannel.Result {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val answers = mutableListOf<Any?>()

    override fun success(result: Any?) { answers += result }
    /**
     * Details are dropped, and the code and message are joined with one space.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "$errorCode $errorMessage" }
    override fun notImplemented() { answers += "not implemented" }

    private fun call(method: String) = activity.flutterEngine.dartExecutor.binaryMessenger.invokeMethod("plant_butler/photos", method, this)

    private fun capture(resultCode: Int, write: (OutputStream) -> Unit) {
        call("camera")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.action)
        // Writes to the intent's first clipData URI, as a camera app would.
        activity.contentResolver.openOutputStream(started.intent.clipData!!.getItemAt(0).uri)!!.use(write)
        shadowOf(activity).receiveResult(started.intent, resultCode, null)
    }

    @Test
    fun launchedActivityAnswersChannel() {
        call("gallery")
        assertEquals(listOf("not implemented"), answers)
    }

    @Test
    fun cameraAnswersDownscaledJpegNullBusyAndInvalidPhoto() {
        // A second camera call before the result gives the busy error, so that error comes first,
        // and cancelling then answers null.
        capture(Activity.RESULT_CANCELED) { call("camera") }
        capture(Activity.RESULT_OK) { it.write(1) }
        // A 4032x3024 photo must come back as 1008x756, a quarter per side, and the cache dir must
        // end empty.
        capture(Activity.RESULT_OK) { Bitmap.createBitmap(4032, 3024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, it) }
        val jpeg = answers.removeLast() as ByteArray
        val photo = BitmapFactory.Options().also { BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, it) }
        assertEquals("[busy Camera is already open, null, camera Invalid photo] 1008x756 image/jpeg []",
            "$answers ${photo.outWidth}x${photo.outHeight} ${photo.outMimeType} ${activity.cacheDir.list()!!.toList()}")
    }
}
