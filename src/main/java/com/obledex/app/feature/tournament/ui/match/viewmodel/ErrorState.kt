/*
 * Replaces any current match state with Error, keeping only its match context.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

internal fun errorState(currentState: TournamentMatchViewModel.State): TournamentMatchViewModel.State =
    TournamentMatchViewModel.State.Error(
        matchContext = currentState.matchContext,
    )
