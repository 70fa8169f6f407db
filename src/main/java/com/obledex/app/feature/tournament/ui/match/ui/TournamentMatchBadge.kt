/*
 * Draws a clickable LiveBadge that, while isPulsing is true, shows two rounded rectangles behind
 * it that grow and fade on a repeating 3-second cycle. Two Animatables hold the progress of each
 * ring. A LaunchedEffect keyed on isPulsing and badgeColor starts or stops them, and drawBehind
 * reads their values on every frame. The second ring uses a different easing, so it moves at a
 * different pace from the first.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalDensity

import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.tournament.ui.tournaments.ui.LiveBadge

import kotlinx.coroutines.launch

@Composable
fun TournamentMatchBadge(badgeLabel : String?, modifier : Modifier = Modifier, isPulsing: Boolean = false, color: Color = EloTheme.colors.baseColor, badgeColor : Color = EloTheme.colors.warningColor2, onClick: () -> Unit = {}) {
    val state1 = remember { Animatable(0f) }
    val state2 = remember { Animatable(0f) }

    // A key change cancels the previous effect's coroutines, and each new animateTo call takes
    // over any animation still running on that Animatable.
    LaunchedEffect(isPulsing, badgeColor) {
        if (!isPulsing) {
            // Stopping animates both values back to 0, where drawBehind draws nothing.
            launch { state1.animateTo(0f) }
            launch { state2.animateTo(0f) }
        } else {
            // infiniteRepeatable restarts by default, so each 3000 ms cycle runs from 0 to 1 and
            // then jumps back to 0.
            launch { state1.animateTo(1f, infiniteRepeatable(tween(3000))) }
            launch { state2.animateTo(1f, infiniteRepeatable(tween(3000, easing = LinearOutSlowInEasing))) }
        }
    }

    val density = LocalDensity.current
    LiveBadge(
        modifier = modifier
            .clickableNoIndication(onClick = onClick)
            // Two rings behind the badge that grow and fade out while pulsing
            .drawBehind {
                if (state1.value == 0f && state2.value == 0f) return@drawBehind;
                // Example: at progress 0.5 the scale is 0.75 + 0.75 × 0.5 = 1.125 and the alpha is
                // 0.5.
                val state1Value = lerp(.75f, 1.5f, state1.value)
                val state2Value = lerp(1f, 0f, state1.value)
                // The top-start corner of the badge shape is resolved for the current draw size
                // and used for all four corners.
                val topStartCorner = EloShapes.badge.topStart.toPx(size, density)
                val cornerRadius1 = CornerRadius(topStartCorner)
                withTransform({
                    // Scaling about the center makes the full-size rectangle grow evenly past
                    // every edge of the badge.
                    scale(state1Value, state1Value, center)
                }) {
                    drawRoundRect(color = badgeColor, cornerRadius = cornerRadius1, alpha = state2Value)
                }
                val animValue1 = lerp(.75f, 1.5f, state2.value)
                val animValue2 = lerp(1f, 0f, state2.value)

                val cornerRadius2 = CornerRadius(topStartCorner)
                withTransform({
                    scale(animValue1, animValue1, center)
                }) {
                    drawRoundRect(color = badgeColor, cornerRadius = cornerRadius2, alpha = animValue2)
                }
            },
        label = badgeLabel,
        color = color,
        badgeColor = badgeColor,
    )
}
