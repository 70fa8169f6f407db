/*
 * Graphics-layer block that copies the alpha state's current value into the layer's alpha each
 * time it runs.
 */
package com.obledex.app.ui.test

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class AlphaLayer(private val alpha: State<Float>) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = alpha.value
    }
}
