/*
 * Draws a filled shape with rounded top corners and a trapezoidal notch sunk into the centre of
 * its top edge, under an outer black blur shadow when the corner radius is positive. Geometry
 * changes only mark the path dirty, and draw rebuilds it before painting.
 */
package com.obledex.app.compose.ui.cardstack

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
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var blur: BlurMaskFilter? = null
    /**
     * Cleared only by updatePath, so the rebuild happens on the next draw rather than on each
     * change.
     */
    private var pathDirty = true

    var notchVisibility: Float = 1f
        set(value) {
            // Skips the rebuild and redraw when the value is unchanged.
            if (field == value) return
            field = value
            pathDirty = true
            invalidateSelf()
        }

    var cornerRadius: Float = 0f
        set(value) {
            field = value
            pathDirty = true
            invalidateSelf()
        }

    private var tint: ColorStateList? = null

    // Rounded top edge with a trapezoidal notch centred horizontally, scaled by notchVisibility.
    private fun updatePath() {
        val bounds = bounds
        // A tenth of the width: at 200 px the notch floor spans 20 px each side of centre.
        val notchPadding = bounds.width() * 0.1f
        val centreX = bounds.centerX().toFloat()

        path.reset()
        path.moveTo(bounds.left.toFloat(), bounds.bottom.toFloat())
        path.lineTo(bounds.left.toFloat(), bounds.top + cornerRadius)
        path.rCubicTo(
            0f,
            -0.5f * cornerRadius,
            0.5f * cornerRadius,
            -cornerRadius,
            cornerRadius,
            -cornerRadius,
        )
        path.lineTo(centreX - notchPadding - 0.5f * cornerRadius, bounds.top.toFloat())
        // Depth is 0.75 × cornerRadius × notchVisibility: radius 16 at visibility 1 gives 12 px;
        // visibility 0 makes the top edge flat.
        path.lineTo(centreX - notchPadding, bounds.top + 0.75f * cornerRadius * notchVisibility)
        path.lineTo(centreX + notchPadding, bounds.top + 0.75f * cornerRadius * notchVisibility)
        path.lineTo(centreX + notchPadding + 0.5f * cornerRadius, bounds.top.toFloat())
        path.lineTo(bounds.right - cornerRadius, bounds.top.toFloat())
        path.rCubicTo(
            0.5f * cornerRadius,
            0f,
            cornerRadius,
            0.5f * cornerRadius,
            cornerRadius,
            cornerRadius,
        )
        path.lineTo(bounds.right.toFloat(), bounds.bottom.toFloat())
        path.close()

        pathDirty = false
        // The shadow filter exists only after a rebuild with a positive radius, so draw checks it for null.
        blur = if (cornerRadius > 0f) BlurMaskFilter(0.5f * cornerRadius, BlurMaskFilter.Blur.OUTER) else null
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        pathDirty = true
    }

    override fun draw(canvas: Canvas) {
        if (pathDirty) updatePath()
        paint.style = Paint.Style.FILL
        // Black outer blur first, so the shadow shows only outside the shape before the fill
        // covers the inside.
        blur?.let { blurMask ->
            paint.maskFilter = blurMask
            paint.color = Color.BLACK
            canvas.drawPath(path, paint)
        }
        // -1 is used when the tint list has no colour for the state, white when no tint list is
        // set.
        paint.color = tint?.getColorForState(state, -1) ?: Color.WHITE
        // Cleared so the fill is not blurred too.
        paint.maskFilter = null
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) = Unit
    override fun setColorFilter(colorFilter: ColorFilter?) = Unit

    /**
     * Reported translucent because the shadow and the notch leave parts of the bounds uncovered.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setTintList(tint: ColorStateList?) {
        this.tint = tint
        invalidateSelf()
    }
}
