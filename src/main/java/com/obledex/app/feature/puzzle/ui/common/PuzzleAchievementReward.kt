/*
 * Draws a puzzle's reward medallion: a gradient disc holding the trophy, which can pulse, plus a
 * jewel reward for daily puzzles and an arc of stars, one per run, along the lower edge of the
 * circle. The trophy is drawn first, so the jewel and stars are drawn over it. Stars are placed
 * only when the box has bounded width and height, because their positions are computed from
 * maxWidth and maxHeight.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.unit.min
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.tournament.domain.models.Trophy
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
internal fun PuzzleAchievementReward(
    puzzle: Puzzle,
    progress: PuzzleProgress?,
    trophy: Trophy?,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    withPulse: Boolean = false
) {
    val colors = EloTheme.colors
    BoxWithConstraints(
        modifier.background(
            Brush.verticalGradient(listOf(colors.contentColor, colors.neutralDarkColor)),
            CircleShape
        )
    ) {
        // Keyed on withPulse, so toggling it creates a fresh Animatable at 1f; with pulsing off
        // the scale stays at 1.
        val scale = remember(withPulse) { Animatable(1f) }
        LaunchedEffect(withPulse) {
            if (!withPulse) return@LaunchedEffect
            // Runs until cancelled: 1 to 1.2 over 1000 ms, then back, forever; changing withPulse
            // cancels it.
            scale.animateTo(
                1.2f,
                infiniteRepeatable(
                    animation = tween(durationMillis = 1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse
                )
            )
        }

        // A null trophy is still drawn, at half opacity.
        PuzzleTrophy(
            trophy,
            gamePackage,
            Modifier
                .align(Alignment.Center)
                .fillMaxSize(0.88461536f)
                .graphicsLayer(
                    scaleX = scale.value,
                    scaleY = scale.value,
                    alpha = if (trophy != null) 1f else 0.5f
                )
        )
        if (puzzle is DailyPuzzle) {
            DailyPuzzleJewelReward(
                puzzle,
                trophy,
                Modifier.Companion
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 6.dp)
                    .size(width = 98.dp, height = 55.dp)
            )
        }
        //------------------------------------------------------
        // Draw circular arc of stars, one per run
        // -----------------------------------------------------
        if (constraints.hasBoundedHeight && constraints.hasBoundedWidth) {
            val centerX: Dp = maxWidth * 0.5f
            val centerY: Dp = maxHeight * 0.5f
            // Half the smaller side, so the star centres lie on the edge of the largest circle
            // that fits the box.
            val r: Dp = min(maxWidth, maxHeight) * 0.5f
            val n = puzzle.runCount
            val delta = if (n > 1) 1.0 / (n - 1) else 1.0
            val degree = if (n < 10) 20 else 15    // Max.angle per star : < 10 : 20°, >=10 : 15°
            // Ten or more runs get smaller stars as well as a smaller per-star arc.
            val starDp: Dp = if (n < 10) 24.dp else 20.dp
            val starDpHalf = starDp * 0.5f
            // Treats degree as a dp arc length per star and turns it into an angle in degrees:
            // with r = 100dp, radial = 20*180/100/PI ≈ 11.46°.
            val radial = degree * 180.0 / r.value / PI
            for (i in 0..<n) {
                // Angles are centred on 90°, which points down because y grows downwards. For n =
                // 5, delta = 0.25, so star 0 sits at ≈118.6° and star 4 at ≈61.4°, 14.3° apart,
                // spanning n*radial.
                val starAngle =
                    Math.toRadians(0.5 * n * radial + 90.0 - i * delta * radial * n).toFloat()
                // Subtracting half the star size turns the offset into the star's top-left corner,
                // so its centre lands on the circle.
                val starX: Dp = cos(starAngle).toFloat() * r + centerX - starDpHalf
                val starY: Dp = sin(starAngle).toFloat() * r + centerY - starDpHalf
                // A null from valueOf falls back to None, so every run still draws a star.
                val starResult = remember(i, puzzle, progress) {
                    DailyPuzzleStar.valueOf(i, puzzle, progress)
                        ?: DailyPuzzleStar.None
                }
                DailyPuzzleStar(
                    starResult, Modifier.Companion
                        .align(Alignment.Companion.TopStart)
                        .offset(x = starX, y = starY)
                        .size(starDp),
                    color = colors.contentColor
                )
            }
        }
    }
}
