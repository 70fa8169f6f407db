package com.obledex.app.compose.ui.animation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Fades from the content of the old target state to that of the new one, like Compose's Crossfade,
 * but with a content alignment, a key that decides when contents differ (keyInfo) and a
 * replaceable transition (transitionSpec, also taken under the name animationSpec).
 */
@Composable
fun <T> Crossfade(
    targetState: T,
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    transitionSpec: AnimatedContentTransitionScope<T>.() -> ContentTransform = {
        fadeIn() togetherWith fadeOut()
    },
    animationSpec: AnimatedContentTransitionScope<T>.() -> ContentTransform = transitionSpec,
    keyInfo: (targetState: T) -> Any? = { it },
    label: (targetState: T) -> String? = { null },
    content: @Composable (targetState: T) -> Unit
) {
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = animationSpec,
        contentAlignment = contentAlignment,
        label = label(targetState) ?: "Crossfade",
        contentKey = keyInfo,
    ) { state ->
        content(state)
    }
}
