/*
 * Holds one particle's mutable position, alpha, scale and fraction range, plus fixed size and
 * delay.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.ui.unit.IntSize

internal data class GemParticle(
    var x: Float = 0f,
    var y: Float = 0f,
    val size: IntSize,
    var alpha: Float = 0f,
    var scale: Float = 1f,
    var fractionStart: Float = -1f,
    var fractionEnd: Float = 1f,
    val initialDelay: Float,
)
