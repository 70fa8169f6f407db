/*
 * Draws an endless animation in which pairs of ovals are emitted from the left and right edges,
 * tinted with startColor and endColor, and are optionally drawn over a background shape. A
 * ValueAnimator with no practical end drives the animation: on each update it may emit a new pair,
 * lets every Dot update itself, drops the ones that report they are finished, and triggers a
 * redraw. onSizeChanged rebuilds the background path, and onDraw places each dot from its offset
 * and scales relative to `percentage`. Attributes from XML are applied once in init.
 */
package com.obledex.app.core.components.items

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.obledex.app.core.android.animation.AnimatorController
import com.obledex.app.core.android.animation.BezierInterpolator
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.ui.foundation.R
import java.util.LinkedList

class WltAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // xml
    var startColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }
    var endColor = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }
    var percentage = 0.5f
    var backgroundRadius = 0
        set(value) {
            field = value
            invalidate()
        }
    var backgroundPathColor = 0
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Reading or writing this property goes through AnimatorController, which owns starting and
     * stopping the animator.
     */
    var animate: Boolean
        get() = animatorController.isAnimating()
        set(animate) {
            animatorController.animate(animate)
        }

    private val interpolator = BezierInterpolator.EASE_IN_EASE_OUT
    private val dots = LinkedList<Dot>()

    /**
     * Times are in seconds. Because lastEmission starts at minus the delay, the first pair is
     * emitted on the first update after time 0, and after that a new pair appears each time more
     * than 0.8s has passed since the last one.
     */
    private val emissionDelay = 0.8f
    private var lastEmission = -emissionDelay

    /**
     * With a duration of Long.MAX_VALUE the animator effectively never ends, so the update
     * listener acts as a frame clock that reads currentPlayTime.
     */
    private val animator =
        ValueAnimator.ofInt(0).setDuration(Long.MAX_VALUE)
    private val animatorController: AnimatorController

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val backgroundPath = Path()

    init {
        // The play time is converted from milliseconds to seconds. Invalidation is skipped when no
        // dots remain, which avoids redrawing an empty view.
        animator.addUpdateListener {
            with(it.currentPlayTime / 1000f) {
                processNewEmission(this)
                updateDots(this)
                if (dots.isNotEmpty()) invalidate()
            }
        }
        animatorController = AnimatorController(this@WltAnimationView, animator)

        if (attrs != null) {
            // The typed array is recycled in finally even when reading an attribute throws.
            attrs.obtainStyledAttributes(context, R.styleable.WltAnimationView, defStyleAttr)?.let {
                try {
                    startColor =
                        it.getColor(R.styleable.WltAnimationView_startColor, Color.WHITE)
                    endColor =
                        it.getColor(R.styleable.WltAnimationView_endColor, Color.BLACK)
                    backgroundRadius =
                        it.getDimensionPixelSize(R.styleable.WltAnimationView_backgroundRadius, 0)
                    backgroundPathColor =
                        it.getColor(R.styleable.WltAnimationView_backgroundPathColor, 0)
                    percentage =
                        it.getFloat(R.styleable.WltAnimationView_percentage, 0.5f)
                    animate =
                        it.getBoolean(R.styleable.WltAnimationView_animate, false)
                } finally {
                    it.recycle()
                }
            }
        }

        paint.color = Color.WHITE
    }

    /**
     * The background is the view's rectangle with its left and right sides replaced by cubic
     * curves whose control points lie a third of backgroundRadius inside each edge, at one and two
     * thirds of the height, so both sides bow inward.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val width = w.toFloat()
        val radiusThird = backgroundRadius / 3f
        val heightThird = h / 3f

        backgroundPath.reset()
        backgroundPath.moveTo(0f, 0f)
        backgroundPath.lineTo(width, 0f)
        backgroundPath.cubicTo(
            width - radiusThird,
            heightThird,
            width - radiusThird,
            heightThird * 2,
            width,
            h.toFloat()
        )
        backgroundPath.lineTo(0f, h.toFloat())
        backgroundPath.cubicTo(
            radiusThird,
            heightThird * 2,
            radiusThird,
            heightThird,
            0f,
            0f
        )
        backgroundPath.close()

        // In the layout preview no animation runs, so four fixed dots are added (small and large,
        // one of each per side) to give the preview something to show.
        if (isInEditMode) {
            dots.clear()
            dots.add(
                Dot(
                    scaleY = 0.1f,
                    offset = 0.1f
                )
            )
            dots.add(
                Dot(
                    scaleY = 0.1f,
                    offset = 0.1f,
                    gravity = Gravity.END
                )
            )
            dots.add(
                Dot(
                    scaleX = 1f,
                    scaleY = 1f,
                    offset = 1f
                )
            )
            dots.add(
                Dot(
                    scaleX = 1f,
                    scaleY = 1f,
                    offset = 1f,
                    gravity = Gravity.END
                )
            )
        }
    }

    private fun processNewEmission(elapsedTime: Float) {
        // add new emission
        if (elapsedTime - lastEmission > emissionDelay) {
            lastEmission = elapsedTime
            // add left dot
            dots.add(
                Dot(
                    startTime = elapsedTime,
                    gravity = Gravity.START,
                    interpolator = interpolator
                )
            )
            // add right dot
            dots.add(
                Dot(
                    startTime = elapsedTime,
                    gravity = Gravity.END,
                    interpolator = interpolator
                )
            )
        }
    }

    private fun updateDots(elapsedTime: Float) {
        // The iterator's own remove() is used so that finished dots can be dropped while iterating
        // without a ConcurrentModificationException.
        with(dots.iterator()) {
            forEach {
                if (!it.update(elapsedTime)) {
                    remove()
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val radiusTwoThird = backgroundRadius / 2f

        // A START dot sits at radiusTwoThird + offset*baseX and an END dot at width -
        // radiusTwoThird - offset*inverseBaseX, so at offset 1 both reach width*percentage. For
        // example, with width 300, backgroundRadius 20 and percentage 0.7: baseX = 200 and
        // inverseBaseX = 80, so both dots land at x = 210.
        val baseX = width * percentage - radiusTwoThird
        val inverseBaseX = width - radiusTwoThird - width * percentage
        val baseY = height / 3f
        val endY = height / 2f

        // Dots on the chosen side are drawn first and the others on top, so with percentage >= 0.5
        // the START dots cover the END dots where they overlap.
        val gravity = if (percentage >= 0.5f) Gravity.END else Gravity.START

        canvas.apply {
            // background
            if (backgroundPathColor != 0) {
                paint.color = backgroundPathColor
                drawPath(backgroundPath, paint)
            }
            // dots
            dots.filter { it.gravity == gravity }.forEach {
                drawDot(it, radiusTwoThird, inverseBaseX, baseX, this, baseY, endY)
            }
            dots.filter { it.gravity != gravity }.forEach {
                drawDot(it, radiusTwoThird, inverseBaseX, baseX, this, baseY, endY)
            }
        }
    }

    private fun drawDot(
        dot: Dot,
        radiusTwoThird: Float,
        inverseBaseX: Float,
        baseX: Float,
        canvas: Canvas,
        baseY: Float,
        endY: Float
    ) {
        val x = if (dot.gravity == Gravity.END) {
            width - radiusTwoThird - dot.offset * inverseBaseX
        } else {
            radiusTwoThird + dot.offset * baseX
        }
        // left and top
        val cx1 = x - dot.scaleX * baseY
        val ty = endY - dot.scaleY * baseY
        // right and bottom
        val cx2 = x + dot.scaleX * baseY
        val by = endY + baseY * dot.scaleY
        // color
        paint.color = if (dot.gravity == Gravity.START) startColor else endColor
        // Alpha is set after the colour because assigning a colour also replaces the paint's
        // alpha.
        paint.alpha = 242
        // draw
        canvas.drawOval(
            cx1,
            ty,
            cx2,
            by,
            paint
        )
    }
}
