/*
 * Animates a two-dimensional value along a cubic Bézier curve whose ends are the initial and
 * target values and whose inner control points are fixed at construction. getValueFromNanos turns
 * play time into an eased fraction and evaluates the curve at it. getVelocityFromNanos compares
 * positions sampled one millisecond apart through getValueFromMillis.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec

internal class VectorizedBezierPathSpec<V : AnimationVector>(
    private val controlPoint1: V,
    private val controlPoint2: V,
    override val durationMillis: Int,
    override val delayMillis: Int,
    private val easing: Easing = LinearEasing,
) : VectorizedDurationBasedAnimationSpec<V> {

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V {
        // Vectors other than AnimationVector2D throw IllegalArgumentException here, because the
        // curve points are cast to AnimationVector2D.
        require(initialValue is AnimationVector2D)
        require(targetValue is AnimationVector2D)

        // Clamping keeps the fraction within 0 to 1. For example, with durationMillis 400 and no
        // delay, a play time of 100 ms gives 0.25 before easing.
        val playTimeMillis = clampPlayTime(playTimeNanos / 1_000_000).toInt()
        val fraction = easing.transform(playTimeMillis / durationMillis.toFloat())

        @Suppress("UNCHECKED_CAST")
        return computeBezierCurve<V>(
            t = fraction,
            p1 = initialValue as AnimationVector2D,
            p2 = controlPoint1 as AnimationVector2D,
            p3 = controlPoint2 as AnimationVector2D,
            p4 = targetValue as AnimationVector2D,
        )
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ): V {
        val playTimeMillis = clampPlayTime(playTimeNanos / 1_000_000)
        // At or before the start there is no earlier sample, so the incoming velocity is returned.
        if (playTimeMillis <= 0) return initialVelocity

        val previousValue = getValueFromMillis(
            playTimeMillis = playTimeMillis - 1,
            start = initialValue,
            end = targetValue,
            startVelocity = initialVelocity,
        ) as AnimationVector2D
        val currentValue = getValueFromMillis(
            playTimeMillis = playTimeMillis,
            start = initialValue,
            end = targetValue,
            startVelocity = initialVelocity,
        ) as AnimationVector2D

        // Multiplying the one-millisecond difference by 1,000 gives a per-second rate.
        @Suppress("UNCHECKED_CAST")
        return AnimationVector2D(
            v1 = (previousValue.v1 - currentValue.v1) * 1_000f,
            v2 = (previousValue.v2 - currentValue.v2) * 1_000f,
        ) as V
    }
}
