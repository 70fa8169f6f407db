/*
 * Fades content out and back in once a refresh ends, and keeps the last refresh flag in the
 * caller's MutableState between calls.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel

internal suspend fun animateRefreshAlpha(
    wasRefreshing: MutableState<Boolean>,
    state: TournamentsViewModel.State,
    alpha: Animatable<Float, AnimationVector1D>
) {
    val cachedValue = wasRefreshing.value
    // Read the previous flag before overwriting it; the cast requires a Loaded state.
    wasRefreshing.value = (state as TournamentsViewModel.State.Loaded).refreshing
    // Only a true-to-false change fades.
    if (!cachedValue || state.refreshing) {
        alpha.animateTo(1f)
    } else {
        // Trigger the fading animation.
        alpha.animateTo(0f)
        alpha.animateTo(1f)
    }
}
