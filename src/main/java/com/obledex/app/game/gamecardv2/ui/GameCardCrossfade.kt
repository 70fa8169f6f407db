/*
 * Wraps AnimatedContent with a default transition that fades new content in while the old content
 * fades out, both using the default tween timing; every other parameter is passed through
 * unchanged.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun <T> GameCardCrossfade(
    targetState: T,
    modifier: Modifier = Modifier,
    transitionSpec: @JvmSuppressWildcards AnimatedContentTransitionScope<T>.() -> @JvmSuppressWildcards ContentTransform = {
        fadeIn(tween()) togetherWith fadeOut(tween())
    },
    contentAlignment: Alignment = Alignment.TopStart,
    label: String = "Crossfade",
    contentKey: (targetState: T) -> Any? = { it },
    content: @Composable() (AnimatedContentScope.(targetState: T) -> Unit)
) {
    // Because contentKey defaults to the state itself, any new state that differs from the
    // previous one starts a transition; pass a coarser key to animate only on broader changes.
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = transitionSpec,
        contentAlignment = contentAlignment,
        label = label,
        contentKey = contentKey,
        content = content
    )
}
