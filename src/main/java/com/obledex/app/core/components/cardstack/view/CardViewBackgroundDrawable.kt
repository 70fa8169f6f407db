/*
 * Serves as the card's background. It draws whichever delegate is set (placeholder or loaded
 * image) at its own bounds and supplies the rounded outline that CardView clips to. Alpha and
 * color filters are ignored, and it always reports itself as translucent.
 */
package com.obledex.app.core.components.cardstack.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class CardViewBackgroundDrawable constructor(var cornerRadius: Int) : Drawable() {
    
    // Variables
    var drawable: Drawable? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // A newly set delegate takes the current bounds at once instead of waiting for the
            // next bounds change.
            value?.bounds = bounds
        }
    private val padding = Rect()
    private val rect = Rect()
    
    override fun onBoundsChange(bounds: Rect) {
        drawable?.bounds = bounds
    }

    override fun getOutline(outline: Outline) {
        val bounds = bounds
        val width = bounds.width()
        // The outline starts padding.top below the top edge. Padding is never filled in this
        // class, so the outline covers the full bounds; for example, 300x400 bounds give a 300x400
        // rounded rect.
        val height = bounds.height() - padding.top
        rect[0, 0, width] = height
        rect.offset(0, padding.top)
        outline.setRoundRect(rect, cornerRadius.toFloat())
        // Zero alpha keeps the outline from casting a shadow while it still defines the clip
        // shape.
        outline.alpha = 0f
    }
    
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun draw(canvas: Canvas) {
        drawable?.draw(canvas)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
