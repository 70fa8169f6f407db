/*
 * Creates a CardStackState that is kept across recompositions, and shares it through a composition
 * local that throws when no state is provided.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import kotlinx.coroutines.CoroutineScope

@Composable
fun rememberCardStackState(coroutineScope: CoroutineScope): CardStackState {
    // remember has no keys, so a later call with a different coroutineScope keeps the first
    // instance and its first scope.
    return remember {
        CardStackStateImpl(coroutineScope = coroutineScope)
    }
}

val LocalCardStackState: ProvidableCompositionLocal<CardStackState> = staticCompositionLocalOf {
    throw IllegalStateException("no CardStackState provided")
}
