/*
 * Narrows a generic match event to AcknowledgeResults and forwards it, with the loaded state, to
 * acknowledgeResults.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

private suspend fun TournamentMatchViewModel.acknowledgeResultsAction(
    currentState: TournamentMatchViewModel.State.Loaded,
    event: TournamentMatchViewModel.Event
) {
    // Unchecked cast: any other event type throws ClassCastException, so callers must route only
    // AcknowledgeResults here.
    event as TournamentMatchViewModel.Event.AcknowledgeResults
    acknowledgeResults(
        state = currentState,
        event = event,
    )
}
