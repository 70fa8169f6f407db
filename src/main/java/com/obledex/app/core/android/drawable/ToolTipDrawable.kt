/*
 * Draws a tooltip bubble: a rounded body joined with a triangular pointer, filled with the tint's
 * colour for the current state or else `color`, with an optional blurred shadow. Shape setters
 * call invalidateSelf, which marks the cached path dirty, and draw rebuilds it through updatePath
 * only then. The path always has its pointer on the top edge, and draw mirrors the canvas for TOP
 * gravity. getPadding and getOutline derive insets and outline from the same size, gravity, blur
 * and corner values.
 */
package com.obledex.app.core.android.drawable

import android.content.res.ColorStateList
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.Gravity
import androidx.core.math.MathUtils
import kotlin.math.roundToInt

class ToolTipDrawable(
    var color: Int = Color.WHITE,
    pointerGravity: Int,
    pointerSize: Int,
    padding: Int = 0
) : Drawable() {
    /**
     * These paddings feed only getPadding and don't invalidate, since the drawn path doesn't use
     * them.
     */
    var paddingLeft = padding
    var paddingRight = padding
    var paddingTop = padding
    var paddingBottom = padding

    var pointerGravity: Int = pointerGravity
        set(value) {
            if (field == value) return
            field = value
            invalidateSelf()
        }
    var pointerSize: Int = pointerSize
        set(value) {
            if (field == value) return
            field = value
            invalidateSelf()
        }

    var blurRadius: Float? = null
        set(value) {
            if (field == value) return
            field = value
            // An OUTER blur paints only outside the shape, so it acts as a shadow; a null, zero or
            // negative radius leaves no filter and skips the shadow pass.
            blurMaskFilter = value?.takeIf { it > 0 }?.let { BlurMaskFilter(it, BlurMaskFilter.Blur.OUTER) }
            invalidateSelf()
        }
    var cornerRadius: Float? = null
        set(value) {
            if (field == value) return
            field = value
            invalidateSelf()
        }
    var pointerBias: Float = 0.5f
        set(value) {
            if (field == value) return
            field = value
            invalidateSelf()
        }
    var pointerOffset: Float? = null
        set(value) {
            if (field == value) return
            field = value
            invalidateSelf()
        }
    val pointerRange: Float get() = if (Gravity.isVertical(pointerGravity)) {
        val inset = (bounds.height() - pointerSize) * 0.5f
        bounds.left + inset + (bounds.width() - inset * 2 - pointerSize)
    } else {
        1f
    }

    private var tint: ColorStateList? = null

    private val path = Path()
    private val notch = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var blurMaskFilter: BlurMaskFilter? = null
    private var isDirty = true

    /**
     * Every setter's invalidateSelf also forces the next draw to rebuild the path.
     */
    override fun invalidateSelf() {
        super.invalidateSelf()
        isDirty = true
    }

    private fun updatePath() {
        if (!isDirty) return
        path.reset()
        val rect = bounds
        val pointerBias = MathUtils.clamp(pointerBias, 0f, 1f)
        // A null cornerRadius fully rounds the ends. With bounds left 0, width 200, height 60 and
        // pointerSize 10, the radius is (60 - 10) * 0.5 = 25. With bias 0.5 the pointer x is then
        // 25 + 150 * 0.5 = 100. A pointerOffset of 20 gives 120 instead and ignores bias.
        val cornerRadius = cornerRadius ?: (rect.height() - pointerSize) * 0.5f
        // A set pointer offset is measured from the centre of the straight edge
        val pointerPos = pointerOffset?.let { it + (rect.left + cornerRadius + (rect.width() - cornerRadius * 2) * 0.5f) }
            ?: (rect.left + cornerRadius + (rect.width() - cornerRadius * 2) * pointerBias)
        val notchSize = pointerSize.toFloat()
        val blurRadius = blurRadius ?: 0f

        // The body is inset by blurRadius so the outer shadow stays inside bounds, and its top
        // starts notchSize lower to make room for the pointer.
        path.addRoundRect(
            rect.left + blurRadius, rect.top + notchSize + blurRadius,
            rect.right - blurRadius, rect.bottom - blurRadius,
            cornerRadius, cornerRadius, Path.Direction.CW
        )

        notch.reset()
        notch.apply {
            // The triangle is 2 * notchSize wide, with its apex blurRadius below the top and its
            // base on the body's top edge, so the union yields one outline.
            moveTo(-notchSize, notchSize + blurRadius)
            lineTo(0f, blurRadius)
            lineTo(notchSize, notchSize + blurRadius)
            close()
        }
        notch.offset(pointerPos, rect.top.toFloat())
        path.op(notch, Path.Op.UNION)

        isDirty = false
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun setTintList(tint: ColorStateList?) {
        this.tint = tint
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * For vertical gravity, pointerSize is added on the pointer side and the rounded blurRadius on
     * all sides. For START or END, only pointerSize is added on that side, and top and bottom are
     * 0. With no match the Rect is left unchanged, and true is always returned.
     */
    override fun getPadding(padding: Rect): Boolean {
        val blurRadius = (blurRadius ?: 0f).roundToInt()
        when {
            pointerGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM -> padding.set(
                paddingLeft + blurRadius, pointerSize + paddingTop + blurRadius,
                paddingRight + blurRadius, paddingBottom + blurRadius
            )
            pointerGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP -> padding.set(
                paddingLeft + blurRadius, paddingTop + blurRadius,
                paddingRight + blurRadius, pointerSize + paddingBottom + blurRadius
            )
            pointerGravity and Gravity.START == Gravity.START -> padding.set(
                pointerSize + paddingLeft, 0, paddingRight, 0
            )
            pointerGravity and Gravity.END == Gravity.END -> padding.set(
                paddingLeft, 0, pointerSize + paddingRight, 0
            )
        }
        return true
    }

    /**
     * Any non-null blurRadius, even 0, gives an empty outline; otherwise it is the body alone,
     * without the pointer strip.
     */
    override fun getOutline(outline: Outline) {
        if (blurRadius != null) {
            outline.setEmpty()
            return
        }
        val cornerRadius = cornerRadius ?: (bounds.height() - pointerSize) * 0.5f
        val pointerOnTop = pointerGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP
        outline.setRoundRect(
            bounds.left, if (pointerOnTop) bounds.top else bounds.top + pointerSize,
            bounds.right, if (pointerOnTop) bounds.bottom - pointerSize else bounds.bottom,
            cornerRadius
        )
        outline.alpha = 1f
    }

    /**
     * Only BOTTOM and TOP gravities draw anything, and BOTTOM uses the path as built.
     */
    override fun draw(canvas: Canvas) {
        updatePath()
        paint.color = tint?.getColorForState(state, color) ?: color
        when {
            pointerGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM -> drawShadowAndBody(canvas)
            pointerGravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP -> {
                val boundsCenterY = bounds.centerY().toFloat()
                // Restoring in finally keeps the mirror from affecting later drawing even if
                // drawing throws.
                val save = canvas.save()
                // Mirror vertically so the pointer ends up on the other side
                canvas.scale(1f, -1f, 0f, boundsCenterY)
                try {
                    drawShadowAndBody(canvas)
                } finally {
                    canvas.restoreToCount(save)
                }
            }
        }
    }

    private fun drawShadowAndBody(canvas: Canvas) {
        blurMaskFilter?.let {
            paint.maskFilter = it
            paint.color = Color.BLACK
            // 0.7 * 255 rounds to 179.
            paint.alpha = (0.7f * 255f).roundToInt()
            canvas.drawPath(path, paint)
            paint.maskFilter = null
        }
        // Setting the colour again also restores the alpha that the shadow's black and 179
        // replaced.
        paint.color = tint?.getColorForState(state, color) ?: color
        canvas.drawPath(path, paint)
    }
}
