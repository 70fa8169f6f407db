/*
 * Coil transformation that draws a bitmap rotated by a fixed angle in degrees onto a new bitmap
 * sized to the rotated bounds, so the image is neither cropped nor scaled. The cache key, equals
 * and hashCode all depend only on the angle, so instances with the same angle count as the same
 * transformation.
 */
package com.obledex.app.core.android.coil

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import coil.size.Size
import coil.transform.Transformation

import kotlin.math.roundToInt

class RotateTransformation(private val rotateRotationAngle: Float) : Transformation {

    /**
     * Putting the angle in the key keeps results for different angles apart in the cache.
     */
    override val cacheKey: String = "RotateTransformation(angle=$rotateRotationAngle)"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Exit if bitmap does not need to be rotated
        if (rotateRotationAngle == 0f) return input
        val matrix = Matrix()
        // Rotate the Bitmap
        matrix.postRotate(rotateRotationAngle)
        // Avoid re-sizing by calculating space for rotated bitmap
        val srcRect = Rect(0, 0, input.width, input.height)
        val srcBounds = RectF(0f, 0f, input.width.toFloat(), input.height.toFloat())
        val dstBounds = RectF()
        // Rotation is about the origin, so for a 100x50 bitmap at 90 degrees the box runs from x
        // -50 to 0 and y 0 to 100, giving a 50x100 output.
        matrix.mapRect(dstBounds, srcBounds)
        // Rotate bitmap without re-sizing it
        val output = Bitmap.createBitmap(
            dstBounds.width().roundToInt(),
            dstBounds.height().roundToInt(),
            input.config ?: Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint().apply { isFilterBitmap = true }
        // Shifts the box's left and top to zero, for example by +50 on x in the case above, so the
        // rotated image lands inside the output.
        canvas.translate(-dstBounds.left, -dstBounds.top)
        canvas.concat(matrix)
        canvas.drawBitmap(input, srcRect, srcBounds, paint)
        canvas.setBitmap(null)
        return output
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RotateTransformation
        return rotateRotationAngle == other.rotateRotationAngle
    }

    override fun hashCode(): Int {
        return rotateRotationAngle.hashCode()
    }
}
