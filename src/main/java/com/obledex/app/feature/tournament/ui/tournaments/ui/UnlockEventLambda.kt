package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.ui.geometry.Offset

import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel

/**
 * Receives the tap position, which the unlock handler ignores.
 */
internal typealias UnlockEventLambda = (Offset) -> Unit

// Sends the unlock event on tap, ignoring the tap position.
internal fun unlockEventLambda(view: TournamentsView): UnlockEventLambda = {
    view.onEvent(TournamentsViewModel.Event.Unlock())
}
