/*
 * Interpolator that maps inputs in 0..1 linearly between evenly spaced sample values, and clamps
 * inputs outside that range to 0 or 1.
 */
package com.obledex.app.core.android.animation

import android.view.animation.Interpolator
import kotlin.math.min

class LookupTableInterpolator(private val values: FloatArray) : Interpolator {

    /**
     * Needs at least two values; for example, 5 values give a step of 0.25.
     */
    private val stepSize = 1f / (values.size - 1)

    override fun getInterpolation(input: Float): Float {
        if (input >= 1.0f) {
            return 1.0f
        }

        if (input <= 0f) {
            return 0f
        }
        // The min keeps position + 1 inside the array.
        val position: Int = min(
            (input * (values.size - 1)).toInt(),
            values.size - 2
        ) // ROUNDED DOWN
        val quantized = position * stepSize
        val diff: Float = input - quantized
        // For example, with 5 values and input 0.6, position is 2, quantized is 0.5, weight is
        // 0.4, and the result is values[2] + 0.4 × (values[3] − values[2]).
        val weight: Float = diff / stepSize
        return values[position] + weight * (values[position + 1] - values[position])
    }

}
