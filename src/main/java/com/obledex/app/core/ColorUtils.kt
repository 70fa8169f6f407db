package com.obledex.app.core

import android.graphics.Color
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object ColorUtils {

    private const val INVERSE_255F = 1.0 / 255.0

    /**
     * This is lightness as in HSL: the mean of the largest and smallest channel, with alpha
     * ignored. Pure red gives (1 + 0) / 2 = 0.5.
     */
    fun brightness(color: Int): Float {
        val red: Double = (color shr 16 and 0xFF) / 255.0
        val green: Double = (color shr 8 and 0xFF) / 255.0
        val blue: Double = (color and 0xFF) / 255.0
        return ((max(red, max(green, blue)) + min(red, min(green, blue))) / 2.0).toFloat()
    }

    fun lighten(color: Int, value: Float): Int {
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(color, hsv)
        // Value is capped at 1, so a factor above 1 cannot go past full brightness.
        hsv[2] = min(1f, hsv[2] * value)
        return Color.HSVToColor(hsv)
    }

    fun darken(color: Int, value: Float): Int {
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(color, hsv)
        hsv[2] *= value
        return Color.HSVToColor(hsv)
    }

    /** A neighbour of [color] that stands apart from it: a light colour is darkened, a dark one lightened. */
    fun shift(color: Int): Int = if (brightness(color) > 0.5f) darken(color, 0.8f) else lighten(color, 1.25f)

    /**
     * Returns [color] with its alpha component replaced by [alpha].
     *
     * @param alpha The alpha component [0..255] of the color
     */
    fun alpha(color: Int, alpha: Int): Int {
        require(alpha in 0..255) { "alpha must be between 0 and 255." }
        // The mask keeps the RGB bytes and clears the old alpha before the new byte is shifted in.
        return (color and 0x00FFFFFF) or (alpha shl 24)
    }

    /**
     * Returns [color] with its alpha component replaced by [alpha].
     *
     * @param alpha The alpha component [0..1] of the color
     */
    fun alpha(color: Int, alpha: Float): Int {
        require(alpha in 0f..1f) { "alpha must be between 0 and 255." }
        // Rounding maps 0.5f to 128 (127.5 rounded up).
        return (color and 0x00FFFFFF) or ((alpha * 255).roundToInt() shl 24)
    }

    /**
     * Parse the color string, and return the corresponding color-int.
     * Returns [defaultColor] if string is null or not a valid color representation.
     *
     * @param color string encoding the color
     */
    fun safeParseColor(color: String?, defaultColor: Int) =
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: defaultColor

    fun averageColor(color1: Int, color2: Int, alpha: Int = 255): Int {
        // Each channel is averaged on its own and truncated, so 0x01 and 0x02 give 0x01. Averaging
        // the whole int at once would carry bits between channels.
        val averageBlueTmp = ((color1 and 0xFF) + (color2 and 0xFF)).shr(1) and 0xFF
        val averageGreenTmp =
            ((color1 shr 8 and 0xFF) + (color2 shr 8 and 0xFF)).shr(1) and 0xFF
        val averageRedTmp =
            ((color1 shr 16 and 0xFF) + (color2 shr 16 and 0xFF)).shr(1) and 0xFF

        // Only the low byte of alpha is kept, so 256 wraps to 0.
        return alpha.and(0xFF)
            .shl(24)
            .or(averageRedTmp.shl(16))
            .or(averageGreenTmp.shl(8))
            .or(averageBlueTmp)
    }
}
