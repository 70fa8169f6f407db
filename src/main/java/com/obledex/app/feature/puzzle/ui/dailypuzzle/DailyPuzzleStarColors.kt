/*
 * Maps each DailyPuzzleStar to a text color and a vertical gradient brush, picking a light or dark
 * palette from a theme flag. The composable lookups read EloTheme for the default flag and for the
 * fallback. The EloColors overload takes those theme values as a parameter instead. A star missing
 * from a map falls back to the theme's content color for text, or to a solid base color for
 * gradients.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar

object DailyPuzzleStarColors {

    /**
     * For Blue, Silver and Gold, the light text color equals the first stop of that star's light
     * gradient; Ruby's does not.
     */
    private val lightTextColor: Map<DailyPuzzleStar, Color> = mapOf(

        DailyPuzzleStar.Blue to Color(0xFF0081BA),

        DailyPuzzleStar.Silver to Color(0xFF50676C),

        DailyPuzzleStar.Gold to Color(0xFFFF8B14),

        DailyPuzzleStar.Ruby to Color(0xFFE228A1)
    )

    /**
     * Ruby uses the same text color in both themes.
     */
    private val darkTextColor: Map<DailyPuzzleStar, Color> = mapOf(
        DailyPuzzleStar.Blue to Color(0xFF55DFFF),
        DailyPuzzleStar.Silver to Color(0xFFBFCCCF),
        DailyPuzzleStar.Gold to Color(0xFFFFE202),
        DailyPuzzleStar.Ruby to Color(0xFFE228A1)
    )

    private val lightGradient: Map<DailyPuzzleStar, Brush> = mapOf(
        DailyPuzzleStar.Blue to Brush.verticalGradient(listOf(Color(0xFF0081BA), Color(0xFF55DFFF))),
        DailyPuzzleStar.Silver to Brush.verticalGradient(listOf(Color(0xFF50676C), Color(0xFFBFCCCF))),
        DailyPuzzleStar.Gold to Brush.verticalGradient(listOf(Color(0xFFFF8B14), Color(0xFFFFE202))),
        DailyPuzzleStar.Ruby to Brush.verticalGradient(listOf(Color(0xFF740A41), Color(0xFFE228A1)))
    )

    /**
     * For Blue, Silver and Gold, the stops reverse the light gradient's order; Ruby keeps the same
     * order in both themes.
     */
    private val darkGradient: Map<DailyPuzzleStar, Brush> = mapOf(
        DailyPuzzleStar.Blue to Brush.verticalGradient(listOf(Color(0xFF55DFFF), Color(0xFF0081BA))),
        DailyPuzzleStar.Silver to Brush.verticalGradient(listOf(Color(0xFFBFCCCF), Color(0xFF50676C))),
        DailyPuzzleStar.Gold to Brush.verticalGradient(listOf(Color(0xFFFFE202), Color(0xFFFF8B14))),
        DailyPuzzleStar.Ruby to Brush.verticalGradient(listOf(Color(0xFF740A41), Color(0xFFE228A1)))
    )

    @Composable
    fun textColor(star: DailyPuzzleStar, isLight: Boolean = EloTheme.colors.isLight): Color {
        // The isLight default is read from EloTheme at each call, so passing it only forces a
        // palette.
        return (if (isLight) lightTextColor[star] else darkTextColor[star])
            ?: EloTheme.colors.contentColor
    }

    fun textColor(star: DailyPuzzleStar, colors: EloColors): Color {
        return (if (colors.isLight) lightTextColor[star] else darkTextColor[star])
            ?: colors.contentColor
    }

    @Composable
    fun gradient(star: DailyPuzzleStar, isLight: Boolean = EloTheme.colors.isLight): Brush {
        // The fallback is wrapped in SolidColor so the result is always a Brush.
        return (if (isLight) lightGradient[star] else darkGradient[star])
            ?: SolidColor(EloTheme.colors.baseColor)
    }
}
