/*
 * Captures the current activity's window as a JPEG in a bugreport folder under the app's cache
 * directory and returns the file's Uri. It returns null when there is no activity, when no bitmap
 * could be captured, or when writing fails. invoke suspends until the callback given to
 * captureScreen resumes the continuation, and each branch of that callback resumes it once.
 */
package com.obledex.app.core.android.view

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.domain.usecases.TakeScreenshotUseCase
import com.obledex.app.core.utils.EloClock
import java.io.File
import java.io.OutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class AndroidTakeScreenshotUseCase(
    private val eloActivity: EloActivity,
    private val context: Context,
) : TakeScreenshotUseCase {

    override suspend fun invoke(): Uri? {
        return suspendCancellableCoroutine { it: CancellableContinuation<Uri?> ->
            val activity = eloActivity.activity
            if (activity == null) {
                it.resume(null)
                return@suspendCancellableCoroutine
            }
            // mkdirs is needed on first use, because createTempFile throws if the directory does
            // not exist.
            val storagePath = File(context.cacheDir, "bugreport")
            storagePath.mkdirs()
            val screenshot =
                File.createTempFile(
                    "screenshot_${EloClock.currentTimeMillis()}",
                    null,
                    storagePath,
                )

            val layout = activity.window.decorView.rootView

            captureScreen(view = layout, window = activity.window) { bitmap ->
                if (bitmap == null) {
                    it.resume(null)
                    return@captureScreen
                }
                // Any failure while writing gives a null Uri instead of letting an exception
                // escape from the callback.
                runCatching {
                    screenshot.outputStream().use { outputStream: OutputStream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    }
                    bitmap.recycle() // this bitmap is big
                    Uri.fromFile(screenshot)
                }.getOrNull().let { uri: Uri? ->
                    it.resume(uri)
                    return@captureScreen
                }
            }
        }
    }
}
