package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.core.business.game.RemoteMatchApi

private suspend fun TournamentMatchViewModel.mapEventToState6_1(
    currentState: TournamentMatchViewModel.State.Loaded,
) {
    // A failure from quitMatch or the await is captured in result instead of being thrown.
    val result = runCatching {
        currentState.matchContext.quitMatch(
            reason = RemoteMatchApi.QuitReason.Surrender
        )
        
        // Wait for the match result to be finalized
        currentState.matchContext.result.await()
    }
    // Null on failure, so the event falls back to currentMatch with isError set.
    val abandonedMatch = result.getOrNull()

    // Show the updated match results, falling back to the current match on failure
    add(
        TournamentMatchViewModel.Event.AcknowledgeResults(
            match = abandonedMatch ?: currentState.matchContext.currentMatch,
            isError = result.isFailure,
        )
    )
}
