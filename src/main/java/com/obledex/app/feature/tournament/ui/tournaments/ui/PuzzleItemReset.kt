/*
 * Suspends while a swipe DismissState animates back to its default, undismissed position.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun resetDismissState(
    state: DismissState
) {
    state.reset()
}
