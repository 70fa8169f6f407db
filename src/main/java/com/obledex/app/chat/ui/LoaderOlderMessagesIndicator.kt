/*
 * Draws a pill-shaped pull indicator for loading older chat messages that follows a
 * PullRefreshState through pullRefreshIndicatorTransform. It shows a spinner while refreshing, and
 * otherwise an arc with an arrowhead that grows and turns as the user pulls. The label and arrow
 * fade from MinAlpha to MaxAlpha once progress reaches 1. ArrowValues turns progress into angles
 * and a scale, CircularArrowIndicator draws the arc, and drawArrow rebuilds one shared Path on
 * every draw and rotates it to the arc's end.
 */
package com.obledex.app.chat.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefreshIndicatorTransform
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.R
import com.obledex.app.compose.ui.EloTheme
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoaderOlderMessagesIndicator(
    refreshing: Boolean,
    state: PullRefreshState,
    modifier: Modifier = Modifier,
    scale: Boolean = false
) {
    val elevation = 6.dp

    // When an elevation overlay is provided, the base color is tinted for the 6 dp elevation; when
    // none is provided, the plain base color is used.
    val backgroundColor = LocalElevationOverlay.current?.apply(
        color = EloTheme.colors.baseColor,
        elevation = elevation
    ) ?: EloTheme.colors.baseColor

    val shape = RoundedCornerShape(50)

    // Keyed on state, derivedStateOf notifies readers only when progress crosses 1, not on every
    // small change in progress.
    val targetAlpha = remember(state) {
        derivedStateOf { if (state.progress >= 1f) MaxAlpha else MinAlpha }
    }

    // Animates linearly over 300 ms between 0.3 and 1 each time the threshold is crossed in either
    // direction.
    val alpha = animateFloatAsState(
        targetValue = targetAlpha.value,
        animationSpec = AlphaTween
    )

    // The transform comes first so the shadow and background move and scale with the pull, and
    // clip = true keeps the content inside the pill.
    Box(
        modifier = modifier
            .pullRefreshIndicatorTransform(
                state = state,
                scale = scale
            )
            .shadow(elevation, shape, clip = true)
            .background(backgroundColor, shape),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The lambda's refreshing shadows the parameter: it is the state currently being faded
            // in or out over 100 ms.
            Crossfade(
                targetState = refreshing,
                animationSpec = tween(CrossfadeDurationMs)
            ) { refreshing ->
                if (refreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = EloTheme.colors.contentColor,
                        strokeWidth = 2.dp
                    )
                } else {
                    // Gets the same animated alpha as the label, so both dim together below full
                    // pull.
                    CircularArrowIndicator(
                        state = state,
                        color = EloTheme.colors.contentColor,
                        alpha = alpha.value,
                        modifier = Modifier.size(14.dp)
                    )
                }
            }

            Text(
                modifier = Modifier.alpha(alpha.value),
                text = stringResource(id = R.string.chat_load_older_messages),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.caption
            )
        }
    }
}

@Composable
@ExperimentalMaterialApi
private fun CircularArrowIndicator(
    state: PullRefreshState,
    color: Color,
    alpha: Float,
    modifier: Modifier
) {
    // Kept across recompositions and reset inside drawArrow before each use, so no path is
    // allocated per frame.
    val path = remember { Path().apply { fillType = PathFillType.EvenOdd } }

    Canvas(modifier.semantics(mergeDescendants = false) {}) {
        // Progress is read inside the draw block, so changes in progress redraw the canvas.
        val values = ArrowValues(state.progress)

        rotate(values.rotation) {
            // ArcRadius plus half the stroke, 5.5 + 1 = 6.5 dp, in a square centered on the
            // canvas.
            val arcRadius = ArcRadius.toPx() + StrokeWidth.toPx() / 2f
            val arcBounds = Rect(
                center.x - arcRadius,
                center.y - arcRadius,
                center.x + arcRadius,
                center.y + arcRadius
            )
            // The sweep works out to MaxProgressArc × adjustedPercent × 360, so a full pull gives
            // 0.8 × 360 = 288°.
            drawArc(
                color = color,
                alpha = alpha,
                startAngle = values.startAngle,
                sweepAngle = values.endAngle - values.startAngle,
                useCenter = false,
                topLeft = arcBounds.topLeft,
                size = arcBounds.size,
                style = Stroke(
                    width = StrokeWidth.toPx(),
                    cap = StrokeCap.Square
                )
            )
            drawArrow(path, arcBounds, color, alpha, values)
        }
    }
}

// Computes the arc angles, rotation and arrow scale for the given pull progress.
@OptIn(ExperimentalMaterialApi::class)
private fun ArrowValues(
    progress: Float
): ArrowValues {
    // Progress of 0.4 or less gives 0, 0.7 gives 0.3 × 5/3 = 0.5, and 1 or more gives 1.
    val adjustedPercent = max(min(1f, progress) - .4f, 0f) * 5 / 3
    // Tension measures overshoot past 1, clamped to 0..2. t − t²/4 then rises from 0 to 1, so
    // progress 2 gives t = 1 and a value of 0.75.
    val linearTension = abs(progress) - 1f
    val clampedTension = linearTension.coerceAtLeast(0f).coerceAtMost(2f)
    val tensionPercent = clampedTension - clampedTension.pow(2) / 4
    // At progress 0 the rotation is −0.125, so both angles are −45°. At progress 1 it is 0.075,
    // giving a start of 27° and an end of 0.875 × 360 = 315°.
    val rotation = (0.4f * adjustedPercent - 0.25f + tensionPercent) * 0.5f
    val startAngle = rotation * 360
    val endAngle = (MaxProgressArc * adjustedPercent + rotation) * 360
    return ArrowValues(
        rotation,
        startAngle,
        endAngle,
        min(1f, adjustedPercent)
    )
}

/**
 * The rotation, the arc's start and end angles and the arrow's scale for one pull progress.
 */
private class ArrowValues(
    val rotation: Float,
    val startAngle: Float,
    val endAngle: Float,
    val scale: Float
)

private fun DrawScope.drawArrow(
    arrow: Path,
    bounds: Rect,
    color: Color,
    alpha: Float,
    values: ArrowValues
) {
    arrow.apply {
        // The path is shared between draws, so the previous triangle must be cleared first.
        reset()
        moveTo(0f, 0f) // Move to left corner
        lineTo(x = ArrowWidth.toPx() * values.scale, y = 0f) // Line to right corner

        // Line to tip of arrow
        lineTo(
            x = ArrowWidth.toPx() * values.scale / 2,
            y = ArrowHeight.toPx() * values.scale
        )

        // The triangle so far has its base along y = 0 with the tip 5 dp × scale below it, and it
        // grows with scale from nothing.
        val radius = min(bounds.width, bounds.height) / 2f
        val inset = ArrowWidth.toPx() * values.scale / 2f
        // Centers the triangle's base on the arc's point at angle 0 (right of center), offset down
        // by half the stroke.
        translate(
            Offset(
                x = radius + bounds.center.x - inset,
                y = bounds.center.y + StrokeWidth.toPx() / 2f
            )
        )
        close()
    }

    /**
     * Rotates about the canvas center, carrying the arrow from angle 0 to the arc's end.
     */
    rotate(degrees = values.endAngle) {
        drawPath(path = arrow, color = color, alpha = alpha)
    }
}

/**
 * Radius to the inner edge of the arc stroke, in a 14 dp canvas.
 */
private val ArcRadius = 5.5.dp

private val StrokeWidth = 2.dp

private val ArrowWidth = 10.dp

private val ArrowHeight = 5.dp

// The alpha of the [LoaderOlderMessagesIndicator] component.
private const val MinAlpha = 0.3f

/**
 * Alpha used once progress reaches 1.
 */
private const val MaxAlpha = 1f

// The duration of the [LoaderOlderMessagesIndicator] crossfade progression animation.
private const val CrossfadeDurationMs = 100

/**
 * Fraction of a full turn the arc covers when adjustedPercent is 1.
 */
private const val MaxProgressArc = 0.8f

private val AlphaTween = tween<Float>(durationMillis = 300, easing = LinearEasing)
