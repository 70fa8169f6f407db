/*
 * Converts packed ARGB color ints: swaps the alpha byte for a 0..1 fraction, or splits all four
 * bytes into 0..1 floats in A, R, G, B order.
 */
package com.obledex.app.core

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

/**
 * The fraction is scaled and rounded, so 0.5 gives 127.5, which becomes 128.
 */
fun @receiver:ColorInt Int.withAlpha(alpha: Float) =
	ColorUtils.setAlphaComponent(this, (0xFF * alpha).roundToInt())

fun @receiver:ColorInt Int.toArgbColorF() = ArgbColorF(
	(this shr 24 and 0xFF) / 255f,
	(this shr 16 and 0xFF) / 255f,
	(this shr 8 and 0xFF) / 255f,
	(this and 0xFF) / 255f
)
