/*
 * Swaps composable content with a vertical slide whenever the target state changes. A transition
 * tracks targetState, and AnimatedContent runs on it: the old content slides down and out, then
 * the new content slides up into place.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.with
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * contentKey defaults to the state itself; two states with equal keys count as the same content
 * and do not animate.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun <T> SlideFade(
    targetState: T,
    modifier: Modifier = Modifier,
    contentKey: (targetState: T) -> Any? = { it },
    content: @Composable AnimatedVisibilityScope.(targetState: T) -> Unit
) {
    // The transition starts from targetState on first composition and animates whenever a later
    // call passes a different value.
    val transition = updateTransition(targetState, label = "transition")
    // The enter tween waits 300 ms, exactly the exit duration, so the incoming content starts
    // moving only once the outgoing content has left, and a full swap takes 600 ms.
    transition.AnimatedContent(
        modifier = modifier,
        transitionSpec = {
            slideInVertically(
                animationSpec = tween(
                    durationMillis = 300,
                    delayMillis = 300
                )
            ) {
                // The offset equals the content's full height, so new content starts one height
                // below its final place.
                it
            }.with(
                slideOutVertically(
                    animationSpec = tween(durationMillis = 300),
                    targetOffsetY = {
                        it
                    }
                )
            )
        },
        contentAlignment = Alignment.TopStart,
        contentKey = contentKey,
        content = content
    )
}
