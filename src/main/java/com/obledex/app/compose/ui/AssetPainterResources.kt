/*
 * Loads a bundled image asset as a Compose Painter. Any android_asset URL prefix is stripped, the
 * file is opened from the app's assets and decoded into a bitmap, and the bitmap is wrapped in a
 * BitmapPainter.
 */
package com.obledex.app.compose.ui

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import java.io.InputStream

@Composable
fun assetPainterResource(assetPath: String): Painter {
    val path: String = assetPath.removePrefix("file:///android_asset/")
    val context = LocalContext.current
    val imageBitmap =
        remember(path) { context.assets.open(path).use { loadImageBitmapAsset(it) } }
    return BitmapPainter(imageBitmap)
}

private const val errorMessage =
    "Only VectorDrawables and rasterized asset types are supported ex. PNG, JPG"

private fun loadImageBitmapAsset(inputStream: InputStream): ImageBitmap = try {
    BitmapFactory.decodeStream(inputStream).asImageBitmap()
} catch (e: Throwable) {
    // Any decode failure, including a null bitmap from an unsupported format, surfaces as
    // IllegalArgumentException.
    throw IllegalArgumentException(errorMessage)
}
