/*
 * Invokes the callback only for a Loading state; any other state returns null without calling it.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal suspend fun updateLoadingState(
    state: TournamentState,
    callback: suspend (TournamentState.Loading) -> TournamentState,
): TournamentState? = (state as? TournamentState.Loading)?.let { loadingState ->
    callback(loadingState)
}
