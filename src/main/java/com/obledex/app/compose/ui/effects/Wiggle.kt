package com.obledex.app.compose.ui.effects

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Ways to move an element back and forth endlessly to draw the eye to it. Point moves it along its
 * own x axis, as a finger that points at something.
 */
enum class Wiggle(val distance: Dp, val durationMillis: Int) {
	Point(8.dp, 500)
}

/**
 * Moves the element by up to wiggle.distance and back, for as long as it is composed.
 */
fun Modifier.wiggle(wiggle: Wiggle): Modifier = composed {
	val transition = rememberInfiniteTransition(label = "wiggle")
	val fraction = transition.animateFloat(
		initialValue = 0f,
		targetValue = 1f,
		animationSpec = infiniteRepeatable(tween(wiggle.durationMillis), RepeatMode.Reverse),
		label = "wiggle"
	)
	graphicsLayer { translationX = wiggle.distance.toPx() * fraction.value }
}
