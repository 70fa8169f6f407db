/*
 * Holds color choices for game card controls: white buttons with a light gray price area, dimmed
 * secondary icons, and a text color chosen for contrast against a given background.
 */
package com.obledex.app.game.gamecardv2.ui

import android.content.Context

import androidx.annotation.ColorInt
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.obledex.app.billing.ui.common.ButtonWithPriceColors
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.core.ColorUtils
import com.obledex.app.game.R

object GameCardDefaults {
    @Composable
    fun buttonWithPriceColors(): ButtonWithPriceColors =
        ButtonWithPriceColors(
            buttonColors = EloButtonDefaults.whiteButtonColors(),
            priceBackgroundColor = Color(0xFFE4E4E4),
            priceContentColor = Color.Black
        )

    /**
     * The game's content color at 55% alpha, so secondary icons dim with the card's colors.
     */
    @Composable
    fun secondaryIconColors(): IconColors =
        IconColors(content = LocalGameColors.current.content.copy(alpha = 0.55f))

    class IconColors(val content: Color)

    /**
     * A brightness of 0.5 or above, including exactly 0.5, picks the dark text color; anything
     * below picks the bright one.
     */
    fun computeTextColor(context: Context, @ColorInt color: Int): Int {
        return if (ColorUtils.brightness(color) >= 0.5) {
            context.getColor(R.color.dark_text_color)
        } else {
            context.getColor(R.color.bright_text_color)
        }
    }
}
