/*
 * Colour held as four float channels that packs into an ARGB int, averages with another colour and
 * judges darkness by weighted luminance.
 */
package com.obledex.app.core

import kotlin.math.roundToInt

data class ArgbColorF(
    val a: Float,
    val r: Float,
    val g: Float,
    val b: Float,
) {
    val rgbString = "$r,$g,$b"

    /**
     * Each channel is scaled by 255 and rounded, so channels in 0..1 map to bytes; for example
     * a=1, r=0.5 gives 0xFF80xxxx.
     */
    val argbColor
        get() = (a * 255f).roundToInt() shl 24 or
                ((r * 255f).roundToInt() shl 16) or
                ((g * 255f).roundToInt() shl 8) or
                (b * 255f).roundToInt()

    fun average(other: ArgbColorF, alpha: Float = 1f) =
        ArgbColorF(
            a = alpha,
            r = (r + other.r) * 0.5f,
            g = (g + other.g) * 0.5f,
            b = (b + other.b) * 0.5f,
        )

    fun isDark(): Boolean {
        return (0.2126 * r + 0.7152 * g + 0.0722 * b) < 0.5f
    }
}
