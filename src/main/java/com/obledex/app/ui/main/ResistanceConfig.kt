/*
 * Computes a damped offset for a drag that overshoots a bound, following a quarter sine wave that
 * levels off at basis divided by the factor for that side.
 */
package com.obledex.app.ui.main

import kotlin.math.PI
import kotlin.math.sin
import kotlin.ranges.coerceIn

class ResistanceConfig(
    val basis: Float,
    val factorAtMin: Float = 10f,
    val factorAtMax: Float = 10f,
) {

    fun computeResistance(overflow: Float): Float {
        // Negative overflow uses the min-side factor, otherwise the max-side factor
        val resistanceFactor = if (overflow < 0) factorAtMin else factorAtMax

        // Guard against divide-by-zero in degenerate configs.
        if (resistanceFactor == 0f) return 0f

        // The clamp caps the input at ±basis, and the sign of overflow carries through to the
        // result. For example, with basis 100 and factor 10, an overflow of 50 gives 10 × sin(π/4)
        // ≈ 7.07, while any overflow of 100 or more gives 10.
        val linearProgress = (overflow / basis).coerceIn(-1f, 1f)
        val progress = (PI.toFloat() / 2f) * linearProgress
        val sinVal = sin(progress)

        return (basis / resistanceFactor) * sinVal
    }

    /**
     * Two configs are equal only when all three Float fields match, and hashCode below combines
     * the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResistanceConfig) return false
        return basis == other.basis && factorAtMin == other.factorAtMin && factorAtMax == other.factorAtMax
    }

    override fun hashCode(): Int {
        return (basis.hashCode() * 31 + factorAtMin.hashCode()) * 31 + factorAtMax.hashCode()
    }

    override fun toString(): String {
        return "ResistanceConfig(basis=$basis, factorAtMin=$factorAtMin, factorAtMax=$factorAtMax)"
    }
}
