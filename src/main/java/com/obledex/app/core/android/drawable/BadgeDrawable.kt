/*
 * Draws a filled circle or pill across its bounds, with an optional border stroke drawn on top.
 * The fill color comes from the tint list for the current state, falling back to white; setAlpha
 * and setColorFilter have no effect.
 */
package com.obledex.app.core.android.drawable

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import kotlin.math.min

class BadgeDrawable() : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var borderWidth: Int = 0

    var borderColor: Int = 0

    private var tint: ColorStateList? = null

    override fun draw(canvas: Canvas) {
        if (isVisible.not()) return

        val rect = bounds
        // Half the shorter side, so square bounds give a circle and wider ones a pill.
        val radius = min(rect.width(), rect.height()) * 0.5f
        // The fill is inset by the full border width; the stroke is later centered at half that
        // inset with the same width, so it exactly covers the band from edge to fill, e.g.
        // borderWidth 4 fills from 4 and strokes from 0 to 4.
        var inset = borderWidth.toFloat()

        paint.color = tint?.getColorForState(state, Color.WHITE) ?: Color.WHITE
        paint.style = Paint.Style.FILL

        canvas.drawRoundRect(
            (rect.left.toFloat() + inset),
            (rect.top.toFloat() + inset),
            (rect.right.toFloat() - inset),
            (rect.bottom.toFloat() - inset),
            radius,
            radius,
            paint,
        )

        // With zero width or a transparent border color no stroke is drawn, yet the fill above
        // stays inset by borderWidth.
        if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
            inset *= 0.5f

            paint.strokeWidth = borderWidth.toFloat()
            paint.color = borderColor
            paint.style = Paint.Style.STROKE

            canvas.drawRoundRect(
                rect.left.toFloat() + inset,
                rect.top.toFloat() + inset,
                rect.right.toFloat() - inset,
                rect.bottom.toFloat() - inset,
                radius,
                radius,
                paint,
            )
        }
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun setTintList(tint: ColorStateList?) {
        this.tint = tint
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
