/*
 * Draws a soft round confetto. A radial gradient shader, built once per instance, keeps the colour
 * solid out to half the radius and then blends toward the second stop at the edge. Each frame the
 * circle is scaled about its centre by animation progress, and the library is given the diameter
 * as its box size.
 */
package com.obledex.app.achievement.view.confetti

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.utils.lerp
import com.github.jinatonic.confetti.confetto.Confetto

class AchievementCircleConfetto(
    private val color: Int,
    private val radius: Float
) : Confetto() {
    /**
     * Truncated to Int: a radius of 7.6f gives 15.2, so 15.
     */
    private val diamater = (2 * radius).toInt()
    /**
     * Centred at (radius, radius), the same point drawInternal draws the circle at, so in the
     * translated canvas the gradient lines up with the shape.
     */
    private val gradient = RadialGradient(
        radius,
        radius,
        radius,
        intArrayOf(
            color,
            ColorUtils.alpha(color, 0f)
        ),
        floatArrayOf(
            .5f,
            1f
        ),
        Shader.TileMode.CLAMP
    )

    override fun getWidth(): Int {
        return diamater
    }

    override fun getHeight(): Int {
        return diamater
    }

    /**
     * Adds a fill style, the colour and the gradient shader on top of the library's default paint
     * setup.
     */
    override fun configurePaint(paint: Paint) {
        super.configurePaint(paint)

        paint.style = Paint.Style.FILL
        paint.color = color
        paint.shader = gradient
    }

    override fun drawInternal(
        canvas: Canvas, matrix: Matrix, paint: Paint, x: Float, y: Float, rotation: Float,
        percentageAnimated: Float
    ) {
        val percentAppeared = lerp(.25f, 1f, percentageAnimated)

        val translateSave = canvas.save()
        canvas.translate(x, y)
        try {
            val scaleSave = canvas.save()
            // With the pivot at the centre, the scaled-down circle stays centred in its
            // diameter-sized box instead of shrinking toward the top-left corner.
            canvas.scale(
                /* sx = */ percentAppeared,
                /* sy = */ percentAppeared,
                /* px = */ radius,
                /* py = */ radius
            )
            try {
                canvas.drawCircle(radius, radius, radius, paint)
            }
            finally {
                canvas.restoreToCount(scaleSave)
            }
        }
        finally {
            canvas.restoreToCount(translateSave)
        }
    }
}
