/*
 * Lets the Flutter side ask for a photo over the "plant_butler/photos" channel: a "camera" call
 * opens an external camera app that writes into a cache temp file. The channel handler stores the
 * Dart result and the file in two fields, and onActivityResult later completes that result with a
 * downscaled JPEG byte array, or with null on cancel. Only one capture can be in flight, because
 * the fields are cleared only after the result arrives.
 */
package cn.elvalio.plant_butler

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.core.content.FileProvider
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File

class MainActivity: FlutterActivity() {
    /**
     * Non-null while a capture is in flight; the handler uses this to reject a second call as
     * "busy".
     */
    private var pending: MethodChannel.Result? = null
    private var photo: File? = null
    override fun configureFlutterEngine(engine: FlutterEngine) {
        super.configureFlutterEngine(engine)
        MethodChannel(engine.dartExecutor.binaryMessenger, "plant_butler/photos")
            .setMethodCallHandler { call, result ->
                if (call.method != "camera") return@setMethodCallHandler result.notImplemented()
                if (pending != null) return@setMethodCallHandler result.error("busy", "Camera is already open", null)
                try {
                    val file = File.createTempFile("plant-photo-", ".jpg", cacheDir)
                    // The authority is built from the package name, so it must match the
                    // FileProvider declared for the app.
                    val uri = FileProvider.getUriForFile(this, "$packageName.photos", file)
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    // Both fields are set only after every step that can throw, just before the
                    // camera launches.
                    photo = file; pending = result; startActivityForResult(intent, 701)
                } catch (e: Exception) { photo?.delete(); pending = null; result.error("camera", e.message, null) }
            }
    }
    @Deprecated("Used for external camera result")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 701) pending?.let { result ->
            try {
                // A cancelled capture completes with null rather than an error, and the finally
                // block still deletes the temp file.
                if (resultCode != RESULT_OK) return result.success(null)
                val source = photo ?: throw IllegalStateException("Missing photo")
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(source.path, bounds)
                // Smallest power-of-two sample size that keeps both sides within 2000 px
                val scale = generateSequence(1) { it * 2 }.first { bounds.outWidth / it <= 2000 && bounds.outHeight / it <= 2000 }
                val bitmap = BitmapFactory.decodeFile(source.path, BitmapFactory.Options().apply { inSampleSize = scale })
                    ?: throw IllegalStateException("Invalid photo")
                val output = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output)
                bitmap.recycle(); result.success(output.toByteArray())
            } catch (e: Exception) { result.error("camera", e.message, null) } finally {
                // Clearing both fields here lets the next "camera" call through.
                photo?.delete(); photo = null; pending = null
            }
        }
    }
}
