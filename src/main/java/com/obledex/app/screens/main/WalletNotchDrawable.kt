/*
 * A drawable that fills a shape with rounded top corners and a trapezoid notch dipping down from
 * the centre of the top edge, then draws a black blurred shadow outside it. The path is built
 * lazily: the two property setters and bounds changes mark it dirty, and draw rebuilds it before
 * painting. The fill colour comes from the tint list set through setTintList, resolved against the
 * current state on each draw.
 */
package com.obledex.app.screens.main

import android.content.res.ColorStateList
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class WalletNotchDrawable : Drawable() {
    private var blur: BlurMaskFilter? = null
    private var tint: ColorStateList? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var pathDirty = true

    /**
     * Scales the notch depth: 0 gives a flat top and 1 gives the full depth of 0.75 ×
     * cornerRadius.
     */
    var notchVisibility = 1f
        set(value) {
            field = value
            pathDirty = true
            invalidateSelf()
        }

    var cornerRadius = 0f
        set(value) {
            field = value
            pathDirty = true
            invalidateSelf()
        }

    private fun updatePath() {
        val targetBounds = bounds
        // For example, width 400 at left 0 with cornerRadius 20 gives notchWidth 40 and centre
        // 200. The notch floor then runs from 160 to 240 at depth 15, and its slanted sides meet
        // the top edge at 150 and 250.
        val notchWidth = targetBounds.width() * 0.10f
        val center = targetBounds.centerX().toFloat()
        path.reset()
        path.moveTo(
            targetBounds.left.toFloat(),
            targetBounds.bottom.toFloat()
        )
        path.lineTo(
            targetBounds.left.toFloat(),
            targetBounds.top + cornerRadius
        )
        // This relative cubic runs from (left, top + r) to (left + r, top), forming the rounded
        // top-left corner. The second rCubicTo mirrors it on the right.
        path.rCubicTo(
            0f, -cornerRadius * 0.5f,
            cornerRadius * 0.5f, -cornerRadius,
            cornerRadius, -cornerRadius
        )
        path.lineTo(
            center - notchWidth - cornerRadius * 0.5f,
            targetBounds.top.toFloat()
        )
        path.lineTo(
            center - notchWidth,
            targetBounds.top + cornerRadius * 0.75f * notchVisibility
        )
        path.lineTo(
            center + notchWidth,
            targetBounds.top + cornerRadius * 0.75f * notchVisibility
        )
        path.lineTo(
            center + notchWidth + cornerRadius * 0.5f,
            targetBounds.top.toFloat()
        )
        path.lineTo(
            targetBounds.right - cornerRadius,
            targetBounds.top.toFloat()
        )
        path.rCubicTo(
            cornerRadius * 0.5f, 0f,
            cornerRadius, cornerRadius * 0.5f,
            cornerRadius, cornerRadius
        )
        path.lineTo(
            targetBounds.right.toFloat(),
            targetBounds.bottom.toFloat()
        )
        path.close()
        pathDirty = false
        // The blur radius is half the corner radius, and OUTER draws only outside the shape. A
        // zero radius means no shadow.
        blur = if (cornerRadius > 0f) BlurMaskFilter(cornerRadius * 0.5f, BlurMaskFilter.Blur.OUTER) else null
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        pathDirty = true
    }

    /**
     * The blur mask is reset each time because the previous draw left it set on the shared paint.
     */
    override fun draw(canvas: Canvas) {
        if (pathDirty) updatePath()
        paint.color = tint?.getColorForState(state, Color.WHITE) ?: Color.WHITE
        paint.style = Paint.Style.FILL
        paint.maskFilter = null
        canvas.drawPath(path, paint)
        // Outer shadow around the shape
        blur?.let {
            paint.maskFilter = it
            // A second pass in black through the blur mask paints only the halo outside the filled
            // shape.
            paint.color = Color.BLACK
            canvas.drawPath(path, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    /**
     * TRANSLUCENT is reported because the corners, the notch and the shadow leave parts of the
     * bounds uncovered or partly covered.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT


    override fun setTintList(tint: ColorStateList?) {
        this.tint = tint
        invalidateSelf()
    }
}
