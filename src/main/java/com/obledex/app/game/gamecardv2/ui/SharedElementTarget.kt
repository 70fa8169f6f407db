/*
 * Pairs offset and size animatables with the offset and size they should reach.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

data class SharedElementTarget private constructor(
    val offsetAnimation: Animatable<IntOffset, AnimationVector2D>,
    val sizeAnimation: Animatable<IntSize, AnimationVector2D>,
    val offset: IntOffset,
    val size: IntSize,
) {
    suspend fun defaultAnimation() {
        // coroutineScope suspends until both launched animations finish, so the caller resumes
        // only once offset and size have both arrived, and a failure in one cancels the other.
        coroutineScope {
            launch {
                offsetAnimation.animateTo(offset)
            }
            launch {
                sizeAnimation.animateTo(size)
            }
        }
    }
}
