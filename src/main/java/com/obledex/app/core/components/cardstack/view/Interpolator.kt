/*
 * Easing curves driven by one exponent factor: getInterpolation eases out and
 * interpolateAcceleration eases in, each with a squared fast path for factor 1.
 */
package com.obledex.app.core.components.cardstack.view

internal class Interpolator(val factor: Float = 1.0F) {
    internal fun getInterpolation(input: Float): Float {
        // Decelerating curve 1-(1-t)^(2·factor); at t=0.5 this gives 0.75 with factor 1 and 0.9375
        // with factor 2.
        return if (factor == 1.0f) {
            1.0f - (1.0f - input) * (1.0f - input)
        } else {
            (1.0 - Math.pow(
                (1.0f - input).toDouble(),
                (2 * factor).toDouble()
            )).toFloat()
        }
    }

    internal fun interpolateAcceleration(input: Float): Float {
        // Accelerating curve t^factor, except that factor 1 uses t squared; t=0.5 gives 0.25 for
        // factor 1 and 0.125 for factor 3.
        return if (factor == 1.0f) input * input else Math.pow(
            input.toDouble(),
            factor.toDouble()
        )
            .toFloat()
    }
}
