package com.obledex.app.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes the image at uri, or gives null when it can't be decoded.
 */
suspend fun loadBitmap(context: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
}

/**
 * The bitmap's config, or ARGB_8888 where it has none.
 */
val Bitmap.safeConfig: Bitmap.Config
    get() = config ?: Bitmap.Config.ARGB_8888

/**
 * A copy of the bitmap whose corners are rounded with the radius cornerSize (in pixels).
 */
fun Bitmap.withRoundedCorners(cornerSize: Float): Bitmap {
    val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(this@withRoundedCorners, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    Canvas(output).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerSize, cornerSize, paint)
    return output
}
