/*
 * Places the threshold between fromValue and toValue by passing both values and the stored
 * fraction to lerp.
 */
package com.obledex.app.ui.main

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Density
import com.obledex.app.core.utils.lerp

@Immutable
data class FractionalThreshold(
    private val fraction: Float,
) : ThresholdConfig {
    override fun Density.computeThreshold(
        fromValue: Float,
        toValue: Float,
    ): Float = lerp(fromValue, toValue, fraction)
}
