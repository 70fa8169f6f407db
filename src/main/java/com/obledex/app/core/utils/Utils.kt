/*
 * Linear interpolation helpers where fraction 0 yields the first value and 1 yields the last.
 */
package com.obledex.app.core.utils

import kotlin.math.roundToInt

fun lerp(startValue: Float, endValue: Float, fraction: Float): Float {
    return startValue + fraction * (endValue - startValue)
}

fun lerp(startValue: Int, endValue: Int, fraction: Float): Int {
    // The result is computed in floating point and then rounded, so lerp(0, 3, 0.5f) gives 1.5,
    // which rounds to 2.
    return (startValue + fraction * (endValue - startValue)).roundToInt()
}

/**
 * Each half of the fraction range covers one segment at double speed, so 0.25 lands halfway
 * between start and mid.
 */
fun lerp(startValue: Float, midValue: Float, endValue: Float, fraction: Float): Float {
    return (if (fraction < 0.5f) {
        startValue + fraction * 2.0f * (midValue - startValue)
    } else {
        midValue + (fraction - 0.5f) * 2.0f * (endValue - midValue)
    })
}

fun lerp(fraction: Float, vararg values: Float): Float {
    return when (values.size) {
        0 -> 0.0f
        1 -> values[0]
        2 -> values[0] + fraction * (values[1] - values[0])
        else -> {
            // With four values the step is 1/3. A fraction of 0.5 skips one segment, leaving 1/6,
            // which rescales to 0.5 between values[1] and values[2].
            val step = 1.0f / (values.size - 1)
            var remaining = fraction
            var start = 0
            // Walk forward to the segment that contains the fraction
            while (remaining > step) {
                remaining -= step
                start++
            }
            val lerp = remaining * (values.size - 1)
            values[start] + lerp * (values[start + 1] - values[start])
        }
    }
}
