/*
 * Holds one layer's animation values; alpha and scale start at zero and live in Compose state, so
 * reading them recomposes.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.runtime.mutableStateOf

internal data class Layer(var scaleVariation: Float = 1f, var offset: Float = 0f) {
    val alphaState = mutableStateOf(0f)
    val scaleState = mutableStateOf(0f)
    val alpha: Float
        get() = alphaState.value
    val scale: Float
        get() = scaleState.value
}
