package com.obledex.app.core.android.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withSave
import com.obledex.app.core.android.animation.AnimatorController
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.ui.foundation.R
import kotlin.math.min

/**
 * An [View] which displays a repeating wobbly circle calculated from the dimensions of the view.
 * Set [animate] to start or stop the wobbling.
 */
class WobbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * The color to show for each of the cascading circles. Defaults to [Color.WHITE].
     */
    var color: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    /**
     * This must be a value between 0 and 1. This is the alpha value for the [color].
     */
    var colorAlpha: Float = 0.05f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The number of internal wobbling layers, clamped to a value between 1 and 5.
     */
    var layers: Int = 3
        set(value) {
            // Out-of-range values are clamped, e.g. 7 becomes 5 and 0 becomes 1. This keeps the
            // layer index within the five matrices.
            field = value.coerceIn(1, 5)
            invalidate()
        }

    /**
     * The radius of the wobble circle as a fraction of the smaller view dimension.
     */
    var wobbleRadius: Float = 0.5f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val wobbleMatrix1 = Matrix()
    private val wobbleMatrix2 = Matrix()
    private val wobbleMatrix3 = Matrix()
    private val wobbleMatrix4 = Matrix()
    private val wobbleMatrix5 = Matrix()
    /**
     * onDraw indexes this list by layer number, which is why layers is capped at its size.
     */
    private val wobbleMatrix = listOf(
        wobbleMatrix1,
        wobbleMatrix2,
        wobbleMatrix3,
        wobbleMatrix4,
        wobbleMatrix5
    )
    private val animator: Animator
    private val animatorController: AnimatorController

    init {
        val animations = WobbleViewScaleRotateAnimation(this)
        // All five layer animations run together, even when fewer layers are drawn.
        animator = AnimatorSet().apply {
            playTogether(
                animations.layer1Animation(wobbleMatrix1),
                animations.layer2Animation(wobbleMatrix2),
                animations.layer3Animation(wobbleMatrix3),
                animations.layer4Animation(wobbleMatrix4),
                animations.layer5Animation(wobbleMatrix5),
            )
        }
        animatorController = AnimatorController(
            this,
            animator,
        )
        if (attrs != null) {
            val array = attrs.obtainStyledAttributes(
                context,
                R.styleable.WobbleView,
                defStyleAttr
            )
            if (array != null) {
                try {
                    // The value is read as a plain integer and assigned through the setter.
                    color = array.getInt(R.styleable.WobbleView_color, Color.WHITE)
                    colorAlpha = array.getFloat(
                        R.styleable.WobbleView_colorAlpha,
                        0.05f
                    )
                    // Goes through the setter, so an attribute value outside 1..5 is clamped.
                    layers = array.getInt(R.styleable.WobbleView_layers, 3)
                } finally {
                    array.recycle()
                }
            }
        }
    }

    /**
     * If true then the circle is wobbling and false means the circle is not wobbling.
     */
    var animate: Boolean
        get() {
            return animatorController.isAnimating()
        }
        set(value) {
            animatorController.animate(value)
        }

    override fun onDraw(canvas: Canvas) {
        // Based on the smaller dimension so the circle fits, e.g. 200x100 with 0.5 gives a radius
        // of 50.
        val maxRadius = min(width * wobbleRadius, height * wobbleRadius)
        val circleCenterX = width * 0.5f
        val circleCenterY = height * 0.5f
        paint.color = color
        // Alpha is set after color because setting the color replaces the paint's alpha. For
        // example, 0.05 * 255 = 12.75, which truncates to 12.
        paint.alpha = (colorAlpha * 255).toInt()
        // Every layer draws the same translucent circle through its own matrix, so overlapping
        // layers build up the wobble.
        repeat(times = layers) {
            drawWobble(
                canvas = canvas,
                circleCenterX = circleCenterX,
                circleCenterY = circleCenterY,
                radius = maxRadius,
                matrix = wobbleMatrix[it],
            )
        }
    }

    private fun drawWobble(
        canvas: Canvas,
        circleCenterX: Float,
        circleCenterY: Float,
        radius: Float,
        matrix: Matrix
    ) {
        // The matrix is applied around the circle centre so it scales and rotates about the
        // middle. withSave restores the canvas before the next layer.
        canvas.withSave {
            translate(circleCenterX, circleCenterY)
            concat(matrix)
            translate(-circleCenterX, -circleCenterY)
            drawCircle(circleCenterX, circleCenterY, radius, paint)
        }
    }
}
