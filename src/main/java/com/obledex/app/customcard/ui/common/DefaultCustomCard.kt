/*
 * Fills its space with a card body and marks it consumed once the card, read from LocalCardState,
 * has reached the Resumed lifecycle state. It also writes cardColor into that shared card state
 * and gives the content the theme's content color.
 */
package com.obledex.app.customcard.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.feature.cardstack.ui.LocalCardState

@Composable
fun DefaultCustomCard(
    backgroundColor: Color? = EloTheme.colors.baseColor,
    cardColor: Color? = backgroundColor,
    onConsumed: () -> Unit = {},
    content: @Composable BoxScope.() -> Unit,
) {
    val cardState = LocalCardState.current
    val isResumed = cardState.lifecycle == EloLifecycle.State.Resumed
    // The flag starts true if the card is already Resumed and is set true on any later
    // recomposition that sees Resumed. Nothing resets it, so it stays true while this composable
    // remains composed.
    val isConsumedState = remember { mutableStateOf(isResumed) }
    if (isResumed) isConsumedState.value = true
    val isConsumed by isConsumedState

    // Keyed on the flag, so onConsumed runs once when the flag first becomes true, not on every
    // recomposition.
    LaunchedEffect(isConsumed) {
        if (isConsumed) onConsumed()
    }
    LaunchedEffect(cardColor) {
        // A null cardColor leaves the card state's color unchanged.
        if (cardColor != null) cardState.color.value = cardColor
    }
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (backgroundColor != null) {
                        Modifier.background(backgroundColor)
                    } else {
                        Modifier
                    }
                ),
            content = content,
        )
    }
}
