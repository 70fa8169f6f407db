/*
 * Adapts two typed control points into a vectorized Bezier path animation spec, so any type with a
 * vector converter can follow that curve.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec

/**
 * A duration based animation spec whose two control points are converted to [AnimationVector]s and handed to a
 * [VectorizedBezierPathSpec].
 */
internal class BezierPathSpec<T>(
    private val controlPoint1: T,
    private val controlPoint2: T,
    private val durationMillis: Int,
    private val delayMillis: Int = 0,
    private val easing: Easing = LinearEasing,
) : DurationBasedAnimationSpec<T> {

    /**
     * Compose passes the converter for T here, and the same converter turns the start and end
     * values into vectors, so all four points end up in one vector space of equal dimension;
     * duration, delay and easing pass through unchanged.
     */
    override fun <V : AnimationVector> vectorize(converter: TwoWayConverter<T, V>): VectorizedDurationBasedAnimationSpec<V> {
        return VectorizedBezierPathSpec(
            converter.convertToVector(controlPoint1),
            converter.convertToVector(controlPoint2),
            durationMillis,
            delayMillis,
            easing,
        )
    }
}
