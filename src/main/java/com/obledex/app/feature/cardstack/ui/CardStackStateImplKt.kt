/*
 * Shared values for the card stack: the height of a card's visible header, the easing curve, and a
 * velocity threshold, both sizes in dp.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Suppress("ConstPropertyName")
private const val AnimationSpeed: Float = 1f

internal val visibleCardHeader: Dp = 32.dp

val Interpolator: Easing = LinearOutSlowInEasing
internal val VelocityThreshold: Dp = 125.dp
