/*
 * Wraps two composables as lambda fields so that callers can pass them as slot content.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

object ComposableSingletonsDailyPuzzleView {
    /**
     * Forwards both arguments unchanged to Notification.
     */
    @JvmField
    val `lambda--978854637`: @Composable (
        (DailyPuzzleViewModel.Event, () -> Unit) -> Unit
    ) = { notification, onCleared ->
        Notification(
            notification = notification,
            onCleared = onCleared
        )
    }

    /**
     * Ignores its MutableState argument and renders FirstLeagueInfo without it.
     */
    @JvmField
    val `lambda--1419649771`: @Composable (
        (MutableState<Boolean>) -> Unit
    ) = {
        FirstLeagueInfo()
    }
}
