/*
 * Lays a linear gradient over the input bitmap, optionally limited to the opaque parts of a
 * drawable shape. The gradient is first rendered into a separate ARGB overlay. With a shape, the
 * shape is drawn there and the gradient rectangle is composited onto it with SRC_IN; without one,
 * the gradient fills the whole overlay. The input and then the overlay are drawn into a fresh
 * bitmap, which becomes the result. The Paint is a field reused across calls, so its shader and
 * xfermode are reassigned on every call.
 */
package com.obledex.app.core.android.coil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader

import androidx.annotation.DrawableRes
import androidx.core.graphics.applyCanvas

import coil.size.Size
import coil.transform.Transformation

import com.obledex.app.core.models.Gradient
import com.obledex.app.core.models.GradientOrientation

class GradientTransformation(
    private val gradient: Gradient,
    @DrawableRes
    private val shapeId: Int?,
    private val context: Context
) : Transformation {

    private val paint: Paint = Paint()

    init {
        paint.xfermode = XFERMODE
    }

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val width = input.width
        val height = input.height

        // The endpoints span the whole width or the whole height. For example, TOP_TO_BOTTOM on a
        // 100-pixel-high bitmap runs from y 0 to y 100.
        val gradientPoints = when (gradient.orientation) {
            GradientOrientation.LEFT_TO_RIGHT -> arrayOf(0f, 0f, width.toFloat(), 0f)
            GradientOrientation.TOP_TO_BOTTOM -> arrayOf(0f, 0f, 0f, height.toFloat())
        }

        val shader = LinearGradient(
            gradientPoints[0], gradientPoints[1], gradientPoints[2], gradientPoints[3],
            gradient.startColor, gradient.endColor, Shader.TileMode.CLAMP
        )
        val mask = shapeId
            ?.let {
                context.getDrawable(it)?.also { it.bounds = Rect(0, 0, width, height) }
            }

        val overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setHasAlpha(true)
        }

        val overlayCanvas = Canvas(overlay)
        paint.shader = shader

        // SRC_IN keeps gradient pixels only where the mask already left alpha, so the drawn
        // rectangle takes the shape's outline. Clearing the xfermode turns the rectangle into a
        // plain full fill.
        if (mask != null) {
            paint.xfermode = XFERMODE
            mask.draw(overlayCanvas)
        } else {
            paint.xfermode = null
        }

        overlayCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // Detaches the overlay from its canvas before it is recycled below.
        overlayCanvas.setBitmap(null)

        // Input first, overlay on top with default source-over blending. The input itself is not
        // drawn on; a new bitmap is returned.
        val outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setHasAlpha(true)
        }.applyCanvas {
            drawBitmap(input, 0f, 0f, null)
            drawBitmap(overlay, 0f, 0f, null)
            setBitmap(null)
        }

        // Only the overlay is recycled. outBitmap is handed to Coil as the result.
        overlay.recycle()

        return outBitmap
    }

    override val cacheKey: String
        get() = "GradientTransformation(gradient=$gradient,shapeId=$shapeId)"

    companion object {

        private const val VERSION = 1

        private const val ID =
            "com.obledex.app.core.glide.transformations.MaskedGradientTransformation.$VERSION"
        private const val ID_HASH_CODE = -854265522

        private val XFERMODE = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }
}
