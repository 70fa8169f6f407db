/*
 * Layer alpha and scale live in Compose state, both starting at 0, so composables reading them
 * recompose on change.
 */
package com.obledex.app.game.gamecard.view.results

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal data class Layer(
    var scaleVariation: Float = 1f,
    var offset: Float = 0f
) {
    val alpha get() = alphaState.value

    val scale get() = scaleState.value

    val alphaState: MutableState<Float> = mutableStateOf(0f)

    val scaleState: MutableState<Float> = mutableStateOf(0f)
}
