/*
 * Holds one particle's animation state: mutable position, alpha, scale and fraction window, plus a
 * fixed size and initial delay.
 */
package com.obledex.app.feature.tournament.ui.shop

import androidx.compose.ui.unit.IntSize

data class GemParticle(
    var x: Float = 0f,
    var y: Float = 0f,
    val size: IntSize,
    var alpha: Float = 0f,
    var scale: Float = 1f,
    var fractionStart: Float = -1f,
    var fractionEnd: Float = 1f,
    val initialDelay: Float
)
