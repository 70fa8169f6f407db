/*
 * Draws a row of five rounded squares showing a level from 0 to 5: squares below the level take a
 * step colour and the rest take the background colour. Sizes and colours start from built-in dp
 * and colour defaults in init, and XML attributes may then replace them. onMeasure asks for a size
 * based on levelSize and levelGap, while onDraw sizes each square from the laid-out content height
 * and spaces the squares by levelGap. Setting level clamps it and triggers a redraw, which reads
 * the shared sizes and colors holders.
 */
package com.obledex.app.achievement.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withTranslation
import androidx.core.math.MathUtils
import com.obledex.app.achievement.R
import com.obledex.app.core.utils.dpToPx
import kotlin.math.min

@SuppressLint("CustomViewStyleable")
class AchievementMetricView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {


    /**
     * These dp values are converted to pixels in init before any attribute is read.
     */
    companion object {
        private const val DEFAULT_LEVEL_SIZE_DP = 8f
        private const val DEFAULT_LEVEL_GAP_DP = 2f
        private const val DEFAULT_CORNER_RADIUS_DP = 2f
    }


    /**
     * Holds mutable pixel sizes that onMeasure and onDraw share; init and updateFromAttrs update
     * them in place.
     */
    private data class Sizes(
        var levelSize: Int,
        var levelGap: Int,
        var cornerRadius: Int = 0
    )

    /**
     * Step i is filled when i < level. For level 3, steps 0 and 1 get step1, step 2 gets step2,
     * and steps 3 and 4 get background.
     */
    private data class Colors(
        var background: Int = 0,
        var step1: Int = 0,
        var step2: Int = 0,
        var step3: Int = 0
    ) {
        // Filled steps 0-1 use step1, 2-3 use step2, the rest step3.
        fun colorOf(level: Int, step: Int) = if (level > 0 && level - 1 >= step) {
            if (step >= 0 && step < 2) step1
            else if (2 <= step && step < 4) step2
            else step3
        } else {
            // Level 0 lands here for every step, so all five squares are drawn in the background
            // colour.
            background
        }

    }

    var level: Int = 0
        set(value) {
            // Clamping keeps the value within the five squares, so 7 becomes 5 and -1 becomes 0;
            // invalidate then schedules onDraw with the new colours.
            field = MathUtils.clamp(value, 0, 5)
            invalidate()
        }

    private var sizes: Sizes = Sizes(
        levelSize = 0,
        levelGap = 0
    )


    private var colors: Colors = Colors()


    /**
     * One paint is reused for every square, and only its colour changes between squares.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)


    /**
     * Defaults are set first so that each attribute getter in updateFromAttrs falls back to them
     * when its attribute is absent.
     */
    init {
        sizes.levelSize = context.dpToPx(DEFAULT_LEVEL_SIZE_DP)
        sizes.levelGap = context.dpToPx(DEFAULT_LEVEL_GAP_DP)
        sizes.cornerRadius = context.dpToPx(DEFAULT_CORNER_RADIUS_DP)

        colors.background = Color.GRAY
        colors.step1 = Color.GREEN
        colors.step2 = Color.YELLOW
        colors.step3 = Color.RED



        // When the view is created without attrs, only the defaults apply.
        attrs?.let {
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.AchievementMetricView,
                0, 0
            ).apply {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                try {
                    updateFromAttrs(this)
                } finally {
                    recycle()
                }
            }
        }
    }

    private fun updateFromAttrs(a: TypedArray) {
        // This assignment goes through the level setter, so XML values are clamped too.
        level = a.getInt(R.styleable.AchievementMetricView_level, 0)
        sizes.levelSize = a.getDimensionPixelSize(
            R.styleable.AchievementMetricView_levelSize,
            sizes.levelSize
        )
        sizes.levelGap = a.getDimensionPixelSize(
            R.styleable.AchievementMetricView_levelGap,
            sizes.levelGap
        )
        sizes.cornerRadius = a.getDimensionPixelSize(
            R.styleable.AchievementMetricView_cornerRadius,
            sizes.cornerRadius
        )
        colors.background = a.getColor(
            R.styleable.AchievementMetricView_baseColor,
            colors.background
        )
        colors.step1 = a.getColor(
            R.styleable.AchievementMetricView_step1Color,
            colors.step1
        )
        colors.step2 = a.getColor(
            R.styleable.AchievementMetricView_step2Color,
            colors.step2
        )
        colors.step3 = a.getColor(
            R.styleable.AchievementMetricView_step3Color,
            colors.step3
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Each square's side equals the content height. With height 20 and padding 2 top and
        // bottom, each square is 16 px wide.
        val innerHeight = height - (paddingTop + paddingBottom)
        val innerWidth = innerHeight

        canvas.withTranslation(paddingStart.toFloat(), paddingTop.toFloat()) {
            for (i in 0 until 5) {
                // Squares advance by side plus gap. With side 16 and gap 4, their left edges fall
                // at 0, 20, 40, 60 and 80.
                val left = (innerWidth * i + sizes.levelGap * i).toFloat()
                val size = innerWidth.toFloat()
                val radius = sizes.cornerRadius.toFloat()
                paint.apply {
                    color = colors.colorOf(level, i)
                }


                this.drawRoundRect(
                    left,
                    0f,
                    left + size,
                    size,
                    radius,
                    radius,
                    paint
                )
            }

        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var width = widthSize
        var height = heightSize

        // When height is not fixed, the view wants one square plus vertical padding; under AT_MOST
        // that value is capped at the offered size.
        if (heightMode != MeasureSpec.EXACTLY) {
            val desiredHeight = sizes.levelSize + paddingTop + paddingBottom
            height = if (heightMode == MeasureSpec.AT_MOST) {
                min(desiredHeight, heightSize)
            } else {
                desiredHeight
            }
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            // Five squares and four gaps: with levelSize 16 px and levelGap 4 px, this gives 80 +
            // 16 = 96 px plus horizontal padding.
            val desiredWidth = 5 * sizes.levelSize + 4 * sizes.levelGap + paddingStart + paddingEnd
            width = if (widthMode == MeasureSpec.AT_MOST) {
                min(desiredWidth, widthSize)
            } else {
                desiredWidth
            }
        }

        setMeasuredDimension(width, height)
    }


}
