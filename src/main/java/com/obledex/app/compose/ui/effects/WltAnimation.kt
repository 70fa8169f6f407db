/*
 * Draws a bar split at percentage, with dots moving in from both ends toward the split, clipped to
 * the background shape. One coroutine adds a START and an END dot every 800 ms, passes each pair a
 * 0 to 1 animation value over 5 s, then removes them. The Canvas reads the shared dot list and
 * draws the dots for both sides.
 */
package com.obledex.app.compose.ui.effects

import android.view.Gravity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.core.android.animation.BezierInterpolator
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun WltAnimation(
    startColor: Color,
    endColor: Color,
    percentage: Float,
    modifier: Modifier = Modifier,
    backgroundRadius: Dp = 15.dp,
    backgroundPathColor: Color = Color.Unspecified
) {
    // Keyed on backgroundRadius, so the shape is only rebuilt when the radius changes.
    val shape = remember(backgroundRadius) { WLTBackgroundShape(backgroundRadius) }

    val dots = remember {
        mutableStateListOf<Dot>()
    }

    // Keyed on Unit, so the spawn loop starts once per composition and is cancelled with it,
    // together with every pair coroutine it started.
    LaunchedEffect(Unit) {
        launch {
            // Spawn a new pair of dots every 800 ms, each animating for 5 s
            while (isActive) {
                // Each pair runs in its own child coroutine, so the loop does not wait for the 5 s
                // animation. With a new pair every 800 ms, about seven pairs (14 dots) are alive
                // at once.
                launch {
                    val gravity = Gravity.START
                    val start = Dot(
                        gravity, BezierInterpolator.EASE_IN_EASE_OUT
                    )
                    val end = Dot(
                        Gravity.END, BezierInterpolator.EASE_IN_EASE_OUT
                    )
                    dots.add(start)
                    dots.add(end)
                    // Each frame passes the linear 0 to 1 value to both dots, which use their own
                    // interpolator. The pair is removed only after the animation finishes.
                    Animatable(0f).animateTo(1f, tween(5000, easing = LinearEasing)) {
                        start.update(value)
                        end.update(value)
                    }
                    dots.remove(start)
                    dots.remove(end)
                }
                delay(800.milliseconds)
            }
        }
    }



    Canvas(
        modifier = modifier
    ) {
        // Half the background radius in pixels, used as the inset from each end of the bar.
        val backgroundRadiusThird = backgroundRadius.toPx() / 2f
        // Travel length for each side, ending at the split. For example, width 300, percentage 0.4
        // and inset 15 give widthStart 105 and widthEnd 165. As offset goes from 0 to 1, a start
        // dot moves from 15 to 120 and an end dot from 285 to 120.
        val widthStart = size.width * percentage - backgroundRadiusThird
        val widthEnd = size.width - backgroundRadiusThird - size.width * percentage
        val radius = size.height / 3f
        val y = size.height / 2f
        // The side holding at least half of the bar (END at 0.5 or more) has its dots drawn first.
        val ega = if (percentage >= .5f) Gravity.END else Gravity.START
         // The cast requires the shape to produce a path outline. Any other outline type throws
         // here.
         with(shape.createOutline(size, layoutDirection, this).let { it as Outline.Generic }.path) {
            if (backgroundPathColor != Color.Unspecified) {
                drawPath(this, backgroundPathColor)
            }
            // Intersect clipping hides the parts of dots that fall outside the background path.
            clipPath(this, clipOp = ClipOp.Intersect) {
                // Dots of the dominant side are drawn first, the others on top
                val color = if (ega == Gravity.START) startColor else endColor
                dots.filter {
                    it.gravity == ega
                }.forEach {
                    drawDot(
                        dot = it,
                        backgroundRadiusThird = backgroundRadiusThird,
                        widthEnd = widthEnd,
                        widthStart = widthStart,
                        radius = radius,
                        y = y,
                        width = size.width,
                        color = color
                    )
                }
                val color2 = if (ega == Gravity.START) endColor else startColor
                dots.filter {
                    it.gravity != ega
                }.forEach {
                    drawDot(
                        dot = it,
                        backgroundRadiusThird = backgroundRadiusThird,
                        widthEnd = widthEnd,
                        widthStart = widthStart,
                        radius = radius,
                        y = y,
                        width = size.width,
                        color = color2
                    )
                }
            }
        }


    }

}

private fun DrawScope.drawDot(
    dot: Dot,
    backgroundRadiusThird: Float,
    widthEnd: Float,
    widthStart: Float,
    radius: Float,
    y: Float,
    width: Float,
    color: Color
) {
    // End dots are measured leftward from the right inset, and start dots rightward from the left
    // inset.
    val x = when (dot.gravity) {
        Gravity.END -> width - backgroundRadiusThird - dot.offset * widthEnd
        else -> backgroundRadiusThird + dot.offset * widthStart
    }
    // The oval is centred on (x, y). Its half-extents are radius (a third of the height) times
    // each scale, so scale 1 gives a circle two-thirds of the bar's height.
    val sx = x - dot.scaleX * radius
    val ex = x + dot.scaleX * radius
    val sy = y - dot.scaleY * radius
    val ey = y + dot.scaleY * radius
    drawOval(
        color = color,
        topLeft = Offset(sx, sy),
        size = Size(
            width = ex - sx,
            height = ey - sy
        )
    )
}
