package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

import com.obledex.app.core.utils.Range

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.delay

/**
 * Waits briefly, then animates [counter] to the points still missing from the upper bound of
 * [points] to [topPointsLimit], never going below zero.
 */
private suspend fun animatePointsCounter(
        counter: Animatable<Int, AnimationVector1D>,
        topPointsLimit: Int,
        points: Range<Int>,
) {
        delay(100.milliseconds)
        // With a limit of 1000, an upper bound of 700 animates to 300 and 1200 animates to 0, over
        // 2000 ms.
        counter.animateTo(
                targetValue = maxOf(topPointsLimit - points.upper, 0),
                animationSpec = tween(2000),
        )
}
