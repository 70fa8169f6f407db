/*
 * Puts the threshold offset pixels from fromValue, toward toValue. For example, 56px from 300
 * toward 0 gives 244, and equal values return fromValue.
 */
package com.obledex.app.ui.main

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlin.math.sign

@Immutable
data class FixedThreshold private constructor(private val offset: Dp) : ThresholdConfig {
    override fun Density.computeThreshold(
        fromValue: Float,
        toValue: Float,
    ): Float = fromValue + offset.toPx() * sign(toValue - fromValue)
}
