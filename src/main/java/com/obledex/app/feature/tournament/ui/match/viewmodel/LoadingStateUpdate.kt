package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.State

// Applies the callback only while the current state is still loading.
class LoadingStateUpdate(
    private val callback: suspend (State.Loading) -> State,
) : suspend (State) -> State? {
    override suspend fun invoke(currentState: State): State? {
        // Once loading has ended, returns null and the callback never runs.
        if (currentState !is State.Loading) return null
        return callback(currentState)
    }
}
