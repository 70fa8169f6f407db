/*
 * Picks dark text when the colour's brightness is at least 0.5 (0.5 itself gives dark) and bright
 * text below that.
 */
package com.obledex.app.game.gamecard.view

import android.content.Context
import androidx.annotation.ColorInt
import com.obledex.app.core.ColorUtils
import com.obledex.app.game.R

internal fun computeTextColor(context: Context, @ColorInt color: Int): Int {
    val brightness = ColorUtils.brightness(color)
    return if (brightness >= 0.5) context.getColor(R.color.dark_text_color)
    else context.getColor(R.color.bright_text_color)
}
