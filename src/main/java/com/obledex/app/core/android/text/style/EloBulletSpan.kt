package com.obledex.app.core.android.text.style

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * The same as [android.text.style.BulletSpan]
 * but with setting a different gap distance between the bullet and the text.
 */
@Suppress("unused") // Public API
class EloBulletSpan(
    /**
     * Gets the distance between the bullet and text.
     * @return Gap width
     */
    val gapWidth: Int,
    color: Int? = null,
    /**
     * Gets the radius.
     * @return Radius in pixels
     */
    val bulletRadius: Int
): LeadingMarginSpan {
    /**
     * Records whether a color was passed, so drawing changes the paint's color only when one was
     * given.
     */
    private var mWantColor: Boolean = false
    private var mColor: Int? = null

    init {
        if (color != null) {
            mWantColor = true
            mColor = color
        }
    }
    /**
     * Gets the color.
     * @return Color value
     */
    val color: Int get() = mColor ?: STANDARD_COLOR

    override fun getLeadingMargin(first: Boolean): Int {
        // Reserves the bullet's diameter plus the gap. For example, radius 4 and gap 2 give a 10
        // px margin.
        return 2 * bulletRadius + gapWidth
    }

    override fun drawLeadingMargin(canvas: Canvas, paint: Paint, x: Int, dir: Int,
                                   top: Int, baseline: Int, bottom: Int,
                                   text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        // Only the line where the span starts gets a bullet. Wrapped lines keep the margin but
        // draw nothing.
        if ((text as Spanned).getSpanStart(this) == start) {
            // The paint is shared with text drawing, so its style and color are restored after the
            // circle.
            val style = paint.style

            var oldcolor = 0
            if (mWantColor) {
                oldcolor = paint.color
                paint.color = mColor as Int
            }
            paint.style = Paint.Style.FILL

            // dir is -1 for right-to-left text, so the centre sits one radius inward from x on
            // either side.
            canvas.drawCircle((x + dir * bulletRadius).toFloat(),
                ((top + bottom) / 2.0f), bulletRadius.toFloat(), paint)

            if (mWantColor) {
                paint.color = oldcolor
            }

            paint.style = style
        }
    }

    companion object {
        private const val STANDARD_BULLET_RADIUS = 4
        const val STANDARD_GAP_WIDTH = 2
        private const val STANDARD_COLOR = 0
    }
}
