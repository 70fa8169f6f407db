/*
 * Draws a pulsing ring around an avatar while online is true. A looping animator drives a scale
 * and an alpha value, and each frame invalidates the view so onDraw redraws the ring. The ring is
 * drawn only when online is true and both borderColor and borderWidth are non-zero. The loop
 * starts and stops with online and with window attachment.
 */
package com.obledex.app.core.android.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.annotation.ColorInt
import com.obledex.app.core.utils.lerp
import kotlin.math.min
import kotlin.math.roundToInt

class AvatarOnlineView(context: Context) : View(context) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    var borderWidth: Int = 0
        set(value) {
            if (field == value) return
            field = value
            borderPaint.strokeWidth = value.toFloat()
            invalidate()
        }

    @ColorInt
    var borderColor: Int = 0
        set(value) {
            if (field == value) return
            field = value
            borderPaint.color = value
            invalidate()
        }

    var online: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            if (value) onlineAnimation.start()
            else onlineAnimation.end()
        }

    /**
     * These starting values show only until the first animation frame overwrites them.
     */
    private var onlineScale: Float = 1.2f
    private var onlineAlpha: Float = 0.7f
    /**
     * Keyframes 0, 1, 1 make the value rise to 1 over about the first half of each 3-second cycle
     * and then hold at 1, where alpha is 0, so the ring fades out and stays hidden until the cycle
     * restarts.
     */
    private val onlineAnimation = ValueAnimator.ofFloat(0f, 1f, 1f).apply {
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        duration = 3000L
        addUpdateListener {
            val v = it.animatedValue as Float
            // As v goes from 0 to 1, the scale grows from 1 to 1.2 and the alpha falls from 1 to
            // 0.
            onlineScale = lerp(1f, 1.2f, v)
            onlineAlpha = lerp(1f, 0f, v)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!online || borderColor == 0 || borderWidth == 0) return
        val dx = width * 0.5f
        val dy = height * 0.5f
        // The inset of 1.2 × borderWidth keeps room for the scaled ring. Example: a 100 px view
        // with borderWidth 10 gives radius 50 − 12 = 38, which is 45.6 at full scale.
        val radius = min(width, height) * 0.5f - borderWidth * 1.2f
        borderPaint.alpha = (onlineAlpha * 255).roundToInt()
        canvas.drawCircle(dx, dy, radius * onlineScale, borderPaint)
        // The paint is reused on every frame, so its alpha is reset after drawing.
        borderPaint.alpha = 255
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The animator is cancelled when the view detaches, so it is restarted here if the view is
        // still online.
        if (online) onlineAnimation.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (online) onlineAnimation.cancel()
    }
}
